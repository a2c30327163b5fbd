/*
 * Combines a deconvolvable sequence model with a position statistics function. The score is the
 * sequence model's score plus the function's score on a k-mer statistic that the sequence carries
 * as an annotation. The parameter vector holds the sequence model's parameters followed by the
 * function's, and every method that takes parameters or gradient offsets keeps that order. Only
 * the sequence model contributes to the normalizer. Trimming at the ends reaches the function as a
 * shift of ignoreRight minus ignoreLeft.
 */
package projects.kmermotifs;

import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.io.NonParsableException;
import de.jstacs.sequenceScores.statisticalModels.differentiable.AbstractDifferentiableStatisticalModel;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;

import java.text.NumberFormat;

public class DeconvolvablePositionWrapperDiffSM extends AbstractDifferentiableStatisticalModel implements DeconvolvableDiffSM {

	private DeconvolvableDiffSM seqSM;
	
	private PositionStatisticsFunction posSF;
	
	/**
	 * Both parts are cloned, so the wrapper owns its copies and later changes to the passed
	 * objects do not reach it.
	 */
	public DeconvolvablePositionWrapperDiffSM(DeconvolvableDiffSM seqSM, PositionStatisticsFunction posSF) throws CloneNotSupportedException {
		super(seqSM.getAlphabetContainer(), seqSM.getLength());
		this.seqSM = (DeconvolvableDiffSM) seqSM.clone();
		this.posSF = posSF.clone();
	}
	
	
	
	public DeconvolvablePositionWrapperDiffSM clone() throws CloneNotSupportedException {
		DeconvolvablePositionWrapperDiffSM clone =  (DeconvolvablePositionWrapperDiffSM) super.clone();
		clone.seqSM = (DeconvolvableDiffSM) seqSM.clone();
		clone.posSF = posSF.clone();
		return clone;
	}
	
	@Override
	public int getSizeOfEventSpaceForRandomVariablesOfParameter(int index) {
		// Indices past the sequence model's block belong to the position function, and each is
		// reported with an event space of size 1.
		if (index < seqSM.getNumberOfParameters()) {
			return seqSM.getSizeOfEventSpaceForRandomVariablesOfParameter(index);
		} else {
			return 1;
		}
	}

	
	@Override
	public double getLogNormalizationConstant() {
		return getLogNormalizationConstant(0, 0);
	}





	@Override
	public double getLogPartialNormalizationConstant(int parameterIndex)
			throws Exception {
		return getLogPartialNormalizationConstant(0, 0, parameterIndex);
	}





	@Override
	public double getLogPriorTerm() {
		return seqSM.getLogPriorTerm()+posSF.getLogPriorTerm();
	}





	@Override
	public void addGradientOfLogPriorTerm(double[] grad, int start) throws Exception {
		// The position function's gradient block starts right after the sequence model's
		// parameters, matching the vector layout.
		seqSM.addGradientOfLogPriorTerm(grad, start);
		start+=seqSM.getNumberOfParameters();
		posSF.addGradientOfLogPriorTerm(grad, start);
	}





	@Override
	public boolean isNormalized() {
		return false;
	}
	
	
	@Override
	public double getESS() {
		return seqSM.getESS();
	}



	@Override
	public void initializeFunction(int index, boolean freeParams, DataSet[] data, double[][] weights) throws Exception {
		seqSM.initializeFunction(index, freeParams, data, weights);
		// Only the sequence model uses the data; the position function is always initialized
		// randomly.
		posSF.initializeFunctionRandomly();
	}

	@Override
	public void initializeFunctionRandomly(boolean freeParams) throws Exception {
		seqSM.initializeFunctionRandomly(freeParams);
		posSF.initializeFunctionRandomly();
	}

	@Override
	public double getLogScoreAndPartialDerivation(Sequence seq, int startpos, IntList indizes, DoubleList derivation) {
		return getLogProbAndPartialDerivation(seq, startpos, 0, 0, indizes, derivation);
	}
	
	
	@Override
	public int getNumberOfParameters() {
		return seqSM.getNumberOfParameters()+posSF.getNumberOfParameters();
	}

