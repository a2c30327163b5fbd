// Stands in for the library's HomogeneousMMDiffSM; written from this project's calls: order 0 alone.
package de.jstacs.sequenceScores.statisticalModels.differentiable.homogeneous;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.io.NonParsableException;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;
import de.jstacs.utils.Normalisation;
import de.jstacs.utils.random.DirichletMRG;
import de.jstacs.utils.random.DirichletMRGParams;

import java.text.NumberFormat;
import java.util.Arrays;

/**
 * One unnormalized log weight a symbol, the same at every position; its whole-length members run over
 * length positions.
 */
public class HomogeneousMMDiffSM extends HomogeneousDiffSM {
	private double[] pars;

	private double ess;

	private boolean isInitialized;

	public HomogeneousMMDiffSM(AlphabetContainer alphabets, int order, double ess, int length) {
		super(alphabets, length);
		// This stub accepts only order 0 and throws for any other order, unlike the library's
		// class, which also builds homogeneous Markov models of higher orders.
		if (order != 0) {
			throw new IllegalArgumentException("the stand-in has order 0 alone");
		}
		this.ess = ess;
		pars = new double[(int) alphabets.getAlphabetLengthAt(0)];
	}

	public HomogeneousMMDiffSM clone() throws CloneNotSupportedException {
		HomogeneousMMDiffSM clone = (HomogeneousMMDiffSM) super.clone();
		clone.pars = pars.clone();
		return clone;
	}

	public double getLogScoreFor(Sequence seq, int start, int end) {
		double score = 0;
		for (int i = start; i < end; i++) {
			score += pars[seq.discreteVal(i)];
		}
		return score;
	}

	public double getLogScoreAndPartialDerivation(Sequence seq, int start, int end, IntList indices, DoubleList partialDer) {
		double score = 0;
		for (int i = start; i < end; i++) {
			indices.add(seq.discreteVal(i));
			partialDer.add(1);
			score += pars[seq.discreteVal(i)];
		}
		return score;
	}

	public double getLogNormalizationConstant(int length) {
		return length * Normalisation.getLogSum(pars);
	}

	// The constant is (sum of the weights)^length.
	public double getLogPartialNormalizationConstant(int parameterIndex, int length) {
		return Math.log(length) + (length - 1) * Normalisation.getLogSum(pars) + pars[parameterIndex];
	}

	public double getLogScoreFor(Sequence seq, int start) {
		return getLogScoreFor(seq, start, start + length);
	}

	public double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indices, DoubleList partialDer) {
		return getLogScoreAndPartialDerivation(seq, start, start + length, indices, partialDer);
	}

	public double getLogNormalizationConstant() {
		return getLogNormalizationConstant(length);
	}

	public double getLogPartialNormalizationConstant(int parameterIndex) {
		return getLogPartialNormalizationConstant(parameterIndex, length);
	}

	public int getSizeOfEventSpaceForRandomVariablesOfParameter(int index) {
		return pars.length;
	}

	// A pseudocount of ess divided by the alphabet size for each symbol.
	public double getLogPriorTerm() {
		double lp = 0;
		for (double p : pars) {
			lp += p * ess / pars.length;
		}
		return lp;
	}

	public void addGradientOfLogPriorTerm(double[] grad, int start) {
		for (int i = 0; i < pars.length; i++) {
			grad[start + i] += ess / pars.length;
		}
	}

	public double getESS() {
		return ess;
	}

	public boolean isNormalized() {
		return false;
	}

	/**
	 * This stub ignores freeParams and always keeps one parameter per symbol, whereas the library
	 * can switch to a reduced, free parameterisation.
	 */
	public void initializeFunction(int index, boolean freeParams, DataSet[] data, double[][] weights) {
		Arrays.fill(pars, ess / pars.length);
		for (int i = 0; i < data[index].getNumberOfElements(); i++) {
			Sequence seq = data[index].getElementAt(i);
			for (int j = 0; j < seq.getLength(); j++) {
				pars[seq.discreteVal(j)] += weights[index][i];
			}
		}
		Normalisation.sumNormalisation(pars);
		for (int i = 0; i < pars.length; i++) {
			pars[i] = Math.log(pars[i]);
		}
		isInitialized = true;
	}

	public void initializeFunctionRandomly(boolean freeParams) {
		DirichletMRG.DEFAULT_INSTANCE.generateLog(pars, 0, pars.length, new DirichletMRGParams(ess / pars.length, pars.length));
		isInitialized = true;
	}

	public boolean isInitialized() {
		return isInitialized;
	}

	public int getNumberOfParameters() {
		return pars.length;
	}

	public double[] getCurrentParameterValues() {
		return pars.clone();
	}

	public void setParameters(double[] params, int start) {
		System.arraycopy(params, start, pars, 0, pars.length);
	}

	public String getInstanceName() {
		return "HomogeneousMM(0)";
	}

	/**
	 * Returns null in this stub, unlike the library, where toXML gives the model as XML.
	 */
	public StringBuffer toXML() {
		return null;
	}

	protected void fromXML(StringBuffer xml) throws NonParsableException {
	}

	public String toString(NumberFormat nf) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pars.length; i++) {
			sb.append(alphabets.getSymbol(i)).append(' ').append(nf.format(pars[i])).append('\n');
		}
		return sb.toString();
	}
}
