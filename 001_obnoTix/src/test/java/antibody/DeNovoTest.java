/*
 * Tests DeNovo.Reconstruct and ReconstructPRMsAndScores on scaled PRM lists: a gap covering two
 * residues, a negative score inside a chain, and peaks no residue step apart.
 */
package antibody;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeNovoTest {

	@Test
	public void aMissingPRMGivesTheTwoResiduesAsAMassAndNoiseIsLeftOut() {
		// PRMs of GASPEW without the one after S (215.090), with a weak noise peak at 100
		int[] PRMs = {0, 57021, 100000, 128058, 312142, 441184, 627263};
		double[] Scores = {2, 2, 0.5, 2, 2, 2, 2};
		assertEquals("GA[184.084]EW", DeNovo.Reconstruct(PRMs, Scores, 0.5));
		// Six of the seven PRMs remain, the 100000 noise peak left out.
		assertEquals(6, DeNovo.ReconstructPRMsAndScores(PRMs, Scores, 0.5).length);
	}

	@Test
	public void aChainKeepsAPRMWithANegativeScore() {
		assertEquals("G", DeNovo.Reconstruct(new int[] {0, 57021}, new double[] {-1, 2}, 0.5));
	}

	@Test
	public void prmsNoStepApartGiveNoSequence() {
		assertEquals("", DeNovo.Reconstruct(new int[] {0, 20000, 500000}, new double[] {1, 1, 1}, 0.5));
		// A lone PRM at 0 makes no step, so no PRMs come back.
		assertEquals(0, DeNovo.ReconstructPRMsAndScores(new int[] {0}, new double[] {1}, 0.5).length);
	}
}
