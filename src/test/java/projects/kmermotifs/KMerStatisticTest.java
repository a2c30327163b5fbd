/*
 * Tests how KMerStatistic counts the weighted 2-mers of a data set, ranks and filters them,
 * compares them with a background and annotates sequences with their entries. It also tests that
 * both position wrappers add a position score to a wrapped PWM. Small hand-weighted data sets keep
 * every expected count traceable by hand. The annotation read by entry ties each k-mer sequence
 * back to its KMerEntry, which the annotation and wrapper tests rely on.
 */
package projects.kmermotifs;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModel;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;
import de.jstacs.utils.Pair;
import org.junit.Test;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * KMerStatistic, and the position wrappers on the k-mers that it annotates.
 */
public class KMerStatisticTest {

	private static KMerStatistic statistic(double[][] weights, String... seqs) throws Exception {
		Sequence[] s = new Sequence[seqs.length];
		for (int i = 0; i < s.length; i++) {
			s[i] = new Sequence(AlphabetContainer.DNA, seqs[i]);
		}
		// Each weights row holds a weight per start of that sequence, or one value used at every
		// start; every sequence gets 0 in the int array.
		return new KMerStatistic(new DataSet("", s), weights, new int[s.length], 2, 1, new UniformPositionStatisticsFunction());
	}

	private static String kmers(KMerStatistic.KMerEntry[] entries) {
		StringBuilder sb = new StringBuilder();
		for (KMerStatistic.KMerEntry en : entries) {
			sb.append(en.getKMer()).append(' ');
		}
		// trim drops the trailing space.
		return sb.toString().trim();
	}

	private static Set<String> kmers(KMerStatistic stat) {
		// A set ignores ranking, so this shows which k-mers exist, not their order.
		return new TreeSet<String>(Arrays.asList(kmers(stat.getSortedEntries(Integer.MAX_VALUE)).split(" ")));
	}

	// Relative weights AC .1, CA .6, CG .1, GG .2.
	private static KMerStatistic foreground() throws Exception {
		// Weights 1, 6, 1 and 2 over a total of 10.
		return statistic(new double[][] { { 1 }, { 6 }, { 1 }, { 2 } }, "AC", "CA", "CG", "GG");
	}

	// Relative weights AC .04, CA .64, CG .32.
	private static KMerStatistic background() throws Exception {
		// Weights 1, 16 and 8 over a total of 25.
		return statistic(new double[][] { { 1 }, { 16 }, { 8 } }, "AC", "CA", "CG");
	}

	@Test
	public void countsAverageRepeatsWithinASequenceAndSortByWeight() throws Exception {
		// ACAC has AC at starts 0 (weight 1) and 2 (weight 3), CA at 1 (weight 5); ACG weighs 4 at every
		// start; A is shorter than k.
		KMerStatistic stat = statistic(new double[][] { { 1, 5, 3 }, { 4 }, { 7 } }, "ACAC", "ACG", "A");
		KMerStatistic.KMerEntry[] entries = stat.getSortedEntries(10);
		assertEquals("AC CA CG", kmers(entries));
		// AC averages its two weights in ACAC to (1 + 3) / 2 = 2 and adds 4 from ACG.
		assertArrayEquals(new double[] { 2 + 4, 5, 4 }, new double[] { entries[0].getN(), entries[1].getN(), entries[2].getN() }, 1e-12);
		// A limit of 2 keeps the two heaviest.
		assertEquals("AC CA", kmers(stat.getSortedEntries(2)));
		// CA at exactly 5 is kept and CG at 4 dropped, so the threshold is inclusive.
		assertEquals(new TreeSet<String>(Arrays.asList("AC", "CA")), kmers(stat.filter(5)));
	}

	@Test
	public void enrichmentAgainstABackground() throws Exception {
		// GG is absent from the background, AC is enriched (.10 > 2 * .04), CG depleted (.10 < .32 / 2),
		// and CA within a factor of 2.
		assertEquals(new TreeSet<String>(Arrays.asList("AC", "CG", "GG")), kmers(foreground().subtract(background(), 2)));
		// The order fits a ranking by ratio to the background with absent k-mers first: GG, then
		// AC at 2.5, then CA at about .94; CG at about .31 falls past the limit of 3.
		assertEquals("GG AC CA", kmers(foreground().getSortedEntries(3, background())));
	}

