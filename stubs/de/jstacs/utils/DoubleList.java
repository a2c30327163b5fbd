// Stands in for the library's DoubleList; written from this project's calls.
package de.jstacs.utils;

import java.util.Arrays;

public class DoubleList {
	private double[] values = new double[16];

	private int length;

	public void add(double value) {
		if (length == values.length) {
			values = Arrays.copyOf(values, 2 * length);
		}
		values[length++] = value;
	}

	public double get(int i) {
		return values[i];
	}

	public int length() {
		return length;
	}

	public void clear() {
		length = 0;
	}
}
