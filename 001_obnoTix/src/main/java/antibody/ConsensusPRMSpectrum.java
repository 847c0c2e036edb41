package antibody;

import java.util.ArrayList;

/**
 * A consensus of aligned PRM spectra: its peaks (scaled, increasing), their scores, and for each
 * peak the spectra that support it (have a PRM there) and the spectra that overlap it (span
 * its mass). Each entry of SupportingSpectra and OverlappingSpectra is an ArrayList of
 * SpectrumNode.
 */
public class ConsensusPRMSpectrum
{
	/**
	 * All four arrays have one entry per peak, in the same order.
	 */
	public int[] ScaledPeaks;
	public double[] PeakScores;
	public Object[] OverlappingSpectra;
	public Object[] SupportingSpectra;

	public ConsensusPRMSpectrum(int[] ScaledPeaks, double[] PeakScores, Object[] OverlappingSpectra, Object[] SupportingSpectra)
	{
		this.ScaledPeaks = ScaledPeaks;
		this.PeakScores = PeakScores;
		this.OverlappingSpectra = OverlappingSpectra;
		this.SupportingSpectra = SupportingSpectra;
	}

	/**
	 * Merges a left piece A and a right piece B that lie in the same coordinates, such as a seed
	 * and the consensus of its extension. A peak of one within Tolerance Daltons of a peak of
	 * the other becomes one peak at their mean mass, with the higher score and the union of their
	 * spectra; every other peak of either is kept. The result is moved so its first peak is at 0.
	 * Null when no peak of A matches a peak of B, or either has no peaks: the pieces do not
	 * overlap.
	 */
	public static ConsensusPRMSpectrum MergePRMs(int[] PRMsA, double[] ScoresA, Object[] OverlapA, Object[] SupportA,
												 int[] PRMsB, double[] ScoresB, Object[] OverlapB, Object[] SupportB,
												 double Tolerance)
	{
		ArrayList Peaks = new ArrayList();
		ArrayList Scores = new ArrayList();
		ArrayList Overlaps = new ArrayList();
		ArrayList Supports = new ArrayList();
		int Matched = 0;

		int i = 0;
		int j = 0;
		while (i < PRMsA.length || j < PRMsB.length)
		{
			// A two-pointer walk, so both PRM arrays must be increasing. The match test comes
			// first, so equivalent peaks merge whichever one is lower.
			if (i < PRMsA.length && j < PRMsB.length && AntibodyUtils.EquivalentScaled(PRMsA[i], PRMsB[j], Tolerance))
			{
				Matched++;
				// Integer division truncates, so 1000 and 1003 give 1001.
				Peaks.add(Integer.valueOf((PRMsA[i]+PRMsB[j])/2));
				Scores.add(Double.valueOf(Math.max(ScoresA[i], ScoresB[j])));
				Overlaps.add(Union(OverlapA[i], OverlapB[j]));
				Supports.add(Union(SupportA[i], SupportB[j]));
				i++;
				j++;
			}
			else if (j >= PRMsB.length || (i < PRMsA.length && PRMsA[i] < PRMsB[j]))
			{
				Peaks.add(Integer.valueOf(PRMsA[i]));
				Scores.add(Double.valueOf(ScoresA[i]));
				// Union with null copies the list, so the result never shares lists with A or B.
				Overlaps.add(Union(OverlapA[i], null));
				Supports.add(Union(SupportA[i], null));
				i++;
			}
			else
			{
				Peaks.add(Integer.valueOf(PRMsB[j]));
				Scores.add(Double.valueOf(ScoresB[j]));
				Overlaps.add(Union(OverlapB[j], null));
				Supports.add(Union(SupportB[j], null));
				j++;
			}
		}

		// With no shared peak the two pieces cannot be put in one frame.
		if (Matched == 0)
			return null;

		int[] Merged = new int[Peaks.size()];
		double[] MergedScores = new double[Peaks.size()];
		for (int k=0; k<Merged.length; k++)
		{
			// Subtracting the first peak puts it at 0 and keeps the order.
			Merged[k] = ((Integer)Peaks.get(k)).intValue() - ((Integer)Peaks.get(0)).intValue();
			MergedScores[k] = ((Double)Scores.get(k)).doubleValue();
		}
		return new ConsensusPRMSpectrum(Merged, MergedScores, Overlaps.toArray(), Supports.toArray());
	}

	/**
	 * A new list of the spectra of both lists (each an ArrayList or null), each spectrum once.
	 */
	private static ArrayList Union(Object A, Object B)
	{
		ArrayList Ret = new ArrayList();
		Object[] Lists = {A, B};
		for (int k=0; k<Lists.length; k++)
		{
			if (Lists[k] == null)
				continue;
			ArrayList List = (ArrayList)Lists[k];
			for (int m=0; m<List.size(); m++)
			{
				if (!Ret.contains(List.get(m)))
					Ret.add(List.get(m));
			}
		}
		return Ret;
	}

	/**
	 * For each of PRMs, the overlapping spectra of this consensus' peak at that exact mass, or an
	 * empty list when there is none.
	 */
	public Object[] GetOverlappingSpectra(int[] PRMs)
	{
		return GetSpectraAt(PRMs, OverlappingSpectra);
	}

	/**
	 * For each of PRMs, the supporting spectra of this consensus' peak at that exact mass, or an
	 * empty list when there is none.
	 */
	public Object[] GetSupportingSpectra(int[] PRMs)
	{
		return GetSpectraAt(PRMs, SupportingSpectra);
	}

	private Object[] GetSpectraAt(int[] PRMs, Object[] Lists)
	{
		Object[] Ret = new Object[PRMs.length];
		for (int i=0; i<PRMs.length; i++)
		{
			Ret[i] = new ArrayList();
			for (int k=0; k<ScaledPeaks.length; k++)
			{
				// Exact scaled mass, with no tolerance, so PRMs must be taken from ScaledPeaks.
				if (ScaledPeaks[k] == PRMs[i])
				{
					// A copy, so changing the returned list leaves this consensus as it is.
					Ret[i] = Union(Lists[k], null);
					break;
				}
			}
		}
		return Ret;
	}
}
