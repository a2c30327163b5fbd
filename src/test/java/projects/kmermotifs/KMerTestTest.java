/*
 * Runs KMerTest's main on the data files with standard output captured. It then checks the printed
 * classifier: a Deconvolved model with 46 parameters for class 0, a parameter-free uniform model
 * for class 1, a numeric objective and no NaN or infinite values.
 */
package projects.kmermotifs;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class KMerTestTest {

	@Test
	public void mainTrainsAndPrintsTheClassifier() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			KMerTest.main(new String[] { "data/sp1.txt", "data/background.fa" });
		} finally {
			System.setOut(stdout);
		}
		String printed = out.toString();
		// The motif model has 10 rows of 4 weights, 2 strand potentials and 4 flank weights.
		Matcher motif = Pattern.compile("class 0: Deconvolved \\[(.*)\\]").matcher(printed);
		assertTrue(printed, motif.find());
		assertEquals(printed, 46, motif.group(1).split(", ").length);
		assertTrue(printed, printed.contains("class 1: UniformHomogeneous []"));
		assertTrue(printed, Pattern.compile("objective: -?\\d").matcher(printed).find());
		assertFalse(printed, printed.contains("NaN") || printed.contains("Infinity"));
	}
}
