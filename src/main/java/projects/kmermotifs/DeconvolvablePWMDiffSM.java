/*
 * Scores a fixed-length motif as a position weight matrix of unnormalized log weights, with one
 * row per position and one column per symbol. setParameters loads a row-major vector and caches
 * each row's log-sum, and the normalization methods read those cached sums. Positions skipped at
 * either end add nothing to the score, the normalizer or the gradient.
 */
package projects.kmermotifs;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.io.ArrayHandler;
import de.jstacs.io.NonParsableException;
import de.jstacs.sequenceScores.statisticalModels.differentiable.AbstractDifferentiableStatisticalModel;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;
import de.jstacs.utils.Normalisation;
import de.jstacs.utils.random.DirichletMRG;
import de.jstacs.utils.random.DirichletMRGParams;

import java.text.NumberFormat;
import java.util.Arrays;

public class DeconvolvablePWMDiffSM extends AbstractDifferentiableStatisticalModel implements DeconvolvableDiffSM {
	// log(alpha)
	private double[][] pars;

	// log ( sum_i alpha_i )
	private double[] norm;
	
	/**
	 * Per-position equivalent sample size; divided by the alphabet size, it gives both the prior
	 * factor and the initial pseudocount of each symbol.
	 */
	private double[] posEss;
	
	private double classEss;

	private boolean isInitialized;

	private double globalNorm;

	public DeconvolvablePWMDiffSM(AlphabetContainer alphabet, int length, double[] positionDependentEss, double classEss) {
		super(alphabet, length);
		posEss = positionDependentEss.clone();
		this.classEss = classEss;
		// The alphabet at position 0 sets the column count for every row.
		pars = new double[length][(int) alphabet.getAlphabetLengthAt(0)];
		norm = new double[length];
	}

	public DeconvolvablePWMDiffSM clone() throws CloneNotSupportedException {
		DeconvolvablePWMDiffSM clone = (DeconvolvablePWMDiffSM) super.clone();
		clone.norm = norm.clone();
		clone.pars = ArrayHandler.clone(pars);
		clone.posEss = posEss.clone();
		return clone;
	}

	public int getSizeOfEventSpaceForRandomVariablesOfParameter(int index) {
		return (int) alphabets.getAlphabetLengthAt(0);
	}

	public double getLogNormalizationConstant() {
		return globalNorm;
	}

	public double getLogPartialNormalizationConstant(int parameterIndex) throws Exception {
		// Parameters are row-major, so with 4 symbols index 9 gives row 2, column 1. The
		// normalizer is a product of row sums; replacing that row's sum by the single weight gives
		// the partial, hence globalNorm - norm[row] + pars[row][col].
		int row = parameterIndex / pars[0].length;
		int col = parameterIndex % pars[0].length;
		return globalNorm-norm[row]+pars[row][col];
	}
	
	public double getLogNormalizationConstant(int ignoreLeft, int ignoreRight) {
		double part = 0;
		// If the two ignores cover the whole length, the loop is skipped and 0 is returned.
		for (int i = ignoreLeft; i < pars.length-ignoreRight; i++) {
			part +=norm[i];
		}
		return part;
	}

	public double getLogPartialNormalizationConstant(int ignoreLeft, int ignoreRight, int parameterIndex) {
		int row = parameterIndex / pars[0].length;
		int col = parameterIndex % pars[0].length;
		// A skipped row lies outside the trimmed normalizer, so its partial is zero, which is
		// negative infinity in log space.
		if (row < ignoreLeft || row >= pars.length-ignoreRight) {
			return Double.NEGATIVE_INFINITY;
		}
		return getLogNormalizationConstant(ignoreLeft, ignoreRight)-norm[row]+pars[row][col];
	}

	public double getLogPriorTerm() {
		double lp = 0;
		for (int i = 0; i < pars.length; i++) {
			for (int j = 0; j < pars[i].length; j++) {
				// The prior is linear in the log weights: with posEss {4, 8} and 4 symbols, each
				// weight counts once in row 0 and twice in row 1.
				lp += pars[i][j] * posEss[i]/pars[i].length;
			}
		}
		return lp;
	}

	public void addGradientOfLogPriorTerm(double[] grad, int start) throws Exception {

		for (int i = 0; i < pars.length; i++) {
			for (int j = 0; j < pars[i].length; j++) {
				// Because the prior is linear, each gradient entry is its constant factor.
				grad[start] += posEss[i]/pars[i].length;
				start++;
			}
		}
	}
	
