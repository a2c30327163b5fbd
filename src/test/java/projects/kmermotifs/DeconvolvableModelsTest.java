/*
 * Checks the deconvolvable models against brute force. The deconvolved model's scores over all DNA
 * sequences of its length must add up to its normalisation constant. Analytic gradients of scores
 * and constants must match central finite differences. The PWM and strand tests pin down how
 * ignored rows and reverse complement positions enter the score.
 */
package projects.kmermotifs;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModel;
import de.jstacs.sequenceScores.statisticalModels.differentiable.homogeneous.HomogeneousMMDiffSM;
import de.jstacs.sequenceScores.statisticalModels.differentiable.mixture.StrandDiffSM;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;
import org.junit.Test;

import java.util.Arrays;
import java.util.Random;
import java.util.function.DoubleSupplier;

import static org.junit.Assert.assertEquals;

/**
 * The PWM, the strand model over it, and DeconvolvedDiffSM as KMerTest joins them.
 */
public class DeconvolvableModelsTest {

	private static final AlphabetContainer DNA = AlphabetContainer.DNA;

	/**
	 * Step of the central differences, whose error shrinks with H squared; the tests compare with
	 * tolerance 1e-6.
	 */
	private static final double H = 1e-6;

	private static DeconvolvablePWMDiffSM pwm(int length) {
		double[] ess = new double[length];
		Arrays.fill(ess, 4);
		return new DeconvolvablePWMDiffSM(DNA, length, ess, 4);
	}

	// Initialises randomly, then moves every parameter, so that no row or strand stays normalized.
	static void randomize(DifferentiableStatisticalModel model) throws Exception {
		model.initializeFunctionRandomly(false);
		double[] p = model.getCurrentParameterValues();
		// A fixed seed makes the added shifts the same on every run.
		Random r = new Random(1);
		for (int i = 0; i < p.length; i++) {
			p[i] += r.nextGaussian();
		}
		model.setParameters(p, 0);
	}

	// The central difference of f by parameter i of model.
	private static double derivative(DifferentiableStatisticalModel model, int i, DoubleSupplier f) throws Exception {
		double[] p = model.getCurrentParameterValues();
		p[i] += H;
		model.setParameters(p, 0);
		double up = f.getAsDouble();
		p[i] -= 2 * H;
		model.setParameters(p, 0);
		double down = f.getAsDouble();
		// Restores p[i] and the model, so each later derivative starts from the same point.
		p[i] += H;
		model.setParameters(p, 0);
		return (up - down) / (2 * H);
	}

	private static double[] dense(IntList indices, DoubleList partialDer, int n) {
		double[] grad = new double[n];
		for (int j = 0; j < indices.length(); j++) {
			// Adds rather than assigns, since the deconvolved model may report one index once per
			// placement.
			grad[indices.get(j)] += partialDer.get(j);
		}
		return grad;
	}

	private static DeconvolvedDiffSM deconvolved() throws Exception {
		DeconvolvableDiffSM strand = new DeconvolvableStrandDiffSM(pwm(3), .5, 1, true, StrandDiffSM.InitMethod.INIT_BOTH_STRANDS);
		// Length 4, with up to one ignored row on each side, gives starts -1 to 2 for the length 3
		// motif; plugIn false makes initialisation random.
		DeconvolvedDiffSM model = new DeconvolvedDiffSM(new DeconvolvableDiffSM[] { strand }, new HomogeneousMMDiffSM(DNA, 0, 4, 4), 8, 4, 1, 1, false);
		randomize(model);
		return model;
	}

