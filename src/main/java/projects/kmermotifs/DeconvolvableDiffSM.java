/*
 * Declares scoring and normalization for a motif model that can leave out a given number of
 * positions at its left and right ends, with the partial normalizers needed for gradients over
 * that trimmed window.
 */
package projects.kmermotifs;

import de.jstacs.data.sequences.Sequence;
import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModel;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;

public interface DeconvolvableDiffSM extends DifferentiableStatisticalModel {
	public double getLogProbFor(Sequence seq, int pos, int ignoreLeft, int ignoreRight);

	public double getLogProbAndPartialDerivation(Sequence seq, int pos, int ignoreLeft, int ignoreRight, IntList indizes, DoubleList derivation);

	public double getLogNormalizationConstant(int ignoreLeft, int ignoreRight);
	
	public double getLogPartialNormalizationConstant(int ignoreLeft, int ignoreRight, int parameterIndex);
}
