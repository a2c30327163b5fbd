// Stands in for the library's EmptyDataSetException; written from this project's calls.
package de.jstacs.data;

public class EmptyDataSetException extends Exception {
	public EmptyDataSetException(String message) {
		super(message);
	}
}
