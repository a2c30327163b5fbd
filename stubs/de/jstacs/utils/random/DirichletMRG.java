// Stands in for the library's DirichletMRG; written from this project's calls.
package de.jstacs.utils.random;

import org.apache.commons.math3.distribution.GammaDistribution;

import java.util.Arrays;

public class DirichletMRG {
	public static final DirichletMRG DEFAULT_INSTANCE = new DirichletMRG();

	/**
	 * Writes the logs of one Dirichlet draw to d[start, start + n): n Gamma(alpha, 1) draws, normalised.
	 */
	public void generateLog(double[] d, int start, int n, DirichletMRGParams p) {
		double[] gamma = new GammaDistribution(p.alpha, 1).sample(n);
		double logSum = Math.log(Arrays.stream(gamma).sum());
		for (int i = 0; i < n; i++) {
			d[start + i] = Math.log(gamma[i]) - logSum;
		}
	}
}
