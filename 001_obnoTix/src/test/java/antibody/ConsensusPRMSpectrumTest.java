/*
 * Checks ConsensusPRMSpectrum.MergePRMs on two small scaled PRM spectra whose peaks carry scores
 * and spectrum lists: one pair lines up within 0.5 Da and merges, the other has no common peak and
 * gives null.
 */
package antibody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

public class ConsensusPRMSpectrumTest {

	/**
	 * Wraps each argument in its own one-element ArrayList, so every peak gets one spectrum list.
	 */
	private static Object[] Lists(Object... Spectra) {
		Object[] Ret = new Object[Spectra.length];
		for (int i = 0; i < Spectra.length; i++) {
			ArrayList List = new ArrayList();
			List.add(Spectra[i]);
			Ret[i] = List;
		}
		return Ret;
	}

	@Test
	public void matchedPeaksAreAveragedAndTheMergeStartsAtZero() {
		// A at -57021 (a G before the seed) and 0; B, the seed, at 300 (within 0.5 Da of 0) and 71337
		ConsensusPRMSpectrum Merged = ConsensusPRMSpectrum.MergePRMs(new int[] {-57021, 0}, new double[] {1, 4}, Lists("a", "b"), Lists("a", "b"),
				new int[] {300, 71337}, new double[] {2, 2}, Lists("c", "d"), Lists("c", "d"), 0.5);
		// The -57021 peak becomes 0, shifting all by 57021: 0 and 300 meet at 150, so 57171, and
		// 71337 gives 128358.
		assertArrayEquals(new int[] {0, 57171, 128358}, Merged.ScaledPeaks);
		assertArrayEquals(new double[] {1, 4, 2}, Merged.PeakScores, 1e-9);
		assertEquals(2, ((ArrayList)Merged.GetSupportingSpectra(new int[] {57171})[0]).size());
		assertEquals(0, ((ArrayList)Merged.GetOverlappingSpectra(new int[] {1})[0]).size());
	}

	@Test
	public void piecesWithNoCommonPeakDoNotMerge() {
		assertNull(ConsensusPRMSpectrum.MergePRMs(new int[] {0, 57021}, new double[] {1, 1}, Lists("a", "b"), Lists("a", "b"),
				new int[] {200000}, new double[] {1}, Lists("c"), Lists("c"), 0.5));
	}
}
