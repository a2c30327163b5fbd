/*
 * Command-line driver that trains a two-class GenDisMix classifier on foreground DNA from args[0],
 * against a background read from args[1] and cut to the foreground's element length. The
 * foreground class is a deconvolved model that joins a strand-aware deconvolvable PWM with a
 * homogeneous flanking model. The background class is a uniform homogeneous model, and the trained
 * classifier is printed.
 */
package projects.kmermotifs;

import de.jstacs.classifiers.differentiableSequenceScoreBased.OptimizableFunction;
import de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix.GenDisMixClassifier;
import de.jstacs.classifiers.differentiableSequenceScoreBased.gendismix.GenDisMixClassifierParameterSet;
import de.jstacs.classifiers.differentiableSequenceScoreBased.logPrior.CompositeLogPrior;
import de.jstacs.data.DNADataSet;
import de.jstacs.data.DataSet;
import de.jstacs.sequenceScores.statisticalModels.differentiable.DifferentiableStatisticalModel;
import de.jstacs.sequenceScores.statisticalModels.differentiable.homogeneous.HomogeneousDiffSM;
import de.jstacs.sequenceScores.statisticalModels.differentiable.homogeneous.HomogeneousMMDiffSM;
import de.jstacs.sequenceScores.statisticalModels.differentiable.homogeneous.UniformHomogeneousDiffSM;
import de.jstacs.sequenceScores.statisticalModels.differentiable.mixture.StrandDiffSM;

import java.util.Arrays;

public class KMerTest {

	public static void main(String[] args) throws Exception {
		DNADataSet data = new DNADataSet(args[0], '#');
		DataSet bg = new DataSet(new DNADataSet(args[1]), data
				.getElementLength());
		
		// One weight of 1 per sequence and all-zero offsets, the form KMerStatistic's constructor
		// takes.
		double[][] weights = new double[data.getNumberOfElements()][1];
		for (int i = 0; i < weights.length; i++) {
			weights[i][0] = 1;
		}
		int[] offsets = new int[data.getNumberOfElements()];

		double[][] weightsBg = new double[bg.getNumberOfElements()][1];
		for (int i = 0; i < weightsBg.length; i++) {
			weightsBg[i][0] = 1;
		}
		// Per-position equivalent sample sizes for the PWM, all set to 1600.
		double[] esss = new double[data.getElementLength()];
		Arrays.fill(esss, 1600.0);
		System.out.println(Arrays.toString(esss));
		HomogeneousDiffSM flanking = new HomogeneousMMDiffSM(
				data.getAlphabetContainer(), 0, 400.0, data.getElementLength());
		DifferentiableStatisticalModel dsm = new DeconvolvablePWMDiffSM(
				data.getAlphabetContainer(), data.getElementLength(), esss, 1600.0);
		dsm = new DeconvolvableStrandDiffSM((DeconvolvableDiffSM) dsm, .5, 1,
				true, StrandDiffSM.InitMethod.INIT_BOTH_STRANDS);
		DifferentiableStatisticalModel dsm3 = new DeconvolvedDiffSM(
				new DeconvolvableDiffSM[] { (DeconvolvableDiffSM) dsm },
				flanking, 2000.0, data
						.getElementLength(), 0, 0, false);
		UniformHomogeneousDiffSM bgSm = new UniformHomogeneousDiffSM(data
				.getAlphabetContainer(), 20.0);
		GenDisMixClassifierParameterSet params = new GenDisMixClassifierParameterSet(
				data.getAlphabetContainer(), data.getElementLength(),
				(byte) 20, 1e-12, 1e-15, 1e-4, false,
				OptimizableFunction.KindOfParameter.LAST, true, 2);
		GenDisMixClassifier cl = new GenDisMixClassifier(params,
				new CompositeLogPrior(), 0, 0, 1, new DifferentiableStatisticalModel[] { dsm3, bgSm });
		cl.train(data, bg);
		
		System.out.println(cl);
		
	}
	
	/**
	 * Returns an array one longer than mixpars: its last two values move to the front, index 2
	 * stays 0, and the rest follow from index 3. Example: length 5 gives pars[0]=m[3],
	 * pars[1]=m[4], pars[2]=0, pars[3..5]=m[0..2].
	 */
	private static double[] map(double[] mixpars){
		double[] pars = new double[mixpars.length+1];
		pars[0] = mixpars[mixpars.length-2];
		pars[1] = mixpars[mixpars.length-1];
		for(int i=3;i<pars.length;i++){
			pars[i] = mixpars[i-3];
		}
		return pars;
	}
	

}