	@Test
	public void annotatedDataSetsCarryTheirEntries() throws Exception {
		KMerStatistic stat = foreground();
		Pair<DataSet, double[]> weighted = stat.getWeightedDataSet();
		KMerStatistic.KMerEntry[] entries = stat.getSortedEntries(4);
		DataSet sample = KMerStatistic.getAnnotatedSample(entries);
		// Four is the number of k-mers in foreground.
		for (int i = 0; i < 4; i++) {
			Sequence seq = weighted.getFirstElement().getElementAt(i);
			KMerStatistic.KMerEntry en = entry(seq);
			assertEquals(en.getKMer(), seq);
			// Each weighted sequence's weight equals its entry's N.
			assertEquals(en.getN(), weighted.getSecondElement()[i], 0);
			// getAnnotatedSample keeps the order of entries and refers to the same entry objects.
			assertSame(entries[i], entry(sample.getElementAt(i)));
			assertEquals(entries[i].getKMer(), sample.getElementAt(i));
		}
	}

	private static KMerStatistic.KMerEntry entry(Sequence seq) {
		// Reads the first annotation of the entry type.
		return ((KMerStatistic.KMerEntrySequenceAnnotation) seq.getSequenceAnnotationByType(KMerStatistic.KMerEntrySequenceAnnotation.KEY, 0)).getEntry();
	}

	// One parameter b: a k-mer of weight n scores b * n.
	static class ScaledWeight extends UniformPositionStatisticsFunction {
		/**
		 * The single parameter, read from index start of the vector.
		 */
		double b;

		public double getLogScoreFor(Object stat, double n, int offset) {
			return b * n;
		}

		public double getLogScoreAndPartialDerivationFor(Object stat, double n, int offset, IntList indices, DoubleList partialDer) {
			indices.add(0);
			// The derivative of b n by b is n, reported at local index 0.
			partialDer.add(n);
			return b * n;
		}

		public int getNumberOfParameters() {
			return 1;
		}

		public void setParameters(double[] params, int start) {
			b = params[start];
		}

		public double[] getCurrentParameterValues() {
			return new double[] { b };
		}
	}

	@Test
	public void wrappersAddThePositionScoreAfterTheSequenceModel() throws Exception {
		DeconvolvablePWMDiffSM pwm = new DeconvolvablePWMDiffSM(AlphabetContainer.DNA, 2, new double[] { 4, 4 }, 4);
		DataSet kmers = foreground().getWeightedDataSet().getFirstElement();
		// Ten values from -.3 to .6; index 0 stays unused, so start 1 is exercised.
		double[] p = new double[10];
		for (int i = 0; i < p.length; i++) {
			p[i] = i / 10.0 - .3;
		}
		// The wrappers read their parameters from index 1 on.
		pwm.setParameters(p, 1);
		for (DifferentiableStatisticalModel wrapper : new DifferentiableStatisticalModel[] { new PositionWrapperDiffSM(pwm, new ScaledWeight()),
				new DeconvolvablePositionWrapperDiffSM(pwm, new ScaledWeight()) }) {
			// The length 2 PWM takes p[1] to p[8], and ScaledWeight takes p[9].
			wrapper.setParameters(p, 1);
			assertArrayEquals(Arrays.copyOfRange(p, 1, 10), wrapper.getCurrentParameterValues(), 0);
			for (int i = 0; i < kmers.getNumberOfElements(); i++) {
				Sequence seq = kmers.getElementAt(i);
				// p[9] is b, so the position part adds b times the k-mer's weight.
				double expected = pwm.getLogScoreFor(seq, 0) + p[9] * entry(seq).getN();
				assertEquals(expected, wrapper.getLogScoreFor(seq, 0), 1e-12);
				IntList indices = new IntList();
				DoubleList partialDer = new DoubleList();
				assertEquals(expected, wrapper.getLogScoreAndPartialDerivation(seq, 0, indices, partialDer), 1e-12);
				// The weight's derivative comes last, at local index 8, after the PWM's eight.
				assertEquals(8, indices.get(indices.length() - 1));
				assertEquals(entry(seq).getN(), partialDer.get(partialDer.length() - 1), 0);
			}
		}
	}
}
