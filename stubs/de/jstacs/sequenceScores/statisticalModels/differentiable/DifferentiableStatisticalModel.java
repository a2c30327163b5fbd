// Stands in for the library's DifferentiableStatisticalModel; written from this project's calls.
package de.jstacs.sequenceScores.statisticalModels.differentiable;

import de.jstacs.sequenceScores.differentiable.DifferentiableSequenceScore;

public interface DifferentiableStatisticalModel extends DifferentiableSequenceScore {
	public int getSizeOfEventSpaceForRandomVariablesOfParameter(int index);

	/**
	 * log of the sum of exp(score) over all sequences of the model's length.
	 */
	public double getLogNormalizationConstant();

	/**
	 * log of the derivative of the normalization constant by that parameter.
	 */
	public double getLogPartialNormalizationConstant(int parameterIndex) throws Exception;

	public double getLogPriorTerm();

	public void addGradientOfLogPriorTerm(double[] grad, int start) throws Exception;

	public double getESS();

	public boolean isNormalized();
}
