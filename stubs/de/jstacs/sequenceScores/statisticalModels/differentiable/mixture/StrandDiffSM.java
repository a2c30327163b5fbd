// Stands in for the library's StrandDiffSM; written from this project's calls.
package de.jstacs.sequenceScores.statisticalModels.differentiable.mixture;

import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.io.NonParsableException;
import de.jstacs.sequenceScores.statisticalModels.differentiable.AbstractDifferentiableStatisticalModel;
import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModel;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;
import de.jstacs.utils.Normalisation;

import javax.naming.OperationNotSupportedException;
import java.text.NumberFormat;
import java.util.Arrays;

/**
 * Mixes the scores of one model on the forward strand and on the reverse complement. The parameters are the
 * model's, then the log potential of each strand, forward first.
 */
public class StrandDiffSM extends AbstractDifferentiableStatisticalModel {
	public enum InitMethod {
		INIT_BOTH_STRANDS
	}

	protected DifferentiableStatisticalModel[] function;

	protected double[] logHiddenPotential;

	protected double[] hiddenPotential;

	protected int[] paramRef;

	protected IntList[] iList;

	protected DoubleList[] dList;

	private double forwardPartOfESS;

	private boolean plugIn;

	/**
	 * This stub ignores the starts and initMethod arguments, whereas the library's class keeps
	 * them for initialisation.
	 */
	public StrandDiffSM(DifferentiableStatisticalModel function, double forwardPartOfESS, int starts, boolean plugIn, InitMethod initMethod) throws CloneNotSupportedException {
		super(function.getAlphabetContainer(), function.getLength());
		this.function = new DifferentiableStatisticalModel[] { (DifferentiableStatisticalModel) function.clone() };
		this.forwardPartOfESS = forwardPartOfESS;
		this.plugIn = plugIn;
		int n = function.getNumberOfParameters();
		paramRef = new int[] { 0, n, n + 2 };
		logHiddenPotential = new double[2];
		hiddenPotential = new double[2];
		initializeHiddenPotentials();
		createBuffers();
	}

	public StrandDiffSM clone() throws CloneNotSupportedException {
		StrandDiffSM clone = (StrandDiffSM) super.clone();
		clone.function = new DifferentiableStatisticalModel[] { (DifferentiableStatisticalModel) function[0].clone() };
		clone.logHiddenPotential = logHiddenPotential.clone();
		clone.hiddenPotential = hiddenPotential.clone();
		clone.createBuffers();
		return clone;
	}

	private void createBuffers() {
		iList = new IntList[] { new IntList(), new IntList() };
		dList = new DoubleList[] { new DoubleList(), new DoubleList() };
	}

	private void initializeHiddenPotentials() {
		setHiddenPotentials(new double[] { Math.log(forwardPartOfESS), Math.log(1 - forwardPartOfESS) }, 0);
	}

	private void setHiddenPotentials(double[] theta, int start) {
		double logSum = isNormalized() ? Normalisation.getLogSum(theta[start], theta[start + 1]) : 0;
		for (int k = 0; k < 2; k++) {
			logHiddenPotential[k] = theta[start + k] - logSum;
			hiddenPotential[k] = Math.exp(logHiddenPotential[k]);
		}
	}

