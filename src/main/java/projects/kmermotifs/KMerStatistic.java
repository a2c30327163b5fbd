/*
 * Counts every length-k substring of a data set, weighting each occurrence and passing its
 * position (offset plus start) to a pluggable position function. Each sequence is first scanned
 * into a temporary map. Each entry is then averaged over its occurrences, so a sequence
 * contributes each distinct k-mer once, and merged into the global map keyed by the k-mer. The
 * entries can be ranked by weight or against a background by relative weight, filtered, or turned
 * into data sets whose sequences carry their entry as an annotation. Results of filter and
 * subtract share the entry objects and the function with their source.
 */
package projects.kmermotifs;

import de.jstacs.data.DataSet;
import de.jstacs.data.EmptyDataSetException;
import de.jstacs.data.WrongAlphabetException;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.data.sequences.annotation.SequenceAnnotation;
import de.jstacs.utils.ComparableElement;
import de.jstacs.utils.Pair;

import java.util.Arrays;
import java.util.HashMap;

public class KMerStatistic {

	/**
	 * After construction, an entry's n is the sum, over sequences containing the k-mer, of its
	 * mean occurrence weight in that sequence.
	 */
	private HashMap<Sequence, KMerEntry> kmers;

	/**
	 * Private clone of the passed function. Entries are inner instances that call it when created,
	 * so it must be set before any entry is built.
	 */
	private PositionStatisticsFunction fun;

	public class KMerEntry implements Comparable<KMerEntry> {

		private Sequence kmer;

		private Object statistic;

		private double n;

		/**
		 * Number of merged occurrences; after norm and merging, the number of contributing
		 * sequences.
		 */
		private int multiplicity;

		public KMerEntry(Sequence seq, int maxRequiredMoment) {
			this.kmer = seq;
			n = 0;
			statistic = fun.getEmptyStatistics();
			multiplicity = 0;
		}

		private void add(double weight, int position) {
			fun.addToStatistics(statistic, position, weight);
			this.n += weight;
			multiplicity++;
		}

		/**
		 * Divides by the occurrence count and resets multiplicity to 1, so a sequence counts once
		 * in the global entry. Example: weights 1 and 3 give n = 4, then 2. Entries in temp always
		 * had at least one add, so the count is never zero here.
		 */
		private void norm() {
			fun.normalize(statistic, multiplicity);
			n /= multiplicity;
			multiplicity = 1;
		}

		/**
		 * Merges an entry for the same k-mer by summing statistic, weight and count, and throws a
		 * RuntimeException for a different k-mer.
		 */
		private void add(KMerEntry en) {
			if (!kmer.equals(en.kmer)) {
				throw new RuntimeException();
			}
			fun.addToStatistic(statistic, en.statistic);
			n += en.n;
			multiplicity += en.multiplicity;
		}

		public double getN() {
			return n;
		}

		public Sequence getKMer() {
			return kmer;
		}

		private int noverk(int n, int k) {
			return factorial(n) / (factorial(k) * factorial(n - k));
		}

		private int factorial(int n) {
			if (n <= 1) {
				return 1;
			}
			return n * factorial(n - 1);
		}

		@Override
		public int compareTo(KMerEntry entry) {
			// Negated sign of the weight difference, so sorting puts the heaviest k-mers first and
			// equal weights compare as 0.
			return -(int) Math.signum(n - entry.n);
		}

		@Override
		public String toString() {
			return kmer + " " + n + " " + fun.toString(statistic);
		}

		public Object getStatistic() {
			return statistic;
		}

	}

	public KMerStatistic(DataSet data, double[][] weights, int[] offsets,
			int k, int maxRequiredMoment, PositionStatisticsFunction fun)
			throws CloneNotSupportedException {
		kmers = new HashMap<Sequence, KMerStatistic.KMerEntry>();
		this.fun = fun.clone();
		Sequence seq;
		Sequence sub;
		KMerEntry en;
		KMerEntry en2;
		HashMap<Sequence, KMerEntry> temp = new HashMap<Sequence, KMerEntry>();
		for (int i = 0; i < data.getNumberOfElements(); i++) {
			seq = data.getElementAt(i);
			temp.clear();
			// Starts run from 0 to length - k, so a sequence shorter than k yields none. Example:
			// length 5 and k = 2 give starts 0 to 3.
			for (int j = 0; j < seq.getLength() - k + 1; j++) {
				sub = seq.getSubSequence(j, k);
				en = temp.get(sub);
				if (en == null) {
					en = new KMerEntry(sub, maxRequiredMoment);
					temp.put(sub, en);
				}
				// A single weight applies to every position of sequence i; otherwise weights[i][j]
				// belongs to the k-mer starting at j.
				if (weights[i].length == 1) {
					en.add(weights[i][0], offsets[i] + j);
				} else {
					en.add(weights[i][j], offsets[i] + j);
				}
			}
			// Averaging waits until the whole sequence is scanned, which is why a per-sequence map
			// is kept.
			for (Sequence key : temp.keySet()) {
				en = temp.get(key);
				en.norm();
				en2 = kmers.get(key);
				if (en2 == null) {
					en2 = new KMerEntry(key, maxRequiredMoment);
					kmers.put(key, en2);
				}
				en2.add(en);
			}
		}
		System.out.println("size " + kmers.size());

	}

