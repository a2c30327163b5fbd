// Stands in for the library's IntList; written from this project's calls.
package de.jstacs.utils;

import java.util.Arrays;

public class IntList {
	private int[] values = new int[16];

	private int length;

	public void add(int value) {
		if (length == values.length) {
			values = Arrays.copyOf(values, 2 * length);
		}
		values[length++] = value;
	}

	public int get(int i) {
		return values[i];
	}

	public int length() {
		return length;
	}

	public void clear() {
		length = 0;
	}
}