	private static Sequence reverseComplement(Sequence seq) {
		try {
			return seq.reverseComplement();
		} catch (OperationNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public double getLogScoreFor(Sequence seq, int start) {
		return getLogScoreAndPartialDerivation(seq, start, new IntList(), new DoubleList());
	}

	/**
	 * Each strand's derivatives are weighted by its posterior.
	 */
	public double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indices, DoubleList partialDer) {
		double[] score = new double[2];
		for (int k = 0; k < 2; k++) {
			iList[k].clear();
			dList[k].clear();
		}
		score[0] = logHiddenPotential[0] + function[0].getLogScoreAndPartialDerivation(seq, start, iList[0], dList[0]);
		score[1] = logHiddenPotential[1] + function[0].getLogScoreAndPartialDerivation(reverseComplement(seq), seq.getLength() - start - length, iList[1], dList[1]);
		double logScore = Normalisation.logSumNormalisation(score, 0, 2, score, 0);
		for (int k = 0; k < 2; k++) {
			for (int j = 0; j < iList[k].length(); j++) {
				indices.add(iList[k].get(j));
				partialDer.add(score[k] * dList[k].get(j));
			}
			indices.add(paramRef[1] + k);
			partialDer.add(score[k] - (isNormalized() ? hiddenPotential[k] : 0));
		}
		return logScore;
	}

	public double getLogNormalizationConstant() {
		return Normalisation.getLogSum(logHiddenPotential) + function[0].getLogNormalizationConstant();
	}

	public double getLogPartialNormalizationConstant(int parameterIndex) throws Exception {
		if (parameterIndex < paramRef[1]) {
			return Normalisation.getLogSum(logHiddenPotential) + function[0].getLogPartialNormalizationConstant(parameterIndex);
		}
		return isNormalized() ? Double.NEGATIVE_INFINITY : logHiddenPotential[parameterIndex - paramRef[1]] + function[0].getLogNormalizationConstant();
	}

	public int getSizeOfEventSpaceForRandomVariablesOfParameter(int index) {
		return index < paramRef[1] ? function[0].getSizeOfEventSpaceForRandomVariablesOfParameter(index) : 2;
	}

	private double part(int strand) {
		return strand == 0 ? forwardPartOfESS : 1 - forwardPartOfESS;
	}

	public double getLogPriorTerm() {
		double lp = function[0].getLogPriorTerm();
		for (int k = 0; k < 2; k++) {
			lp += getESS() * part(k) * logHiddenPotential[k];
		}
		return lp;
	}

	public void addGradientOfLogPriorTerm(double[] grad, int start) throws Exception {
		function[0].addGradientOfLogPriorTerm(grad, start);
		for (int k = 0; k < 2; k++) {
			grad[start + paramRef[1] + k] += getESS() * (part(k) - (isNormalized() ? hiddenPotential[k] : 0));
		}
	}

	public double getESS() {
		return function[0].getESS();
	}

	public boolean isNormalized() {
		return function[0].isNormalized();
	}

	/**
	 * With plugIn (INIT_BOTH_STRANDS, the only method), the model learns from the data together with their
	 * reverse complements; without it, it starts randomly.
	 */
	public void initializeFunction(int index, boolean freeParams, DataSet[] data, double[][] weights) throws Exception {
		if (!plugIn) {
			initializeFunctionRandomly(freeParams);
			return;
		}
		int n = data[index].getNumberOfElements();
		Sequence[] seqs = new Sequence[2 * n];
		double[][] w = weights.clone();
		w[index] = new double[2 * n];
		for (int i = 0; i < n; i++) {
			seqs[i] = data[index].getElementAt(i);
			seqs[n + i] = reverseComplement(seqs[i]);
			w[index][i] = w[index][n + i] = weights[index][i];
		}
		DataSet[] both = data.clone();
		both[index] = new DataSet("both strands", seqs);
		function[0].initializeFunction(index, freeParams, both, w);
		initializeHiddenPotentials();
	}

	public void initializeFunctionRandomly(boolean freeParams) throws Exception {
		function[0].initializeFunctionRandomly(freeParams);
		initializeHiddenPotentials();
	}

	public boolean isInitialized() {
		return function[0].isInitialized();
	}

	public int getNumberOfParameters() {
		return paramRef[2];
	}

	public double[] getCurrentParameterValues() throws Exception {
		double[] p = Arrays.copyOf(function[0].getCurrentParameterValues(), paramRef[2]);
		System.arraycopy(logHiddenPotential, 0, p, paramRef[1], 2);
		return p;
	}

	public void setParameters(double[] params, int start) {
		function[0].setParameters(params, start);
		setHiddenPotentials(params, start + paramRef[1]);
	}

	public String getInstanceName() {
		return "Strand(" + function[0].getInstanceName() + ")";
	}

	/**
	 * Returns null in this stub, unlike the library, where toXML gives the model, including the
	 * wrapped one, as XML.
	 */
	public StringBuffer toXML() {
		return null;
	}

	protected void fromXML(StringBuffer xml) throws NonParsableException {
	}

	public String toString(NumberFormat nf) {
		return "strands " + Arrays.toString(hiddenPotential) + "\n" + function[0].toString(nf);
	}
}
