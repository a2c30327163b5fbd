// Stands in for the library's DirichletMRGParams; written from this project's calls: a symmetric Dirichlet.
package de.jstacs.utils.random;

public class DirichletMRGParams {
	double alpha;

	public DirichletMRGParams(double alpha, int n) {
		this.alpha = alpha;
	}
}