	@Override
	public double[] getCurrentParameterValues() throws Exception {
		double[] pars = new double[getNumberOfParameters()];
		System.arraycopy(seqSM.getCurrentParameterValues(), 0, pars, 0, seqSM.getNumberOfParameters());
		System.arraycopy(posSF.getCurrentParameterValues(), 0, pars, seqSM.getNumberOfParameters(), posSF.getNumberOfParameters());
		return pars;
	}

	@Override
	public void setParameters(double[] params, int startindex) {
		seqSM.setParameters(params, startindex);
		posSF.setParameters(params, startindex+seqSM.getNumberOfParameters());
	}

	@Override
	public String getInstanceName() {
		return "DeconvolvableWrapper";
	}

	@Override
	public double getLogScoreFor(Sequence seq, int startpos) {
		return getLogProbFor(seq, startpos, 0, 0);
	}

	@Override
	public boolean isInitialized() {
		// Reports only the sequence model's state; the position function is not checked.
		return seqSM.isInitialized();
	}

	@Override
	public StringBuffer toXML() {
		return null;
	}

	@Override
	protected void fromXML(StringBuffer xml) throws NonParsableException {
		
	}

	@Override
	public double getLogProbFor(Sequence seq, int pos, int ignoreLeft, int ignoreRight) {
		// With ignoreLeft 2 and ignoreRight 0, the shift is -2. The sequence must carry a
		// KMerStatistic entry annotation under KMerEntrySequenceAnnotation.KEY at index 0.
		int shift = ignoreRight-ignoreLeft;
		KMerStatistic.KMerEntry entry = ((KMerStatistic.KMerEntrySequenceAnnotation) seq.getSequenceAnnotationByType(KMerStatistic.KMerEntrySequenceAnnotation.KEY, 0)).getEntry();
		return seqSM.getLogProbFor(seq, pos, ignoreLeft, ignoreRight)+posSF.getLogScoreFor(entry.getStatistic(), entry.getN(), shift);
	}

	@Override
	public double getLogProbAndPartialDerivation(Sequence seq, int pos, int ignoreLeft, int ignoreRight, IntList indizes,
			DoubleList derivation) {
		double score = seqSM.getLogProbAndPartialDerivation(seq, pos, ignoreLeft, ignoreRight, indizes, derivation);
		// The function's indices are relative to its own block, so they are collected apart and
		// then offset. Its derivative values go straight into derivation after the sequence
		// model's, which keeps both lists aligned.
		IntList tempIndices = new IntList();
		int shift = ignoreRight-ignoreLeft;
		KMerStatistic.KMerEntry entry = ((KMerStatistic.KMerEntrySequenceAnnotation) seq.getSequenceAnnotationByType(KMerStatistic.KMerEntrySequenceAnnotation.KEY, 0)).getEntry();
		score+=posSF.getLogScoreAndPartialDerivationFor(entry.getStatistic(), entry.getN(), shift, tempIndices, derivation);
		// For example, with 40 sequence model parameters the function's index 2 becomes 42.
		int offset = seqSM.getNumberOfParameters();
		for (int i = 0; i < tempIndices.length(); i++) {
			indizes.add(tempIndices.get(i)+offset);
		}
		return score;
	}



	@Override
	public double getLogNormalizationConstant(int ignoreLeft, int ignoreRight) {
		return seqSM.getLogNormalizationConstant(ignoreLeft, ignoreRight);
	}



	@Override
	public double getLogPartialNormalizationConstant(int ignoreLeft, int ignoreRight, int parameterIndex) {
		// The position function's parameters do not enter the normalizer, so their partial is zero
		// in log space.
		if (parameterIndex < seqSM.getNumberOfParameters()) {
			return seqSM.getLogPartialNormalizationConstant(ignoreLeft, ignoreRight, parameterIndex);
		} else {
			return Double.NEGATIVE_INFINITY;
		}
	}
	
	public String toString(NumberFormat nf) {
		throw new UnsupportedOperationException();
	}


	
	
}
