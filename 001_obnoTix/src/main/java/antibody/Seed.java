package antibody;

import java.util.ArrayList;

/**
 * A stretch of sequence anchored on a template by DB search results, which Valens then extends
 * left and right with aligned spectra. The seed is held as PRMs (scaled, the first at 0) with
 * scores, and for each PRM the spectra that support it (have a PRM there) and that overlap it
 * (span its mass); SeedSequence is read from the PRMs. Seeds of a template are kept in order of
 * position, linked by NextSeed.
 */
public class Seed
{
	/**
	 * The template sequence the DB search results covered.
	 */
	public String AnchoredSeedSequence;

	/**
	 * The current sequence, AnchoredSeedSequence at first; DeNovo.Reconstruct of the PRMs after
	 * an extension or a merge, so it may hold "[mass]" for two residues.
	 */
	public String SeedSequence;

	public Seed NextSeed = null;

	/**
	 * The DB-identified spectra whose peptides made the anchor.
	 */
	public ArrayList<SpectrumNode> SupportingSpectra;

	/**
	 * Per PRM, an ArrayList of the SpectrumNodes that overlap / support it.
	 */
	public Object[] PeakOverlapping;
	public Object[] PeakSupporting;

	/**
	 * Set when the seed reaches past the end of its template: when it took in the first seed of
	 * a later template of its path, or when SetSeedPRMs finds it so.
	 */
	public boolean hasMergedAcrossTemplates = false;

	private Template Owner;
	private int[] SeedPRMs;
	private double[] SeedPRMScores;

	/**
	 * A seed on template Owner. Spans[k] is the residue range [start, end) that Spectra[k]'s
	 * peptide covers in AnchoredSequence. PRM i is supported, and overlapped, by each spectrum
	 * whose range includes it (start &lt;= i &lt;= end), and scores AntibodyUtils.MIN_PEAK_GROUP_SCORE
	 * for each.
	 */
	public Seed(Template Owner, String AnchoredSequence, ArrayList<SpectrumNode> Spectra, int[][] Spans)
	{
		this.Owner = Owner;
		this.AnchoredSeedSequence = AnchoredSequence;
		this.SeedSequence = AnchoredSequence;
		this.SupportingSpectra = Spectra;
		this.SeedPRMs = AntibodyUtils.GetSeqPRMScaled(AnchoredSequence);
		this.SeedPRMScores = new double[SeedPRMs.length];
		this.PeakOverlapping = new Object[SeedPRMs.length];
		this.PeakSupporting = new Object[SeedPRMs.length];
		for (int i=0; i<SeedPRMs.length; i++)
		{
			ArrayList Overlap = new ArrayList();
			ArrayList Support = new ArrayList();
			for (int k=0; k<Spectra.size(); k++)
			{
				// The range is inclusive at its end: a peptide over residues [2, 5) has cut points
				// at 2 and 5, so it covers PRMs 2 to 5.
				if (Spans[k][0] <= i && i <= Spans[k][1])
				{
					Overlap.add(Spectra.get(k));
					// Overlap and Support start with the same spectra; they can differ only after
					// SetSeedPRMs.
					Support.add(Spectra.get(k));
				}
			}
			PeakOverlapping[i] = Overlap;
			PeakSupporting[i] = Support;
			// For example, 3 covering spectra give a score of 3*MIN_PEAK_GROUP_SCORE.
			SeedPRMScores[i] = Support.size()*AntibodyUtils.MIN_PEAK_GROUP_SCORE;
		}
	}

	public String GetSeedSequence()
	{
		return SeedSequence;
	}

	public int[] GetSeedPRMs()
	{
		return SeedPRMs;
	}

	public double[] GetSeedPRMScores()
	{
		return SeedPRMScores;
	}

