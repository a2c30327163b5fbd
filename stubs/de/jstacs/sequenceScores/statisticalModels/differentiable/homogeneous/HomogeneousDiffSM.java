// Stands in for the library's HomogeneousDiffSM; written from this project's calls.
package de.jstacs.sequenceScores.statisticalModels.differentiable.homogeneous;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.sequenceScores.statisticalModels.differentiable.AbstractDifferentiableStatisticalModel;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;

/**
 * A model that scores every position alike, so it scores and normalizes any number of positions.
 */
public abstract class HomogeneousDiffSM extends AbstractDifferentiableStatisticalModel {
	public HomogeneousDiffSM(AlphabetContainer alphabets, int length) {
		super(alphabets, length);
	}

	/**
	 * Scores the positions start to end - 1.
	 */
	public abstract double getLogScoreFor(Sequence seq, int start, int end);

	public abstract double getLogScoreAndPartialDerivation(Sequence seq, int start, int end, IntList indices, DoubleList partialDer);

	/**
	 * The constant of that many positions.
	 */
	public abstract double getLogNormalizationConstant(int length);

	public abstract double getLogPartialNormalizationConstant(int parameterIndex, int length);
}