	private KMerStatistic(HashMap<Sequence, KMerEntry> kmers,
			PositionStatisticsFunction fun) {
		this.kmers = kmers;
		this.fun = fun;
	}

	/**
	 * Scores each k-mer as its relative weight in subtract (0 if absent) minus its relative weight
	 * here, sorts ascending and keeps at most topN, so k-mers over-represented here come first.
	 * Example: 30 of 100 here against 5 of 100 there scores -0.25.
	 */
	public KMerEntry[] getSortedEntries(Integer topN, KMerStatistic subtract) {

		double totWeightSub = subtract.getTotalWeight();
		double totWeightThis = getTotalWeight();

		KMerEntry en;

		KMerEntry[] entries = this.kmers.values().toArray(new KMerEntry[0]);

		ComparableElement[] el = new ComparableElement[entries.length];
		for (int i = 0; i < el.length; i++) {
			en = subtract.kmers.get(entries[i].getKMer());

			el[i] = new ComparableElement(i, (en == null ? 0 : en.getN()
					/ totWeightSub)
					- entries[i].getN() / totWeightThis);
		}
		Arrays.sort(el);
		KMerEntry[] res = new KMerEntry[Math.min(topN, entries.length)];
		for (int i = 0; i < res.length; i++) {
			res[i] = entries[(Integer) el[i].getElement()];
			System.out.println(res[i]);
		}
		return res;
	}

	/**
	 * Sorted heaviest first through compareTo; the whole array is returned when topN is at least
	 * its size.
	 */
	public KMerEntry[] getSortedEntries(Integer topN) {
		KMerEntry[] entries = this.kmers.values().toArray(new KMerEntry[0]);
		Arrays.sort(entries);
		if (topN < entries.length) {
			KMerEntry[] sub = new KMerEntry[topN];
			System.arraycopy(entries, 0, sub, 0, topN);
			return sub;
		} else {
			return entries;
		}
	}

	/**
	 * One annotated sequence per k-mer, plus a weights array holding each entry's n in the same
	 * map-iteration order.
	 */
	public Pair<DataSet,double[]> getWeightedDataSet() throws EmptyDataSetException,
	WrongAlphabetException {
		KMerEntry[] entries = this.kmers.values().toArray(new KMerEntry[0]);
		Sequence[] seqs = new Sequence[entries.length];
		double[] weights = new double[entries.length];
		for (int i = 0; i < entries.length; i++) {
			seqs[i] = entries[i].getKMer();
			seqs[i] = seqs[i].annotate(true,
					new KMerEntrySequenceAnnotation(entries[i]));
			weights[i] = entries[i].n;
		}
		return new Pair<DataSet,double[]>(new DataSet("", seqs),weights);
	}

	public static DataSet getAnnotatedSample(KMerEntry[] entries)
			throws EmptyDataSetException, WrongAlphabetException {
		Sequence[] seqs = new Sequence[entries.length];
		for (int i = 0; i < seqs.length; i++) {
			seqs[i] = entries[i].getKMer();
			seqs[i] = seqs[i].annotate(true,
					new KMerEntrySequenceAnnotation(entries[i]));
		}
		return new DataSet("", seqs);
	}

	public static class KMerEntrySequenceAnnotation extends SequenceAnnotation {

		private KMerEntry entry;

		public static final String KEY = "KMerEntry";

		public KMerEntrySequenceAnnotation(KMerEntry entry) {
			super(KEY, "");
			this.entry = entry;
		}

		public KMerEntry getEntry() {
			return entry;
		}

	}

	private double getTotalWeight() {
		double totWeight = 0d;
		for (Sequence seq : kmers.keySet())
			totWeight += kmers.get(seq).n;
		return totWeight;
	}

	public int getNumberOfKMers() {
		return kmers.size();
	}

	public KMerStatistic filter(double minW) {
		HashMap<Sequence, KMerEntry> newMap = new HashMap<Sequence, KMerEntry>();
		KMerEntry en;
		for (Sequence seq : kmers.keySet()) {
			en = kmers.get(seq);
			if (en.n >= minW) {
				newMap.put(seq, en);
			}
		}
		return new KMerStatistic(newMap, fun);
	}

	/**
	 * Keeps k-mers missing from sub and those whose relative weight differs from sub's by more
	 * than factor fac either way. Example, fac = 2: 0.3 against 0.1 is kept (above 0.2), while
	 * 0.15 against 0.1 is dropped (between 0.05 and 0.2).
	 */
	public KMerStatistic subtract(KMerStatistic sub, double fac) {

		KMerEntry en;
		KMerEntry subEn;

		double totWeightSub = sub.getTotalWeight();
		double totWeightThis = getTotalWeight();

		HashMap<Sequence, KMerEntry> newMap = new HashMap<Sequence, KMerEntry>();

		for (Sequence seq : kmers.keySet()) {
			en = kmers.get(seq);
			subEn = sub.kmers.get(seq);
			if (subEn == null) {
				newMap.put(seq, en);
			} else if (en.n / totWeightThis > subEn.n / totWeightSub * fac
					|| en.n / totWeightThis < subEn.n / totWeightSub / fac) {
				newMap.put(seq, en);
			}
		}

		return new KMerStatistic(newMap, fun);
	}

}
