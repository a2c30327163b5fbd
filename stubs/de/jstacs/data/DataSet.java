// Stands in for the library's DataSet; written from this project's calls.
package de.jstacs.data;

import de.jstacs.data.sequences.Sequence;

import java.util.ArrayList;

public class DataSet {
	private Sequence[] seqs;

	public DataSet(String annotation, Sequence... seqs) throws EmptyDataSetException, WrongAlphabetException {
		if (seqs.length == 0) {
			throw new EmptyDataSetException("no sequences");
		}
		this.seqs = seqs.clone();
	}

	/**
	 * Every window of the given length of every sequence, in order.
	 */
	public DataSet(DataSet data, int length) {
		ArrayList<Sequence> windows = new ArrayList<Sequence>();
		for (Sequence seq : data.seqs) {
			for (int i = 0; i + length <= seq.getLength(); i++) {
				windows.add(seq.getSubSequence(i, length));
			}
		}
		seqs = windows.toArray(new Sequence[0]);
	}

	public int getNumberOfElements() {
		return seqs.length;
	}

	public Sequence getElementAt(int i) {
		return seqs[i];
	}

	/**
	 * The common length of the sequences, 0 when they differ.
	 */
	public int getElementLength() {
		for (Sequence seq : seqs) {
			if (seq.getLength() != seqs[0].getLength()) {
				return 0;
			}
		}
		return seqs.length == 0 ? 0 : seqs[0].getLength();
	}

	public AlphabetContainer getAlphabetContainer() {
		return AlphabetContainer.DNA;
	}
}
