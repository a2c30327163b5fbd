// Stands in for the library's GenDisMixClassifier; written from this project's calls. It hands the
// optimisation on to commons-math3.
package de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix;

import de.jstacs.classifiers.differentiableSequenceScoreBased.logPrior.CompositeLogPrior;
import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModel;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;
import de.jstacs.utils.Normalisation;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.SimpleValueChecker;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunctionGradient;
import org.apache.commons.math3.optim.nonlinear.scalar.gradient.NonLinearConjugateGradientOptimizer;

import java.util.Arrays;

/**
 * Model c scores class c. Training maximises llWeight * sum log P(x | c) + priorWeight * log prior +
 * cllWeight * sum log P(c | x) over each class's data, with the classes' shares of the data as class
 * probabilities.
 */
public class GenDisMixClassifier {
	private static final int MAX_ITERATIONS = 1000;

	private GenDisMixClassifierParameterSet params;

	private CompositeLogPrior prior;

	private double llWeight;

	private double priorWeight;

	private double cllWeight;

	private DifferentiableStatisticalModel[] models;

	private DataSet[] data;

	private double[] logClassProb;

	private double totalWeight;

	private double objective = Double.NaN;

	public GenDisMixClassifier(GenDisMixClassifierParameterSet params, CompositeLogPrior prior, double llWeight, double priorWeight, double cllWeight, DifferentiableStatisticalModel... models) {
		this.params = params;
		this.prior = prior;
		this.llWeight = llWeight;
		this.priorWeight = priorWeight;
		this.cllWeight = cllWeight;
		this.models = models;
	}

	public void train(DataSet... data) throws Exception {
		this.data = data;
		double[][] weights = new double[data.length][];
		totalWeight = 0;
		for (int c = 0; c < data.length; c++) {
			weights[c] = new double[data[c].getNumberOfElements()];
			Arrays.fill(weights[c], 1);
			totalWeight += weights[c].length;
		}
		logClassProb = new double[data.length];
		DoubleList start = new DoubleList();
		for (int c = 0; c < data.length; c++) {
			logClassProb[c] = Math.log(weights[c].length / totalWeight);
			models[c].initializeFunction(c, params.free, data, weights);
			for (double p : models[c].getCurrentParameterValues()) {
				start.add(p);
			}
		}
		double[] guess = new double[start.length()];
		for (int i = 0; i < guess.length; i++) {
			guess[i] = start.get(i);
		}
		// It stops after MAX_ITERATIONS at the latest, where eps is not reached.
		PointValuePair optimum = new NonLinearConjugateGradientOptimizer(NonLinearConjugateGradientOptimizer.Formula.POLAK_RIBIERE,
				new SimpleValueChecker(params.eps, params.eps, MAX_ITERATIONS), params.lineEps, params.lineEps, params.startDistance).optimize(
				new MaxEval(Integer.MAX_VALUE), GoalType.MAXIMIZE, new InitialGuess(guess),
				new ObjectiveFunction(p -> evaluate(p, null)),
				new ObjectiveFunctionGradient(p -> {
					double[] grad = new double[p.length];
					evaluate(p, grad);
					return grad;
				}));
		// also sets the models to the optimum, which the last evaluation need not have been
		objective = evaluate(optimum.getPoint(), null);
	}

	/**
	 * Sets the parameters p and returns the objective there; adds its gradient to grad unless that is null.
	 */
	private double evaluate(double[] p, double[] grad) {
		try {
			int n = models.length;
			int[] offset = new int[n + 1];
			double[] logZ = new double[n];
			for (int m = 0; m < n; m++) {
				models[m].setParameters(p, offset[m]);
				offset[m + 1] = offset[m] + models[m].getNumberOfParameters();
				logZ[m] = models[m].getLogNormalizationConstant();
			}
			// the factor of each model's gradient of its log constant
			double[] zFactor = new double[n];
			double[] a = new double[n];
			IntList[] indices = new IntList[n];
			DoubleList[] partialDer = new DoubleList[n];
			for (int m = 0; m < n; m++) {
				indices[m] = new IntList();
				partialDer[m] = new DoubleList();
			}
			double f = priorWeight * prior.evaluate(models);
			for (int c = 0; c < data.length; c++) {
				for (int i = 0; i < data[c].getNumberOfElements(); i++) {
					Sequence x = data[c].getElementAt(i);
					for (int m = 0; m < n; m++) {
						indices[m].clear();
						partialDer[m].clear();
						a[m] = logClassProb[m] - logZ[m] + (grad == null ? models[m].getLogScoreFor(x, 0)
								: models[m].getLogScoreAndPartialDerivation(x, 0, indices[m], partialDer[m]));
					}
					f += llWeight * (a[c] - logClassProb[c]);
					// a becomes the class posteriors
					f += cllWeight * (a[c] - Normalisation.logSumNormalisation(a, 0, n, a, 0));
					for (int m = 0; grad != null && m < n; m++) {
						double factor = (m == c ? llWeight + cllWeight : 0) - cllWeight * a[m];
						zFactor[m] += factor;
						for (int j = 0; j < indices[m].length(); j++) {
							grad[offset[m] + indices[m].get(j)] += factor * partialDer[m].get(j);
						}
					}
				}
			}
			if (grad != null) {
				double[] priorGrad = new double[grad.length];
				prior.addGradient(models, priorGrad);
				for (int m = 0; m < n; m++) {
					for (int j = offset[m]; j < offset[m + 1]; j++) {
						grad[j] += priorWeight * priorGrad[j] - zFactor[m] * Math.exp(models[m].getLogPartialNormalizationConstant(j - offset[m]) - logZ[m]);
					}
				}
				for (int j = 0; params.norm && j < grad.length; j++) {
					grad[j] /= totalWeight;
				}
			}
			return params.norm ? f / totalWeight : f;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The objective reached, and each class's model with its parameter values.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("objective: " + objective + "\n");
		try {
			for (int c = 0; c < models.length; c++) {
				sb.append("class ").append(c).append(": ").append(models[c].getInstanceName()).append(' ')
						.append(Arrays.toString(models[c].getCurrentParameterValues())).append('\n');
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
