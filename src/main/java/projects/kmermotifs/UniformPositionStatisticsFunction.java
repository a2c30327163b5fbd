/*
 * Position function that ignores positions. Its statistic is an empty array, every update is a
 * no-op, and it scores zero with zero prior and no parameters, so wrapping a model with it leaves
 * that model's score and parameters unchanged.
 */
package projects.kmermotifs;

import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;

public class UniformPositionStatisticsFunction implements PositionStatisticsFunction {
	
	@Override
	public UniformPositionStatisticsFunction clone() throws CloneNotSupportedException{
		// A shallow clone is enough because the class has no fields.
		return (UniformPositionStatisticsFunction) super.clone();
	}
	
	public UniformPositionStatisticsFunction(){
		
	}
	
	public Object getEmptyStatistics() {
		// A non-null object, so a KMerEntry always holds a statistic.
		return new double[0];
	}
	
	public void addToStatistics(Object stat, int offset, double weight) throws IllegalArgumentException {
		
	}
	
	public void normalize(Object stat, double factor){
		
	}
	
	public void addToStatistic( Object stat, Object toAdd) throws IllegalArgumentException{
		
	}
	
	public double getLogScoreFor(Object stat, double n, int offset) throws IllegalArgumentException {
		// A log score of 0 adds nothing to the wrapped model's score.
		return 0;
	}
	
	public double getLogScoreAndPartialDerivationFor(Object stat, double n, int offset, IntList indices, DoubleList partialDer) throws IllegalArgumentException {
		// Appends nothing, so the wrapper adds no position indices or derivatives.
		return 0;
	}
	
	public double getLogPriorTerm(){
		return 0;
	}
	
	public void addGradientOfLogPriorTerm( double[] grad, int start ){
		
	}
	
	public int getNumberOfParameters(){
		return 0;
	}
	
	public void setParameters(double[] params, int start){
		
	}
	
	public double[] getCurrentParameterValues(){
		return new double[0];
	}
	
	public String toString( Object stat ){
		return "Uniform";
	}
	
	public void initializeFunction( Object[] stats, double[] weights ){
		
	}
	
	public void initializeFunctionRandomly(){
		
	}
	
	@Override
	public StringBuffer toXML() {
		return null;
	}
	
	@Override
	public String toString(){
		return "Unif()";
	}
	
}
