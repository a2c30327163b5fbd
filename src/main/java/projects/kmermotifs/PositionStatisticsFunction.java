/*
 * Contract for a position summary held as an opaque Object for each k-mer. KMerStatistic creates
 * it empty, adds each weighted occurrence position, normalizes it by the occurrence count and
 * merges the per-sequence summaries. PositionWrapperDiffSM scores it with the function's own
 * parameters, log prior and gradient.
 */
package projects.kmermotifs;

import de.jstacs.Storable;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;

public interface PositionStatisticsFunction extends Cloneable, Storable {
	
	public Object getEmptyStatistics();
	
	public void addToStatistics(Object stat, int offset, double weight) throws IllegalArgumentException;
	
	public void normalize(Object stat, double factor);
	
	public void addToStatistic(Object stat, Object toAdd) throws IllegalArgumentException;
	
	public double getLogScoreFor(Object stat, double n, int offset) throws IllegalArgumentException;
	
	public double getLogScoreAndPartialDerivationFor(Object stat, double n, int offset, IntList indices, DoubleList partialDer) throws IllegalArgumentException;
	
	public double getLogPriorTerm();
	
	public void addGradientOfLogPriorTerm( double[] grad, int start );
	
	public int getNumberOfParameters();
	
	public void setParameters(double[] params, int start);
	
	public double[] getCurrentParameterValues();
	
	public String toString( Object stat );
	
	public void initializeFunction( Object[] stats, double[] weights );
	
	public void initializeFunctionRandomly();
	
	public PositionStatisticsFunction clone() throws CloneNotSupportedException;
	
}