	@Test
	public void deconvolvedScoresOfAllSequencesSumToTheConstant() throws Exception {
		DeconvolvedDiffSM model = deconvolved();
		double sum = 0;
		for (int x = 0; x < 256; x++) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				// Base i of x is bits 2i and 2i + 1, as >> binds before &; x = 27 gives T, G, C,
				// A, so each of the 4^4 = 256 sequences appears once.
				s.append("ACGT".charAt(x >> 2 * i & 3));
			}
			sum += Math.exp(model.getLogScoreFor(new Sequence(DNA, s.toString()), 0));
		}
		// A ratio, so the tolerance does not depend on the size of the constant.
		assertEquals(1, sum / Math.exp(model.getLogNormalizationConstant()), 1e-9);
	}

	@Test
	public void deconvolvedDerivativesMatchFiniteDifferences() throws Exception {
		DeconvolvedDiffSM model = deconvolved();
		// The sequence sits behind one other position, where it must score as alone.
		Sequence seq = new Sequence(DNA, "TGCAG");
		// getSubSequence(1, 4) is GCAG; the placement at -1 then begins on the leading T, which
		// must stay out of the score.
		assertEquals(model.getLogScoreFor(seq.getSubSequence(1, 4), 0), model.getLogScoreFor(seq, 1), 1e-12);
		IntList indices = new IntList();
		DoubleList partialDer = new DoubleList();
		model.getLogScoreAndPartialDerivation(seq, 1, indices, partialDer);
		double[] grad = dense(indices, partialDer, model.getNumberOfParameters());
		double logZ = model.getLogNormalizationConstant();
		for (int i = 0; i < grad.length; i++) {
			assertEquals(derivative(model, i, () -> model.getLogScoreFor(seq, 1)), grad[i], 1e-6);
			// exp(logPartial - logZ) is dZ / Z, the derivative of log Z.
			assertEquals(derivative(model, i, model::getLogNormalizationConstant), Math.exp(model.getLogPartialNormalizationConstant(i) - logZ), 1e-6);
		}
	}

	@Test
	public void pwmScoresAndNormalizesOnlyTheKeptRows() throws Exception {
		DeconvolvablePWMDiffSM pwm = pwm(4);
		randomize(pwm);
		double[] p = pwm.getCurrentParameterValues();
		Sequence seq = new Sequence(DNA, "TTACGT");
		IntList indices = new IntList();
		DoubleList partialDer = new DoubleList();
		// Rows 1 and 2 of the motif at 2 read C and G.
		double score = pwm.getLogProbAndPartialDerivation(seq, 2, 1, 1, indices, partialDer);
		// Parameters run row by row, four per row in ACGT order, so row r reading code c is p[4r +
		// c]; the score is their plain sum.
		assertEquals(p[4 + 1] + p[8 + 2], score, 1e-12);
		assertEquals(score, pwm.getLogProbFor(seq, 2, 1, 1), 1e-12);
		assertEquals(Arrays.asList(5, 10), Arrays.asList(indices.get(0), indices.get(1)));
		assertEquals(2, indices.length());
		double logZ = pwm.getLogNormalizationConstant(1, 1);
		for (int i = 0; i < p.length; i++) {
			double expected = derivative(pwm, i, () -> pwm.getLogNormalizationConstant(1, 1));
			assertEquals(expected, Math.exp(pwm.getLogPartialNormalizationConstant(1, 1, i) - logZ), 1e-6);
			// Rows 0 and 3 are ignored, so parameters 0 to 3 and 12 to 15 leave the constant
			// unchanged.
			if (i < 4 || i >= 12) {
				assertEquals(Double.NEGATIVE_INFINITY, pwm.getLogPartialNormalizationConstant(1, 1, i), 0);
			}
		}
		// Initialising again after parameters were set leaves every row normalized.
		pwm.initializeFunctionRandomly(false);
		assertEquals(0, pwm.getLogNormalizationConstant(), 1e-12);
	}

	@Test
	public void strandReadsTheReverseComplementAtTheMirroredPosition() throws Exception {
		DeconvolvableStrandDiffSM strand = new DeconvolvableStrandDiffSM(pwm(4), .5, 1, false, StrandDiffSM.InitMethod.INIT_BOTH_STRANDS);
		randomize(strand);
		double[] p = strand.getCurrentParameterValues();
		// Indices 16 and 17 follow the 16 PWM parameters.
		p[16] = p[17];
		strand.setParameters(p, 0);
		// With equal strand potentials, a motif at 2 of a sequence of length 10 scores as one at 4 of its
		// reverse complement, with the ignored ends swapped.
		Sequence seq = new Sequence(DNA, "ACGGTCATTG");
		double forward = strand.getLogProbFor(seq, 2, 1, 0);
		// The mirrored start is 10 - 2 - 4 = 4: the motif covers 2 to 5 forward and 4 to 7 on the
		// reverse complement.
		assertEquals(forward, strand.getLogProbFor(seq.reverseComplement(), 4, 0, 1), 1e-12);
		// The derivative path must return the same score as plain scoring.
		assertEquals(forward, strand.getLogProbAndPartialDerivation(seq, 2, 1, 0, new IntList(), new DoubleList()), 1e-12);

		double logZ = strand.getLogNormalizationConstant(1, 0);
		for (int i = 0; i < p.length; i++) {
			double expected = derivative(strand, i, () -> strand.getLogNormalizationConstant(1, 0));
			assertEquals(expected, Math.exp(strand.getLogPartialNormalizationConstant(1, 0, i) - logZ), 1e-6);
		}
	}
}
