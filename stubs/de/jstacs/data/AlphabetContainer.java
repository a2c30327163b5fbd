// Stands in for the library's AlphabetContainer; written from this project's calls: the DNA alphabet alone.
package de.jstacs.data;

public class AlphabetContainer {
	public static final AlphabetContainer DNA = new AlphabetContainer();

	private static final String SYMBOLS = "ACGT";

	private AlphabetContainer() {
	}

	public double getAlphabetLengthAt(int pos) {
		return SYMBOLS.length();
	}

	public int getCode(char symbol) throws WrongAlphabetException {
		int code = SYMBOLS.indexOf(Character.toUpperCase(symbol));
		if (code < 0) {
			throw new WrongAlphabetException("not a DNA symbol: " + symbol);
		}
		return code;
	}

	public char getSymbol(int code) {
		return SYMBOLS.charAt(code);
	}

	public int getComplementaryCode(int code) {
		return SYMBOLS.length() - 1 - code;
	}
}
