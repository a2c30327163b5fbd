/*
 * Scores a sequence of fixed length as a sum over motif placements, where each placement lets one
 * motif score the positions it covers, possibly hanging off either end by ignored rows, and a
 * homogeneous flanking model score the rest. The constructor lists the placements once, in two
 * parallel lists. The normalisation constant, its partial derivatives and the score each loop over
 * those lists and log-sum one term per placement. The parts' parameters lie back to back, so
 * offset turns a part's local index into a global one, and every method that reads or writes
 * parameters walks parts() in the same order.
 */
package projects.kmermotifs;

import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.io.NonParsableException;
import de.jstacs.sequenceScores.statisticalModels.differentiable.AbstractDifferentiableStatisticalModel;
import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModel;
import de.jstacs.sequenceScores.statisticalModels.differentiable.homogeneous.HomogeneousDiffSM;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;
import de.jstacs.utils.Normalisation;

import java.text.NumberFormat;
import java.util.Arrays;

/**
 * Places every motif at every start from -maxIgnoreLeft to length - motif length + maxIgnoreRight; the
 * motif scores the positions that it covers and flanking the others. All placements weigh the same. The
 * parameters of the motifs come first, in order, and those of flanking follow.
 */
public class DeconvolvedDiffSM extends AbstractDifferentiableStatisticalModel {

	/**
	 * Their order fixes both the order of their parameter blocks and the order of the placements.
	 */
	private DeconvolvableDiffSM[] motifs;

	private HomogeneousDiffSM flanking;

	/**
	 * Only returned by getESS; it is not handed to the motifs or to flanking.
	 */
	private double ess;

	/**
	 * Chooses, in initializeFunction, between data-based and random initialisation of every part.
	 */
	private boolean plugIn;

	// The motif and the start, relative to the sequence's start, of each placement.
	private IntList placedMotif;

	/**
	 * Parallel to placedMotif; a negative start, or one beyond length minus the motif length,
	 * marks a motif that hangs off the sequence.
	 */
	private IntList placedStart;

	public DeconvolvedDiffSM(DeconvolvableDiffSM[] motifs, HomogeneousDiffSM flanking, double ess, int length, int maxIgnoreLeft, int maxIgnoreRight, boolean plugIn) throws CloneNotSupportedException {
		super(flanking.getAlphabetContainer(), length);
		this.motifs = new DeconvolvableDiffSM[motifs.length];
		placedMotif = new IntList();
		placedStart = new IntList();
		for (int m = 0; m < motifs.length; m++) {
			this.motifs[m] = (DeconvolvableDiffSM) motifs[m].clone();
			// Example: length 4, a motif of length 3, and maxIgnoreLeft and maxIgnoreRight of 1
			// give starts -1, 0, 1 and 2, so four placements.
			for (int p = -maxIgnoreLeft; p <= length - motifs[m].getLength() + maxIgnoreRight; p++) {
				placedMotif.add(m);
				placedStart.add(p);
			}
		}
		this.flanking = (HomogeneousDiffSM) flanking.clone();
		this.ess = ess;
		this.plugIn = plugIn;
	}

	public DeconvolvedDiffSM clone() throws CloneNotSupportedException {
		// motifs and flanking are replaced by clones below; placedMotif and placedStart are filled
		// only in the constructor and only read afterwards.
		DeconvolvedDiffSM clone = (DeconvolvedDiffSM) super.clone();
		clone.motifs = motifs.clone();
		for (int m = 0; m < motifs.length; m++) {
			clone.motifs[m] = (DeconvolvableDiffSM) motifs[m].clone();
		}
		clone.flanking = (HomogeneousDiffSM) flanking.clone();
		return clone;
	}

	/**
	 * The motifs, then flanking, in the order of the parameters.
	 */
	private DifferentiableStatisticalModel[] parts() {
		// A new array on each call, one longer than motifs, with flanking in the last slot; offset
		// and every parameter loop depend on this order.
		DifferentiableStatisticalModel[] parts = Arrays.copyOf(motifs, motifs.length + 1, DifferentiableStatisticalModel[].class);
		parts[motifs.length] = flanking;
		return parts;
	}

