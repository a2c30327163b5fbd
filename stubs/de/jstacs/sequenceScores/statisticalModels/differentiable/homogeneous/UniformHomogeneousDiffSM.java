// Stands in for the library's UniformHomogeneousDiffSM; written from this project's calls.
package de.jstacs.sequenceScores.statisticalModels.differentiable.homogeneous;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.io.NonParsableException;
import de.jstacs.sequenceScores.statisticalModels.differentiable.AbstractDifferentiableStatisticalModel;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;

import java.text.NumberFormat;

/**
 * No parameters: every symbol has the same probability at every position from start to the sequence's end.
 */
public class UniformHomogeneousDiffSM extends AbstractDifferentiableStatisticalModel {
	private double ess;

	public UniformHomogeneousDiffSM(AlphabetContainer alphabets, double ess) {
		super(alphabets, 0);
		this.ess = ess;
	}

	public double getLogScoreFor(Sequence seq, int start) {
		return -(seq.getLength() - start) * Math.log(alphabets.getAlphabetLengthAt(0));
	}

	public double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indices, DoubleList partialDer) {
		return getLogScoreFor(seq, start);
	}

	public double getLogNormalizationConstant() {
		return 0;
	}

	public double getLogPartialNormalizationConstant(int parameterIndex) {
		throw new IndexOutOfBoundsException("no parameters");
	}

	public int getSizeOfEventSpaceForRandomVariablesOfParameter(int index) {
		throw new IndexOutOfBoundsException("no parameters");
	}

	public double getLogPriorTerm() {
		return 0;
	}

	public void addGradientOfLogPriorTerm(double[] grad, int start) {
	}

	public double getESS() {
		return ess;
	}

	public boolean isNormalized() {
		return true;
	}

	public void initializeFunction(int index, boolean freeParams, DataSet[] data, double[][] weights) {
	}

	public void initializeFunctionRandomly(boolean freeParams) {
	}

	public boolean isInitialized() {
		return true;
	}

	public int getNumberOfParameters() {
		return 0;
	}

	public double[] getCurrentParameterValues() {
		return new double[0];
	}

	public void setParameters(double[] params, int start) {
	}

	public String getInstanceName() {
		return "UniformHomogeneous";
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
		return "uniform";
	}
}
