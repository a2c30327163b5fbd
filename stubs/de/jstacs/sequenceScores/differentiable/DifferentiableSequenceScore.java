// Stands in for the library's DifferentiableSequenceScore; written from this project's calls.
package de.jstacs.sequenceScores.differentiable;

import de.jstacs.Storable;
import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;

import java.text.NumberFormat;

public interface DifferentiableSequenceScore extends Cloneable, Storable {
	public DifferentiableSequenceScore clone() throws CloneNotSupportedException;

	public AlphabetContainer getAlphabetContainer();

	public int getLength();

	public String getInstanceName();

	public int getNumberOfParameters();

	public double[] getCurrentParameterValues() throws Exception;

	public void setParameters(double[] params, int start);

	/**
	 * Initialises from data[index], weighted by weights[index].
	 */
	public void initializeFunction(int index, boolean freeParams, DataSet[] data, double[][] weights) throws Exception;

	public void initializeFunctionRandomly(boolean freeParams) throws Exception;

	public boolean isInitialized();

	public double getLogScoreFor(Sequence seq, int start);

	/**
	 * Appends one index and one derivative for each parameter that the score depends on.
	 */
	public double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indices, DoubleList partialDer);

	public String toString(NumberFormat nf);
}