	// The index of the first parameter of part i.
	private int offset(int i) {
		DifferentiableStatisticalModel[] parts = parts();
		int offset = 0;
		// Example: parts with 14 and 6 parameters give offset(1) = 14 and offset(2) = 20, the
		// first index of flanking when there is one motif.
		for (int j = 0; j < i; j++) {
			offset += parts[j].getNumberOfParameters();
		}
		return offset;
	}

	// Positions of the motif of placement k that lie before the sequence.
	private int ignoreLeft(int k) {
		// A start of -p leaves p rows before the sequence; start -1 gives 1.
		return Math.max(0, -placedStart.get(k));
	}

	private int ignoreRight(int k) {
		// Rows past the end: start 2 of a motif of length 3 in a sequence of length 4 gives 2 + 3
		// - 4 = 1.
		return Math.max(0, placedStart.get(k) + motifs[placedMotif.get(k)].getLength() - length);
	}

	// Positions of the sequence that placement k leaves to flanking.
	private int flankLength(int k) {
		// The motif covers its length minus its ignored rows; length 4, motif 3 and start -1 give
		// 4 - 3 + 1 + 0 = 2.
		return length - motifs[placedMotif.get(k)].getLength() + ignoreLeft(k) + ignoreRight(k);
	}

	public int getSizeOfEventSpaceForRandomVariablesOfParameter(int index) {
		for (DifferentiableStatisticalModel part : parts()) {
			// Subtracts each part's count until index falls inside a part, then asks that part
			// with the local index; an index at or beyond the total throws.
			if (index < part.getNumberOfParameters()) {
				return part.getSizeOfEventSpaceForRandomVariablesOfParameter(index);
			}
			index -= part.getNumberOfParameters();
		}
		throw new IndexOutOfBoundsException();
	}

	public double getLogNormalizationConstant() {
		double[] logZ = new double[placedMotif.length()];
		for (int k = 0; k < logZ.length; k++) {
			// Each term is the motif constant times the flanking constant, added in log space; no
			// placement weight enters, so Z is the plain sum over placements.
			logZ[k] = motifs[placedMotif.get(k)].getLogNormalizationConstant(ignoreLeft(k), ignoreRight(k)) + flanking.getLogNormalizationConstant(flankLength(k));
		}
		return Normalisation.getLogSum(logZ);
	}

	/**
	 * A motif's parameter enters only the placements of that motif; a parameter of flanking enters all.
	 */
	public double getLogPartialNormalizationConstant(int parameterIndex) throws Exception {
		double[] logZ = new double[placedMotif.length()];
		// Negative unless the parameter belongs to flanking.
		int flankIndex = parameterIndex - offset(motifs.length);
		for (int k = 0; k < logZ.length; k++) {
			int m = placedMotif.get(k);
			int index = parameterIndex - offset(m);
			if (flankIndex >= 0) {
				// For a flanking parameter, d(Zm Zf) = Zm dZf, and every placement has such a
				// term.
				logZ[k] = motifs[m].getLogNormalizationConstant(ignoreLeft(k), ignoreRight(k)) + flanking.getLogPartialNormalizationConstant(flankIndex, flankLength(k));
			} else if (index >= 0 && index < motifs[m].getNumberOfParameters()) {
				// index is a local motif index only when it lies within motif m's own block.
				logZ[k] = motifs[m].getLogPartialNormalizationConstant(ignoreLeft(k), ignoreRight(k), index) + flanking.getLogNormalizationConstant(flankLength(k));
			} else {
				// A parameter of another motif leaves this term unchanged, so it adds zero, which
				// is negative infinity in log space.
				logZ[k] = Double.NEGATIVE_INFINITY;
			}
		}
		// This is the log of dZ, not of d log Z; the derivative of log Z is exp(this - logZ).
		return Normalisation.getLogSum(logZ);
	}

	public double getLogPriorTerm() {
		double lp = 0;
		for (DifferentiableStatisticalModel part : parts()) {
			lp += part.getLogPriorTerm();
		}
		return lp;
	}

	public void addGradientOfLogPriorTerm(double[] grad, int start) throws Exception {
		for (DifferentiableStatisticalModel part : parts()) {
			// Each part adds into its own block of grad, which begins at that part's offset.
			part.addGradientOfLogPriorTerm(grad, start);
			start += part.getNumberOfParameters();
		}
	}

	public double getESS() {
		return ess;
	}

	public boolean isNormalized() {
		// The sum over placements is left unnormalised; the constant is supplied by
		// getLogNormalizationConstant.
		return false;
	}

