/*
 * Checks that GetBestScoreCutOff keeps alignments scoring at least the cut-off, best first, capped
 * at the given count. With cut-off 5.0 and cap 2, the scores 3, 9, 5 and 7 give 9 then 7; 5
 * qualifies but falls to the cap. A 10.0 cut-off leaves an empty array.
 */
package antibody;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MSAlignmentTypeTest {

	@Test
	public void keepsTheBestScoresAtOrAboveTheCutOffUpToTheMaximum() {
		MSAlignmentType[] All = {new MSAlignmentType(null, 0, 3.0, 5), new MSAlignmentType(null, 0, 9.0, 5),
				new MSAlignmentType(null, 0, 5.0, 5), new MSAlignmentType(null, 0, 7.0, 5)};
		MSAlignmentType[] Best = MSAlignmentType.GetBestScoreCutOff(5.0, All, 2);
		assertEquals(2, Best.length);
		assertEquals(9.0, Best[0].Score, 0);
		assertEquals(7.0, Best[1].Score, 0);
		assertEquals(0, MSAlignmentType.GetBestScoreCutOff(10.0, All, 2).length);
	}
}
