// Stands in for the library's ArrayHandler; written from this project's calls.
package de.jstacs.io;

public class ArrayHandler {
	public static double[][] clone(double[][] array) {
		double[][] clone = new double[array.length][];
		for (int i = 0; i < array.length; i++) {
			clone[i] = array[i].clone();
		}
		return clone;
	}
}
