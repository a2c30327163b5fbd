// Stands in for the library's Sequence; written from this project's calls.
package de.jstacs.data.sequences;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.data.WrongAlphabetException;
import de.jstacs.data.sequences.annotation.SequenceAnnotation;

import javax.naming.OperationNotSupportedException;
import java.util.Arrays;

/**
 * Symbols as codes of the alphabet. Sequences are immutable, so copies may share the code array.
 */
public class Sequence {
	private AlphabetContainer alphabet;

	private int[] codes;

	private SequenceAnnotation[] annotations;

	/**
	 * Sequence is concrete here and is built from a string. In Jstacs, Sequence is abstract, and
	 * sequences come from subclasses such as IntSequence.
	 */
	public Sequence(AlphabetContainer alphabet, String symbols) throws WrongAlphabetException {
		this(alphabet, new int[symbols.length()], new SequenceAnnotation[0]);
		for (int i = 0; i < codes.length; i++) {
			codes[i] = alphabet.getCode(symbols.charAt(i));
		}
	}

	private Sequence(AlphabetContainer alphabet, int[] codes, SequenceAnnotation[] annotations) {
		this.alphabet = alphabet;
		this.codes = codes;
		this.annotations = annotations;
	}

	public int discreteVal(int pos) {
		return codes[pos];
	}

	public int getLength() {
		return codes.length;
	}

	public AlphabetContainer getAlphabetContainer() {
		return alphabet;
	}

	public Sequence getSubSequence(int start, int length) {
		return new Sequence(alphabet, Arrays.copyOfRange(codes, start, start + length), new SequenceAnnotation[0]);
	}

	public Sequence reverseComplement() throws OperationNotSupportedException {
		int[] rc = new int[codes.length];
		for (int i = 0; i < rc.length; i++) {
			rc[i] = alphabet.getComplementaryCode(codes[codes.length - 1 - i]);
		}
		return new Sequence(alphabet, rc, annotations);
	}

	public Sequence annotate(boolean add, SequenceAnnotation annotation) {
		SequenceAnnotation[] ann = add ? Arrays.copyOf(annotations, annotations.length + 1) : new SequenceAnnotation[1];
		ann[ann.length - 1] = annotation;
		return new Sequence(alphabet, codes, ann);
	}

	public SequenceAnnotation getSequenceAnnotationByType(String type, int i) {
		for (SequenceAnnotation a : annotations) {
			if (a.getType().equals(type) && i-- == 0) {
				return a;
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Sequence && Arrays.equals(codes, ((Sequence) o).codes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(codes);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int c : codes) {
			sb.append(alphabet.getSymbol(c));
		}
		return sb.toString();
	}
}
