// Stands in for the library's CompositeLogPrior; written from this project's calls.
package de.jstacs.classifiers.differentiableSequenceScoreBased.logPrior;

import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModel;

/**
 * The log prior of the classifier's models, whose parameters lie one model after the other.
 */
public class CompositeLogPrior {
	public double evaluate(DifferentiableStatisticalModel[] models) {
		double lp = 0;
		for (DifferentiableStatisticalModel model : models) {
			lp += model.getLogPriorTerm();
		}
		return lp;
	}

	public void addGradient(DifferentiableStatisticalModel[] models, double[] grad) throws Exception {
		int start = 0;
		for (DifferentiableStatisticalModel model : models) {
			model.addGradientOfLogPriorTerm(grad, start);
			start += model.getNumberOfParameters();
		}
	}
}
