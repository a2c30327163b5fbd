// Stands in for the library's Pair; written from this project's calls.
package de.jstacs.utils;

public class Pair<E1, E2> {
	private E1 first;

	private E2 second;

	public Pair(E1 first, E2 second) {
		this.first = first;
		this.second = second;
	}

	public E1 getFirstElement() {
		return first;
	}

	public E2 getSecondElement() {
		return second;
	}
}
