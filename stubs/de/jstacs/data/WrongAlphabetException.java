// Stands in for the library's WrongAlphabetException; written from this project's calls.
package de.jstacs.data;

public class WrongAlphabetException extends Exception {
	public WrongAlphabetException(String message) {
		super(message);
	}
}