	/**
	 * Replaces the seed's PRMs, moved so the first is at 0, with their scores and spectra, and
	 * reads SeedSequence from them. Sets hasMergedAcrossTemplates when the seed, placed on its
	 * template (FindOverlap), ends more than Tolerance past the template's end.
	 */
	public void SetSeedPRMs(int[] PRMs, double[] Scores, Object[] Overlapping, Object[] Supporting, double Tolerance)
	{
		SeedPRMs = new int[PRMs.length];
		for (int i=0; i<PRMs.length; i++)
			SeedPRMs[i] = PRMs[i]-PRMs[0];
		// The arrays are kept as passed, not copied, so the caller must not change them
		// afterwards.
		SeedPRMScores = Scores;
		PeakOverlapping = Overlapping;
		PeakSupporting = Supporting;
		SeedSequence = DeNovo.Reconstruct(SeedPRMs, SeedPRMScores, Tolerance);
		// This seed covers the whole template sequence and has no spectra. It exists only so that
		// FindOverlap can place this seed on the template.
		Seed Whole = new Seed(Owner, Owner.Sequence, new ArrayList<SpectrumNode>(), new int[0][]);
		int Shift = FindOverlap(Whole, this, Tolerance);
		// The flag is combined with |=, so once set it stays set. When the seed cannot be placed,
		// the flag keeps its old value. Tolerance*1000 converts Daltons to scaled units.
		hasMergedAcrossTemplates |= Shift != Integer.MIN_VALUE && Shift+SeedPRMs[SeedPRMs.length-1] > Whole.SeedPRMs[Whole.SeedPRMs.length-1]+Tolerance*1000.0;
	}

