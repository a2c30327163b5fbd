/*
 * Combines a sequence model with a position function into one differentiable model whose log score
 * is the sum of both parts. Parameters are laid out with the sequence model's first and the
 * position function's after them, and the parameter, gradient and derivative methods all keep that
 * order. Every scored sequence must carry a KMerEntrySequenceAnnotation, as built by
 * KMerStatistic, whose entry supplies the statistic and weight that the position function scores.
 * Both parts are cloned on construction and on cloning.
 */
package projects.kmermotifs;

import de.jstacs.data.DataSet;
import de.jstacs.data.sequences.Sequence;
import de.jstacs.io.NonParsableException;
import de.jstacs.sequenceScores.statisticalModels.differentiable.AbstractDifferentiableStatisticalModel;
import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModel;
import de.jstacs.utils.DoubleList;
import de.jstacs.utils.IntList;

import java.text.NumberFormat;

public class PositionWrapperDiffSM extends AbstractDifferentiableStatisticalModel {
	
	private DifferentiableStatisticalModel seqSM;
	
	private PositionStatisticsFunction posSF;
	
	public PositionWrapperDiffSM( DifferentiableStatisticalModel model,
			PositionStatisticsFunction pos ) throws CloneNotSupportedException{
		super(model.getAlphabetContainer(), model.getLength());
		this.seqSM = (DifferentiableStatisticalModel) model.clone();
		this.posSF = pos.clone();
	}
	
	@Override
	public PositionWrapperDiffSM clone() throws CloneNotSupportedException{
		PositionWrapperDiffSM clone = (PositionWrapperDiffSM) super.clone();
		clone.seqSM = (DifferentiableStatisticalModel) seqSM.clone(); 
		clone.posSF = this.posSF.clone();
		return clone;
	}
	
	public int getSizeOfEventSpaceForRandomVariablesOfParameter( int index ){
		// Indices past the sequence model's parameters belong to the position function and count
		// as one-valued event spaces.
		if( index < this.seqSM.getNumberOfParameters() ){
			return this.seqSM.getSizeOfEventSpaceForRandomVariablesOfParameter( index );
		}else{
			return 1;
		}
	}
	
	public double getLogNormalizationConstant(){
		return this.seqSM.getLogNormalizationConstant();
	}
	
	public double getLogPartialNormalizationConstant( int parameterIndex ) throws Exception{
		// Position parameters do not enter the normalization, so their partial constant is log 0.
		if( parameterIndex < this.seqSM.getNumberOfParameters() ){
			return this.seqSM.getLogPartialNormalizationConstant( parameterIndex );
		}else{
			return Double.NEGATIVE_INFINITY;
		}
	}
	
	public double getLogPriorTerm(){
		return this.seqSM.getLogPriorTerm() + this.posSF.getLogPriorTerm();
	}
	
	public void addGradientOfLogPriorTerm( double[] grad, int start ) throws Exception{
		this.seqSM.addGradientOfLogPriorTerm( grad, start );
		// Moves start past the sequence model's slots so the position gradient lands after them.
		start += this.seqSM.getNumberOfParameters();
		this.posSF.addGradientOfLogPriorTerm( grad, start );
	}
	
	public boolean isNormalized(){
		return false;
	}
	
	public double getESS(){
		return this.seqSM.getESS();
	}
	
	public void initializeFunction( int index, boolean all, DataSet[] trainingData, double[][] weights ) throws Exception{
		this.seqSM.initializeFunction( index, all, trainingData, weights );
		// Only the sequence model learns from the data; the position part starts random.
		this.posSF.initializeFunctionRandomly();
	}
	
	public void initializeFunctionRandomly( boolean all ) throws Exception{
		this.seqSM.initializeFunctionRandomly( all );
		this.posSF.initializeFunctionRandomly();
	}
	
	public double getLogScoreAndPartialDerivation( Sequence seq, int offset, IntList indices, DoubleList partialDer ){
		double score = this.seqSM.getLogScoreAndPartialDerivation( seq, offset, indices, partialDer );
		// The position function appends derivatives straight to partialDer but writes its indices
		// here. They are shifted by the sequence model's count to keep indices and partialDer
		// parallel. Example: with 12 sequence parameters, position index 0 becomes 12.
		IntList tempIndices = new IntList();
		KMerStatistic.KMerEntry en = ((KMerStatistic.KMerEntrySequenceAnnotation)seq.getSequenceAnnotationByType(KMerStatistic.KMerEntrySequenceAnnotation.KEY,0)).getEntry();
		// Offset 0 is passed, so the position term depends only on the entry and not on the read
		// position.
		score += this.posSF.getLogScoreAndPartialDerivationFor( en.getStatistic(), en.getN(), 0, tempIndices, partialDer );
		int off = this.seqSM.getNumberOfParameters();
		for( int i = 0; i < tempIndices.length(); i++ ){
			indices.add( tempIndices.get(i) + off );
		}
		
		return score;
	}
	
	public int getNumberOfParameters(){
		return this.seqSM.getNumberOfParameters() + this.posSF.getNumberOfParameters();
	}
	
	public double[] getCurrentParameterValues() throws Exception{
		double[] pars = new double[this.getNumberOfParameters()];
		
		System.arraycopy( this.seqSM.getCurrentParameterValues(), 0, pars, 0, this.seqSM.getNumberOfParameters() );
		System.arraycopy( this.posSF.getCurrentParameterValues(), 0, pars, this.seqSM.getNumberOfParameters(), this.posSF.getNumberOfParameters() );
		
		return pars;
	}
	
	public void setParameters( double[] params, int start ){
		this.seqSM.setParameters( params, start );
		// Same offset as in getCurrentParameterValues, keeping the shared parameter layout.
		this.posSF.setParameters( params, start + this.seqSM.getNumberOfParameters() );
	}
	
	public String getInstanceName(){
		return "PositionWrapper";
	}
	
	public double getLogScoreFor(Sequence seq, int start){
		KMerStatistic.KMerEntry en = ((KMerStatistic.KMerEntrySequenceAnnotation)seq.getSequenceAnnotationByType(KMerStatistic.KMerEntrySequenceAnnotation.KEY,0)).getEntry();
		return this.seqSM.getLogScoreFor( seq, start ) + this.posSF.getLogScoreFor( en.getStatistic(), en.getN(), 0 );
	}
	
	public boolean isInitialized(){
		return this.seqSM.isInitialized();
	}
	
	public StringBuffer toXML() {
		return null;
	}
	
	protected void fromXML(StringBuffer xml) throws NonParsableException {
		
	}
	
	@Override
	public String toString(NumberFormat format) {
		throw new UnsupportedOperationException();
	}
	
}
