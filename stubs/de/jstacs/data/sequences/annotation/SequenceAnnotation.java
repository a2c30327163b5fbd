// Stands in for the library's SequenceAnnotation; written from this project's calls.
package de.jstacs.data.sequences.annotation;

public class SequenceAnnotation {
	private String type;

	public SequenceAnnotation(String type, String identifier) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
