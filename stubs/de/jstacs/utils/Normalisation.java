// Stands in for the library's Normalisation; written from this project's calls.
package de.jstacs.utils;

import java.util.Arrays;

public class Normalisation {
	/**
	 * log sum_i exp(v_i), computed around the largest value; negative infinity when all are.
	 */
	public static double getLogSum(double... v) {
		double max = Double.NEGATIVE_INFINITY;
		for (double x : v) {
			max = Math.max(max, x);
		}
		if (Double.isInfinite(max)) {
			return max;
		}
		double sum = 0;
		for (double x : v) {
			sum += Math.exp(x - max);
		}
		return max + Math.log(sum);
	}

	public static double sumNormalisation(double[] d) {
		double sum = 0;
		for (double x : d) {
			sum += x;
		}
		for (int i = 0; i < d.length; i++) {
			d[i] /= sum;
		}
		return sum;
	}

	/**
	 * Writes exp(d_i - logsum) for i in [start, end) to dest from off and returns the logsum; dest may be d.
	 */
	public static double logSumNormalisation(double[] d, int start, int end, double[] dest, int off) {
		double logSum = getLogSum(Arrays.copyOfRange(d, start, end));
		for (int i = start; i < end; i++) {
			dest[off + i - start] = Math.exp(d[i] - logSum);
		}
		return logSum;
	}
}
