// Stands in for the library's GenDisMixClassifierParameterSet; written from this project's calls.
package de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix;

import de.jstacs.classifiers.differentiableSequenceScoreBased.OptimizableFunction.KindOfParameter;
import de.jstacs.data.AlphabetContainer;

/**
 * Holds what the classifier's optimiser uses; the alphabet, length, algorithm, kind of parameter and threads
 * are not needed by it.
 */
public class GenDisMixClassifierParameterSet {
	double eps;

	double lineEps;

	double startDistance;

	boolean free;

	boolean norm;

	public GenDisMixClassifierParameterSet(AlphabetContainer alphabet, int length, byte algorithm, double eps, double lineEps, double startDistance, boolean free, KindOfParameter kind, boolean norm, int threads) {
		this.eps = eps;
		this.lineEps = lineEps;
		this.startDistance = startDistance;
		this.free = free;
		this.norm = norm;
	}
}