	public double getESS() {
		return classEss;
	}
	
	public boolean isNormalized() {
		return false;
	}

	public void initializeFunction(int index, boolean freeParams, DataSet[] data, double[][] weights) throws Exception {

		// Adds each sequence's weight at its symbol for each position on top of the pseudocounts,
		// then normalizes each row and takes logs. Sequences must be no longer than the matrix,
		// since position j indexes row j.
		for (int i = 0; i < pars.length; i++) {
			Arrays.fill(pars[i], posEss[i] / pars[i].length);
		}

		for (int i = 0; i < data[index].getNumberOfElements(); i++) {
			Sequence seq = data[index].getElementAt(i);
			for (int j = 0; j < seq.getLength(); j++) {
				pars[j][seq.discreteVal(j)] += weights[index][i];
			}
		}

		for (int i = 0; i < pars.length; i++) {
			Normalisation.sumNormalisation(pars[i]);
			for (int j = 0; j < pars[i].length; j++) {
				pars[i][j] = Math.log(pars[i][j]);
			}
		}
		// Each row now sums to one, so every cached log-sum is 0.
		Arrays.fill(norm, 0);
		globalNorm = 0;
		isInitialized = true;
	}

	public void initializeFunctionRandomly(boolean freeParams) throws Exception {
		for (int i = 0; i < pars.length; i++) {
			// Rows drawn in log space from a symmetric Dirichlet are already normalized, so the
			// cached sums are again 0.
			DirichletMRGParams params = new DirichletMRGParams(posEss[i] / pars[i].length, pars[i].length);
			DirichletMRG.DEFAULT_INSTANCE.generateLog(pars[i], 0, pars[i].length, params);
		}
		Arrays.fill(norm, 0);
		globalNorm = 0;
		isInitialized = true;
	}

	public double getLogScoreAndPartialDerivation(Sequence seq, int startpos, IntList indizes, DoubleList derivation) {
		return getLogProbAndPartialDerivation(seq, startpos, 0, 0, indizes, derivation);
	}

	public int getNumberOfParameters() {
		return pars.length * pars[0].length;
	}

	public double[] getCurrentParameterValues() throws Exception {
		double[] p = new double[getNumberOfParameters()];
		int k = 0;
		for (int i = 0; i < pars.length; i++) {
			for (int j = 0; j < pars[i].length; j++) {
				p[k++] = pars[i][j];
			}
		}
		return p;
	}

	public void setParameters(double[] params, int startindex) {

		// norm and globalNorm are recomputed here and reset by the init methods; the normalization
		// methods read them as cached values.
		globalNorm = 0;
		for (int i = 0; i < pars.length; i++) {
			for (int j = 0; j < pars[i].length; j++) {
				pars[i][j] = params[startindex++];
			}
			norm[i] = Normalisation.getLogSum(pars[i]);
			globalNorm += norm[i];
		}
	}

	public String getInstanceName() {
		return "PWM";
	}

	public double getLogScoreFor(Sequence seq, int startpos) {
		return getLogProbFor(seq, startpos, 0, 0);
	}

	public boolean isInitialized() {
		return isInitialized;
	}

	public StringBuffer toXML() {
		return null;
	}

	public double getLogProbFor(Sequence seq, int pos, int ignoreLeft, int ignoreRight) {
		// The score is unnormalized; subtracting getLogNormalizationConstant with the same ignores
		// gives a log probability.
		double score = 0;
		for (int i = ignoreLeft; i < pars.length-ignoreRight; i++) {
			int val = seq.discreteVal(pos + i);
			score += pars[i][val];
		}
		return score;
	}

	public double getLogProbAndPartialDerivation(Sequence seq, int pos, int ignoreleft, int ignoreright, IntList indizes, DoubleList derivation) {
		
		double score = 0;
		// k is the flat index of the row's first column. With 4 symbols and ignoreleft 1, symbol 2
		// in that row gives index 6. The score is a plain sum, so each term has derivative 1.
		int k = ignoreleft * pars[0].length;
		for (int i = ignoreleft; i < pars.length-ignoreright; i++) {
			int val = seq.discreteVal(pos + i);
			score += pars[i][val];
			indizes.add(k + val);
			derivation.add(1.);
			k += pars[i].length;
		}
		return score;
	}

	protected void fromXML(StringBuffer xml) throws NonParsableException {
	}
	
	public String toString(NumberFormat nf) {
		throw new UnsupportedOperationException();
	}
}
