/*
 * Scores a motif on both strands as a two-component mixture of one wrapped deconvolvable model.
 * The model is read forward at the given position and on the reverse complement at the mirrored
 * position, and each strand is weighted by the inherited log hidden potentials. For the reverse
 * strand the ignore counts are swapped, because the motif's left end becomes its right end.
 * Normalizers and their partials are log-sums over the two strands.
 */
package projects.kmermotifs;

import de.jstacs.data.WrongAlphabetException;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.sequenceScores.statisticalModels.differentiable.mixture.StrandDiffSM;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;
import de.jstacs.utils.Normalisation;

import javax.naming.OperationNotSupportedException;

public class DeconvolvableStrandDiffSM extends StrandDiffSM  implements DeconvolvableDiffSM {

	public DeconvolvableStrandDiffSM(DeconvolvableDiffSM function, double forwardPartOfESS, int starts, boolean plugIn, InitMethod initMethod) throws CloneNotSupportedException, WrongAlphabetException {
		super(function, forwardPartOfESS, starts, plugIn, initMethod);
	}
	@Override
	public double getLogProbFor(Sequence seq, int pos, int ignoreLeft, int ignoreRight) {
		double[] temp = new double[2];
		temp[0] = logHiddenPotential[0] + ((DeconvolvableDiffSM) function[0]).getLogProbFor(seq, pos, ignoreLeft, ignoreRight);
		try {
			// With sequence length 20, motif length 6 and pos 3, the reverse-complement window
			// starts at 20-3-6 = 11.
			temp[1] = logHiddenPotential[1] + ((DeconvolvableDiffSM) function[0]).getLogProbFor(seq.reverseComplement(), seq.getLength() - pos - length, ignoreRight, ignoreLeft);
		} catch (OperationNotSupportedException e) {
			throw new RuntimeException();
		}
		return Normalisation.getLogSum(temp);
	}

	@Override
	public double getLogProbAndPartialDerivation(Sequence seq, int pos, int ignoreLeft, int ignoreRight, IntList indizes, DoubleList derivation) {

		// iList and dList are inherited buffers reused on every call, so each is cleared before a
		// strand writes into it.
		iList[0].clear();
		dList[0].clear();
		double[] componentScore = new double[2];

		componentScore[0] = logHiddenPotential[0] + ((DeconvolvableDiffSM) function[0]).getLogProbAndPartialDerivation(seq,pos, ignoreLeft, ignoreRight, iList[0], dList[0]);

		iList[1].clear();
		dList[1].clear();
		try {
			componentScore[1] = logHiddenPotential[1] + ((DeconvolvableDiffSM) function[0]).getLogProbAndPartialDerivation(seq.reverseComplement(), seq.getLength() - pos - length, ignoreRight, ignoreLeft, iList[1], dList[1]);
		} catch (Exception doesNotHappen) {
			doesNotHappen.printStackTrace();
			RuntimeException wrapped = new RuntimeException(doesNotHappen.getClass().getName() + ": " + doesNotHappen.getMessage());
			wrapped.setStackTrace(doesNotHappen.getStackTrace());
			throw wrapped;
		}
		// Returns the log of the summed strand scores and overwrites componentScore with the
		// normalized strand probabilities.
		double logScore = Normalisation.logSumNormalisation(componentScore, 0, 2, componentScore, 0);
		int i, j;
		for (i = 0; i < logHiddenPotential.length; i++) {
			for (j = 0; j < iList[i].length(); j++) {
				indizes.add(iList[i].get(j));
				// Both strands share the same parameters, so each strand's derivatives are scaled
				// by that strand's probability, and an index may appear once per strand.
				derivation.add(componentScore[i] * dList[i].get(j));
			}
		}
		// The hidden-weight parameters occupy indices paramRef[1] up to paramRef[2]. Each gets its
		// strand's probability, minus the current hidden probability when the model is normalized.
		i = paramRef[2] - paramRef[1];
		for (j = 0; j < i; j++) {
			indizes.add(paramRef[1] + j);
			derivation.add(componentScore[j] - (isNormalized() ? hiddenPotential[j] : 0));
		}
		return logScore;
	}
	@Override
	public double getLogNormalizationConstant(int ignoreLeft, int ignoreRight) {
		return Normalisation.getLogSum( logHiddenPotential[0]+((DeconvolvableDiffSM) function[0]).getLogNormalizationConstant(ignoreLeft, ignoreRight), logHiddenPotential[1]+((DeconvolvableDiffSM) function[0]).getLogNormalizationConstant(ignoreRight, ignoreLeft));
	}
	
	@Override
	public double getLogPartialNormalizationConstant(int ignoreLeft, int ignoreRight, int parameterIndex) {
		// A normalized model has a constant normalizer, so every partial is zero.
		if (isNormalized()) {
			return Double.NEGATIVE_INFINITY;
		}
		int num = function[0].getNumberOfParameters();
		if (parameterIndex < num) {
			return ( Normalisation.getLogSum(logHiddenPotential[0]+(((DeconvolvableDiffSM) function[0]).getLogPartialNormalizationConstant(ignoreLeft, ignoreRight, parameterIndex)), logHiddenPotential[1]+((DeconvolvableDiffSM) function[0]).getLogPartialNormalizationConstant(ignoreRight, ignoreLeft, parameterIndex)) );
		} else {
			parameterIndex -= num;
			// Hidden parameter 0 weights the forward strand and any other index the reverse
			// strand; each partial is that strand's weighted normalizer.
			if (parameterIndex == 0) {
				return logHiddenPotential[0]+((DeconvolvableDiffSM) function[0]).getLogNormalizationConstant(ignoreLeft, ignoreRight);
			} else {
				return logHiddenPotential[1]+((DeconvolvableDiffSM) function[0]).getLogNormalizationConstant(ignoreRight, ignoreLeft);
			}
		}
	}
	
}
