// Stands in for the library's AbstractDifferentiableStatisticalModel; written from this project's calls.
package de.jstacs.sequenceScores.statisticalModels.differentiable;

import de.jstacs.data.AlphabetContainer;
import de.jstacs.io.NonParsableException;

public abstract class AbstractDifferentiableStatisticalModel implements DifferentiableStatisticalModel {
	protected AlphabetContainer alphabets;

	protected int length;

	/**
	 * Any length is accepted here. Jstacs instead throws IllegalArgumentException when the length
	 * is negative or does not match the alphabets.
	 */
	public AbstractDifferentiableStatisticalModel(AlphabetContainer alphabets, int length) {
		this.alphabets = alphabets;
		this.length = length;
	}

	public AbstractDifferentiableStatisticalModel clone() throws CloneNotSupportedException {
		return (AbstractDifferentiableStatisticalModel) super.clone();
	}

	public AlphabetContainer getAlphabetContainer() {
		return alphabets;
	}

	public int getLength() {
		return length;
	}

	protected abstract void fromXML(StringBuffer xml) throws NonParsableException;
}
