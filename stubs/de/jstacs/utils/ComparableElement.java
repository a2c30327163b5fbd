// Stands in for the library's ComparableElement; written from this project's calls.
package de.jstacs.utils;

public class ComparableElement implements Comparable<ComparableElement> {
	private Object element;

	private double weight;

	public ComparableElement(Object element, double weight) {
		this.element = element;
		this.weight = weight;
	}

	public Object getElement() {
		return element;
	}

	@Override
	public int compareTo(ComparableElement o) {
		return Double.compare(weight, o.weight);
	}
}
