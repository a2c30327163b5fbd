// Stands in for the library's OptimizableFunction; written from this project's calls.
package de.jstacs.classifiers.differentiableSequenceScoreBased;

public interface OptimizableFunction {
	// LAST: the result is the last parameters reached.
	public enum KindOfParameter {
		LAST
	}
}
