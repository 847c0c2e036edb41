package antibody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AntibodyUtilsTest {

	@Test
	public void scaledPRMsOfAPeptideRunFromZeroToItsResidueMass() {
		// G 57.02146, A 71.03711, a gap of 186.08 written in brackets, I and L alike
		assertArrayEquals(new int[] {0, 57021, 128058, 314138, 427222, 540306},
				AntibodyUtils.GetSeqPRMScaled("GA[186.08]IL"));
		assertEquals(540306, AntibodyUtils.GetSeqMassScaled("GA[186.08]IL"));
	}

	@Test
	public void bestSequenceAlignmentCountsMatchesInsideTheAlignedRegion() {
		// CDE?FGH is shared with one mismatch; the flanks differ
		int[] aln = AntibodyUtils.getBestSeqAlignment("WWACDEKFGHYY", "PPACDEQFGHMM");
		// 7 of the 8 residues from index 2 up to 10 (end exclusive) match in both strings. The
		// pair at index 6, K against Q, is the mismatch.
		assertArrayEquals(new int[] {7, 2, 10, 2, 10}, aln);
		// With no match at all, every field is 0.
		assertArrayEquals(new int[] {0, 0, 0, 0, 0}, AntibodyUtils.getBestSeqAlignment("AAAA", "WWWW"));
	}

	@Test
	public void massAlignmentStepsOverTwoResiduesOfEqualMass() {
		// GG (114.042) in the seed weighs the same as N (114.043) in the template
		Object[] aln = AntibodyUtils.GetLongestAlignmentDetailedSeqs("CGGD", "KCNDK", 0.5, 2, 2);
		int[][] prevCell = (int[][]) aln[0];
		int[][] scores = (int[][]) aln[1];
		assertEquals(5, scores.length);
		assertEquals(6, scores[0].length);
		// seed PRMs 0,C,CGG,CGGD (rows 0,1,3,4) against template PRMs K,KC,KCN,KCND (columns
		// 1 to 4): 4 shared PRMs, the step from row 1 to row 3 taking both Gs
		assertEquals(4, scores[4][4]);
		// A cell is coded as row * 6 + column, 6 being the number of columns. -1 marks a cell with
		// no predecessor.
		assertEquals(3 * 6 + 3, prevCell[4][4]);
		assertEquals(1 * 6 + 2, prevCell[3][3]);
		assertEquals(0 * 6 + 1, prevCell[1][2]);
		assertEquals(-1, prevCell[0][1]);
	}

	@Test
	public void closestDoubleAAIsAPairWithinToleranceElseTheMassStays() {
		// G + W = 57.021 + 186.079 = 243.100. For 50.0 no pair lies within 0.5 Da, so the mass is
		// kept in brackets.
		assertEquals("GW", AntibodyUtils.FindClosestDoubleAAScaledSeqs(243100, 0.5));
		assertEquals("[50.0]", AntibodyUtils.FindClosestDoubleAAScaledSeqs(50000, 0.5));
	}
}
