// Stands in for the library's Storable; written from this project's calls.
package de.jstacs;

public interface Storable {
	public StringBuffer toXML();
}
