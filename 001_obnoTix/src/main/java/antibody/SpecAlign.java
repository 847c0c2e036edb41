package antibody;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import zalmeFen.TrieDB;

/**
 * Aligns spectra to one end of a seed: a spectrum aligns when, moved by some mass, at least
 * AntibodyUtils.MIN_OVERLAPPING_PEAKS of the seed's PRMs fall on its PRMs and it reaches past
 * that end of the seed by at least one residue. Its PRMs past the end are then evidence for
 * the residues that extend the seed.
 */
public class SpecAlign
{
	private Seed SeedSequence;
	private SpectrumNode[] Spectra;
	private boolean Debug;

	/**
	 * @param Debug print each alignment found
	 * @param Database the template database, not kept: the alignment uses only PRMs
	 */
	public SpecAlign(Seed SeedSequence, SpectrumNode[] Spectra, boolean Debug, TrieDB Database)
	{
		this.SeedSequence = SeedSequence;
		this.Spectra = Spectra;
		this.Debug = Debug;
	}

	/**
	 * The best alignment of each spectrum that reaches past the seed's right end (see
	 * AlignSpectrum). Paths, the chosen templates, is not needed: alignment uses the seed's PRMs.
	 */
	public MSAlignmentType[] RunAlignmentRight(Template[] Paths, double Tolerance)
	{
		// Right-side alignments get no Log, so they are printed only when Debug is set.
		return RunAlignment(true, null, Tolerance);
	}

	/**
	 * As RunAlignmentRight, for spectra that reach past the seed's left end. When Log is not
	 * null each alignment's toStringDebug is written to it, one per line.
	 */
	public MSAlignmentType[] RunAlignmentLeft(FileWriter Log, Template[] Paths, double Tolerance)
	{
		return RunAlignment(false, Log, Tolerance);
	}

	private MSAlignmentType[] RunAlignment(boolean Right, FileWriter Log, double Tolerance)
	{
		ArrayList Ret = new ArrayList();
		for (int i=0; i<Spectra.length; i++)
		{
			MSAlignmentType Alignment = AlignSpectrum(Spectra[i], Right, Tolerance);
			if (Alignment == null)
				continue;
			Ret.add(Alignment);
			if (Debug) System.out.println("SpecAlign: "+Alignment.toStringDebug());
			if (Log != null)
			{
				try
				{
					Log.write(Alignment.toStringDebug()+"\n");
				}
				catch (IOException E)
				{
					// A failed log write is reported, and alignment of the remaining spectra goes
					// on.
					System.err.println(E.getLocalizedMessage());
				}
			}
		}
		return (MSAlignmentType[])Ret.toArray(new MSAlignmentType[0]);
	}

	/**
	 * The smallest residue mass (scaled).
	 */
	private static int MinAAMass()
	{
		int Min = Integer.MAX_VALUE;
		for (int i=0; i<AntibodyUtils.AAMassesScaled.length; i++)
		{
			// Entries with zero mass are skipped so that the reach is never 0. If every entry is
			// zero, the result is Integer.MAX_VALUE.
			if (AntibodyUtils.AAMasses[i] != 0.0 && AntibodyUtils.AAMassesScaled[i] < Min)
				Min = AntibodyUtils.AAMassesScaled[i];
		}
		return Min;
	}

	/**
	 * Tries every shift that puts a spectrum PRM on a seed PRM. A shift is allowed when the
	 * spectrum, which spans 0 to its PrecursorMass, then ends at least one smallest residue less
	 * Tolerance past the seed's last PRM (right) or starts that far before its first PRM (left).
	 * Its score is the sum of the scores of the spectrum PRMs that match seed PRMs within
	 * Tolerance Daltons (each PRM matched at most once), less AntibodyUtils.MISSING_PEAK_PENALTY
	 * for each seed PRM within the spectrum's span that it misses. The shift needs at least
	 * MIN_OVERLAPPING_PEAKS matches; the best score wins, then the most matches, then the first.
	 * @return null when no shift qualifies
	 */
	private MSAlignmentType AlignSpectrum(SpectrumNode Node, boolean Right, double Tolerance)
	{
		int[] S = SeedSequence.GetSeedPRMs();
		PRMSpectrum Spec = Node.GetPRMSpectrum();
		int[] P = Spec.PRMs;
		double Tol = Tolerance*1000.0;
		int Reach = MinAAMass();

		MSAlignmentType Best = null;
		for (int i=0; i<S.length; i++)
		{
			for (int j=0; j<P.length; j++)
			{
				// This shift puts spectrum PRM j exactly on seed PRM i.
				int Shift = S[i]-P[j];
				// For example, with a last seed PRM of 1000000, a Reach of 57000 and a Tol of 500,
				// the spectrum must end at 1056500 or later.
				if (Right && Shift+Spec.PrecursorMass < S[S.length-1]+Reach-Tol)
					continue;
				// The spectrum starts at Shift, so it must start at least Reach less Tol before
				// the seed's first PRM.
				if (!Right && Shift > S[0]-Reach+Tol)
					continue;

				double Score = 0.0;
				int Matched = 0;
				int Missed = 0;
				int k = 0;
				for (int s=0; s<S.length; s++)
				{
					// Both P and S increase, so one forward index is enough. Advancing k after a
					// match keeps any spectrum PRM from matching twice.
					while (k < P.length && P[k]+Shift < S[s]-Tol)
						k++;
					if (k < P.length && AntibodyUtils.EquivalentScaled(P[k]+Shift, S[s], Tolerance))
					{
						Score += Spec.PRMScores[k];
						Matched++;
						k++;
					}
					else if (S[s] >= Shift-Tol && S[s] <= Shift+Spec.PrecursorMass+Tol)
					{
						Missed++;
					}
				}
				Score -= Missed*AntibodyUtils.MISSING_PEAK_PENALTY;

				if (Matched < AntibodyUtils.MIN_OVERLAPPING_PEAKS)
					continue;
				// The comparison is strict, so the first of fully tied shifts is kept.
				if (Best == null || Score > Best.Score || (Score == Best.Score && Matched > Best.NumMatched))
					Best = new MSAlignmentType(Node, Shift, Score, Matched);
			}
		}
		return Best;
	}
}