	/**
	 * The seed after this one on the path: NextSeed, or else the first seed of the next
	 * template after this seed's template, in the path of Paths that holds it, that has seeds.
	 * Null at the end of the path.
	 */
	public Seed GetNextSeed(Template[] Paths)
	{
		if (NextSeed != null)
			return NextSeed;
		for (int p=0; p<Paths.length; p++)
		{
			for (Template T = Paths[p]; T != null; T = T.NextInList)
			{
				// Only the first path that holds Owner is searched; templates of other paths are
				// never returned.
				if (T != Owner)
					continue;
				for (Template U = T.NextInList; U != null; U = U.NextInList)
				{
					if (U.Anchors != null)
						return U.Anchors;
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Where Right's PRMs start in Left's, as a scaled shift, when Right begins inside Left and
	 * their PRMs agree over the overlap: at least AntibodyUtils.MIN_OVERLAPPING_PEAKS of Right's
	 * PRMs, and at least 80% of those that lie within Left's span, match one of Left's within
	 * Tolerance Daltons. The shift matching the most PRMs wins, the smallest on a tie.
	 * Integer.MIN_VALUE when there is no such shift.
	 */
	private static int FindOverlap(Seed Left, Seed Right, double Tolerance)
	{
		int[] L = Left.SeedPRMs;
		int[] R = Right.SeedPRMs;
		int BestShift = Integer.MIN_VALUE;
		int BestMatched = 0;
		for (int i=0; i<L.length; i++)
		{
			// Every candidate puts Right's first PRM on one of Left's PRMs, so Right must begin at
			// a PRM of Left.
			int Shift = L[i]-R[0];
			int Matched = 0;
			int InSpan = 0;
			// Right's PRMs beyond Left's last PRM plus tolerance end the count and are not part of
			// InSpan. For example, with 10 PRMs in span, 8 matches pass the 80% test.
			for (int j=0; j<R.length && R[j]+Shift <= L[L.length-1]+Tolerance*1000.0; j++)
			{
				InSpan++;
				for (int k=0; k<L.length; k++)
				{
					if (AntibodyUtils.EquivalentScaled(L[k], R[j]+Shift, Tolerance))
					{
						Matched++;
						break;
					}
				}
			}
			// The comparison is strict, so on a tie the shift found first is kept.
			if (Matched >= AntibodyUtils.MIN_OVERLAPPING_PEAKS && Matched >= 0.8*InSpan && Matched > BestMatched)
			{
				BestMatched = Matched;
				BestShift = Shift;
			}
		}
		return BestShift;
	}

	/**
	 * True when the next seed on the path (GetNextSeed) begins inside this one and agrees with it.
	 */
	public boolean HasSequenceOverlapWithNext(Template[] Paths, double Tolerance)
	{
		Seed Next = GetNextSeed(Paths);
		return Next != null && FindOverlap(this, Next, Tolerance) != Integer.MIN_VALUE;
	}

	/**
	 * True when this seed begins inside the seed before it on the path and agrees with it.
	 */
	public boolean HasSequenceOverlapWithPrev(Template[] Paths, double Tolerance)
	{
		for (int p=0; p<Paths.length; p++)
		{
			for (Template T = Paths[p]; T != null; T = T.NextInList)
			{
				for (Seed S = T.Anchors; S != null; S = S.NextSeed)
				{
					// S != this stops the seed from being taken as its own predecessor. The first
					// predecessor found decides the result.
					if (S != this && S.GetNextSeed(Paths) == this)
						return FindOverlap(S, this, Tolerance) != Integer.MIN_VALUE;
				}
			}
		}
		return false;
	}

	/**
	 * Takes the next seed on the path into this one when they overlap (see
	 * HasSequenceOverlapWithNext): the PRMs are merged (ConsensusPRMSpectrum.MergePRMs), the
	 * best chain of them (DeNovo) becomes this seed, and the next seed leaves its list. If it
	 * was on a later template, hasMergedAcrossTemplates is set.
	 * @return false, and nothing changes, when they do not overlap
	 */
	public boolean MergeSequenceWithNext(Template[] Paths, double Tolerance)
	{
		Seed Next = GetNextSeed(Paths);
		if (Next == null)
			return false;
		int Shift = FindOverlap(this, Next, Tolerance);
		if (Shift == Integer.MIN_VALUE)
			return false;

		// Next's PRMs are moved into this seed's coordinates before the merge.
		int[] Shifted = new int[Next.SeedPRMs.length];
		for (int i=0; i<Shifted.length; i++)
			Shifted[i] = Next.SeedPRMs[i]+Shift;
		ConsensusPRMSpectrum Merged = ConsensusPRMSpectrum.MergePRMs(SeedPRMs, SeedPRMScores, PeakOverlapping, PeakSupporting,
																	 Shifted, Next.SeedPRMScores, Next.PeakOverlapping, Next.PeakSupporting,
																	 Tolerance);
		// Nothing has been changed yet, so returning here leaves both seeds intact.
		if (Merged == null)
			return false;

		double[][] Used = DeNovo.ReconstructPRMsAndScores(Merged.ScaledPeaks, Merged.PeakScores, Tolerance);
		int[] PRMs = new int[Used.length];
		double[] Scores = new double[Used.length];
		for (int i=0; i<Used.length; i++)
		{
			PRMs[i] = (int)Used[i][0];
			Scores[i] = Used[i][1];
		}
		// From here on this seed is changed. The overlapping and supporting spectra are taken for
		// the PRMs that DeNovo kept.
		SetSeedPRMs(PRMs, Scores, Merged.GetOverlappingSpectra(PRMs), Merged.GetSupportingSpectra(PRMs), Tolerance);

		for (int k=0; k<Next.SupportingSpectra.size(); k++)
		{
			// contains stops a spectrum shared by both seeds from being listed twice.
			if (!SupportingSpectra.contains(Next.SupportingSpectra.get(k)))
				SupportingSpectra.add(Next.SupportingSpectra.get(k));
		}

		// When Next is on the same template, it is cut out of the chain. Otherwise Next was a
		// later template's first anchor (GetNextSeed), so it is dropped from that template's
		// Anchors.
		if (NextSeed == Next)
		{
			NextSeed = Next.NextSeed;
		}
		else
		{
			Next.Owner.Anchors = Next.NextSeed;
			hasMergedAcrossTemplates = true;
		}
		return true;
	}

	/**
	 * Per PRM, the number of spectra that support it. Tolerance is not needed: the counts come
	 * from the spectra kept with each PRM.
	 */
	public int[] GetSiteSupport(double Tolerance)
	{
		return ListSizes(PeakSupporting);
	}

	/**
	 * Per PRM, the number of spectra that overlap it.
	 */
	public int[] GetSiteOverlap(double Tolerance)
	{
		return ListSizes(PeakOverlapping);
	}

	private static int[] ListSizes(Object[] Lists)
	{
		int[] Ret = new int[Lists.length];
		for (int i=0; i<Lists.length; i++)
			Ret[i] = ((ArrayList)Lists[i]).size();
		return Ret;
	}

	public void DebugPrint()
	{
		System.out.println("Seed on "+Owner.TemplateName+": "+AnchoredSeedSequence+" -> "+SeedSequence+
			" ("+SupportingSpectra.size()+" DB spectra)");
		String PRMs = "";
		for (int i=0; i<SeedPRMs.length; i++)
			PRMs += " "+SeedPRMs[i]+"("+SeedPRMScores[i]+","+((ArrayList)PeakSupporting[i]).size()+"/"+((ArrayList)PeakOverlapping[i]).size()+")";
		System.out.println("  PRMs:"+PRMs);
	}
}