	public void initializeFunction(int index, boolean freeParams, DataSet[] data, double[][] weights) throws Exception {
		for (DifferentiableStatisticalModel part : parts()) {
			if (plugIn) {
				part.initializeFunction(index, freeParams, data, weights);
			} else {
				// With plugIn false, index, data and weights are not used.
				part.initializeFunctionRandomly(freeParams);
			}
		}
	}

	public void initializeFunctionRandomly(boolean freeParams) throws Exception {
		for (DifferentiableStatisticalModel part : parts()) {
			part.initializeFunctionRandomly(freeParams);
		}
	}

	public boolean isInitialized() {
		for (DifferentiableStatisticalModel part : parts()) {
			if (!part.isInitialized()) {
				return false;
			}
		}
		return true;
	}

	public double getLogScoreFor(Sequence seq, int start) {
		// Collects derivatives into lists that are then dropped, so plain scoring costs as much as
		// scoring with derivatives.
		return getLogScoreAndPartialDerivation(seq, start, new IntList(), new DoubleList());
	}

	/**
	 * Each placement's derivatives are weighted by its posterior.
	 */
	public double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indizes, DoubleList derivation) {
		int n = placedMotif.length();
		double[] score = new double[n];
		IntList[] iList = new IntList[n];
		DoubleList[] dList = new DoubleList[n];
		// The first motifEntries[k] derivatives of placement k are the motif's; flanking's follow.
		int[] motifEntries = new int[n];
		for (int k = 0; k < n; k++) {
			iList[k] = new IntList();
			dList[k] = new DoubleList();
			int m = placedMotif.get(k);
			// pos lies before start for a motif hanging off the left; ignoreLeft tells the motif
			// how many of its first rows to skip.
			int pos = start + placedStart.get(k);
			score[k] = motifs[m].getLogProbAndPartialDerivation(seq, pos, ignoreLeft(k), ignoreRight(k), iList[k], dList[k]);
			motifEntries[k] = iList[k].length();
			// Left flank, from start up to the first motif row inside the sequence; empty when the
			// motif starts at or before start.
			score[k] += flanking.getLogScoreAndPartialDerivation(seq, start, pos + ignoreLeft(k), iList[k], dList[k]);
			// Right flank, from just after the last motif row inside the sequence to the end;
			// empty when the motif reaches past the end.
			score[k] += flanking.getLogScoreAndPartialDerivation(seq, pos + motifs[m].getLength() - ignoreRight(k), start + length, iList[k], dList[k]);
		}
		// score becomes the posteriors of the placements.
		double logScore = Normalisation.logSumNormalisation(score, 0, n, score, 0);
		int flankOffset = offset(motifs.length);
		for (int k = 0; k < n; k++) {
			int motifOffset = offset(placedMotif.get(k));
			for (int j = 0; j < iList[k].length(); j++) {
				// The gradient of the log-sum is the sum over k of posterior k times placement k's
				// gradient, so an index shared by several placements appears once per placement
				// and callers must add the repeats.
				indizes.add(iList[k].get(j) + (j < motifEntries[k] ? motifOffset : flankOffset));
				derivation.add(score[k] * dList[k].get(j));
			}
		}
		return logScore;
	}

	public int getNumberOfParameters() {
		// One past the last part, so the total over all parts.
		return offset(motifs.length + 1);
	}

	public double[] getCurrentParameterValues() throws Exception {
		double[] pars = new double[getNumberOfParameters()];
		int start = 0;
		for (DifferentiableStatisticalModel part : parts()) {
			// Copies exactly getNumberOfParameters values from each part, in parts() order.
			System.arraycopy(part.getCurrentParameterValues(), 0, pars, start, part.getNumberOfParameters());
			start += part.getNumberOfParameters();
		}
		return pars;
	}

	public void setParameters(double[] params, int start) {
		for (DifferentiableStatisticalModel part : parts()) {
			// Each part reads its block from params at start, so params must hold every part's
			// values from there on.
			part.setParameters(params, start);
			start += part.getNumberOfParameters();
		}
	}

	public String getInstanceName() {
		return "Deconvolved";
	}

	public StringBuffer toXML() {
		return null;
	}

	protected void fromXML(StringBuffer xml) throws NonParsableException {
	}

	public String toString(NumberFormat nf) {
		throw new UnsupportedOperationException();
	}
}
