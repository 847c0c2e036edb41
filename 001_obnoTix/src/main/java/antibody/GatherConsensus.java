package antibody;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Gathers the PRMs of spectra aligned to one end of a seed into a consensus: the model of the
 * extension. Each PRM of an aligned spectrum is moved into the seed's coordinates (plus its
 * alignment's Shift), those at or past the seed's end are grouped, and the groups with enough
 * support become the consensus peaks.
 */
public class GatherConsensus
{
	/**
	 * Each Gather overwrites it, so it describes only the last model.
	 */
	private String ModelMatchString = "";

	/**
	 * The consensus of the spectra aligned past the seed's right end; its first peak is
	 * normally the seed's last PRM, where the spectra meet the seed. See Gather.
	 */
	public ConsensusPRMSpectrum RunGatherAlignWithScoresRight(MSAlignmentType[] Alignments, String ModelFileName, Seed SeedSequence,
															  int[] OraclePRMs, boolean WriteModelFile, boolean AddMatchStatesAtEnd,
															  double Tolerance)
	{
		return Gather(true, Alignments, ModelFileName, SeedSequence, OraclePRMs, WriteModelFile, AddMatchStatesAtEnd, Tolerance);
	}

	/**
	 * The consensus of the spectra aligned past the seed's left end; its last peak is normally
	 * the seed's first PRM (0). See Gather.
	 */
	public ConsensusPRMSpectrum RunGatherAlignWithScoresLeft(MSAlignmentType[] Alignments, String ModelFileName, Seed SeedSequence,
															 int[] OraclePRMs, boolean WriteModelFile, boolean AddMatchStatesAtEnd,
															 double Tolerance)
	{
		return Gather(false, Alignments, ModelFileName, SeedSequence, OraclePRMs, WriteModelFile, AddMatchStatesAtEnd, Tolerance);
	}

	/**
	 * Describes the last model built: one line per group of PRMs with its mass in Daltons, score,
	 * supporting and overlapping spectra, and whether it entered the consensus.
	 */
	public String GetModelMatchString()
	{
		return ModelMatchString;
	}

	/**
	 * Takes the aligned PRMs at or past the seed's end (within Tolerance Daltons) and groups them
	 * in mass order: a group takes PRMs up to Tolerance above its first one. A group's mass is
	 * the score-weighted mean (the plain mean when the scores add to 0 or less) and its score
	 * the sum. Its supporting spectra are those with a PRM in it, its overlapping spectra those
	 * whose aligned span holds its mass. A group enters the consensus with at least
	 * AntibodyUtils.MIN_PEAK_GROUP_SIZE supporting spectra and a score of at least
	 * MIN_PEAK_GROUP_SCORE; with AddMatchStatesAtEnd, every group beyond the farthest such group
	 * enters too. OraclePRMs, when not null, are the true PRMs in the seed's coordinates, and the
	 * model lines say whether each group's mass is one of them. With WriteModelFile the model
	 * lines are also written to ModelFileName.
	 * @return the consensus; null only when Alignments is null
	 */
	private ConsensusPRMSpectrum Gather(boolean Right, MSAlignmentType[] Alignments, String ModelFileName, Seed SeedSequence,
										int[] OraclePRMs, boolean WriteModelFile, boolean AddMatchStatesAtEnd, double Tolerance)
	{
		if (Alignments == null)
			return null;
		double Tol = Tolerance*1000.0;
		int[] S = SeedSequence.GetSeedPRMs();
		// Right ends at the seed's last PRM, Left at its first.
		int End = Right ? S[S.length-1] : S[0];

		// Aligned PRMs as {mass, score, alignment index}, at or past the seed's end
		ArrayList Points = new ArrayList();
		for (int a=0; a<Alignments.length; a++)
		{
			PRMSpectrum Spec = Alignments[a].Spectrum.GetPRMSpectrum();
			for (int k=0; k<Spec.PRMs.length; k++)
			{
				// Shift moves each PRM into the seed's coordinates.
				double Mass = Spec.PRMs[k]+Alignments[a].Shift;
				// The Tol margin keeps PRMs at the seed's end itself, so the consensus can hold
				// the peak it shares with the seed.
				if ((Right && Mass >= End-Tol) || (!Right && Mass <= End+Tol))
					Points.add(new double[]{Mass, Spec.PRMScores[k], a});
			}
		}
		double[][] Sorted = (double[][])Points.toArray(new double[0][]);
		// Grouping below relies on ascending mass.
		Arrays.sort(Sorted, (x, y) -> Double.compare(x[0], y[0]));

		ArrayList Groups = new ArrayList();
		int First = 0;
		while (First < Sorted.length)
		{
			int Last = First;
			// Width is measured from the group's first point, not chained, so points at 0, 0.4 and
			// 0.8 Da with a tolerance of 0.5 make {0, 0.4} and {0.8}.
			while (Last+1 < Sorted.length && Sorted[Last+1][0]-Sorted[First][0] <= Tol)
				Last++;
			Groups.add(MakeGroup(Sorted, First, Last, Alignments, Tol));
			First = Last+1;
		}

		boolean[] Kept = new boolean[Groups.size()];
		int Farthest = -1;
		for (int g=0; g<Kept.length; g++)
		{
			Object[] Group = (Object[])Groups.get(g);
			// Group[3] counts spectra, so a spectrum with two PRMs in a group supports it once.
			Kept[g] = ((ArrayList)Group[3]).size() >= AntibodyUtils.MIN_PEAK_GROUP_SIZE &&
				((Double)Group[1]).doubleValue() >= AntibodyUtils.MIN_PEAK_GROUP_SCORE;
			// Groups ascend in mass, so Right keeps the last kept group and Left the first: the
			// one farthest from the seed.
			if (Kept[g] && (Right || Farthest < 0))
				Farthest = g;
		}
		// Also opens the groups past that one, away from the seed. With nothing kept nothing is
		// added.
		for (int g=0; AddMatchStatesAtEnd && Farthest >= 0 && g<Kept.length; g++)
		{
			if ((Right && g > Farthest) || (!Right && g < Farthest))
				Kept[g] = true;
		}

		int NumKept = 0;
		for (int g=0; g<Kept.length; g++)
			if (Kept[g]) NumKept++;
		int[] Peaks = new int[NumKept];
		double[] Scores = new double[NumKept];
		Object[] Overlapping = new Object[NumKept];
		Object[] Supporting = new Object[NumKept];

		// The model lines list every group, kept or dropped.
		ModelMatchString = "Model "+(Right ? "right" : "left")+" of "+SeedSequence.GetSeedSequence()+" from "+Alignments.length+" spectra\n";
		int n = 0;
		for (int g=0; g<Kept.length; g++)
		{
			Object[] Group = (Object[])Groups.get(g);
			int Mass = ((Integer)Group[0]).intValue();
			ModelMatchString += "  "+(Mass/1000.0)+"\t"+Group[1]+"\t"+((ArrayList)Group[3]).size()+" supporting\t"+
				((ArrayList)Group[2]).size()+" overlapping\t"+(Kept[g] ? "kept" : "dropped");
			if (OraclePRMs != null)
				ModelMatchString += "\toracle "+AntibodyUtils.GetNumCorrectString(OraclePRMs, new int[]{Mass}, Tolerance);
			ModelMatchString += "\n";
			if (!Kept[g])
				continue;
			Peaks[n] = Mass;
			Scores[n] = ((Double)Group[1]).doubleValue();
			Overlapping[n] = Group[2];
			Supporting[n] = Group[3];
			n++;
		}

		if (WriteModelFile)
		{
			try
			{
				FileWriter Writer = new FileWriter(ModelFileName);
				Writer.write(ModelMatchString);
				Writer.close();
			}
			catch (IOException E)
			{
				// A failed write only prints; the consensus is still returned.
				System.err.println(E.getLocalizedMessage());
			}
		}
		// Kept groups are taken in mass order, so the peaks are increasing.
		return new ConsensusPRMSpectrum(Peaks, Scores, Overlapping, Supporting);
	}

	/**
	 * Object[]{mass (Integer), score (Double), overlapping spectra, supporting spectra} of the
	 * points First..Last.
	 */
	private static Object[] MakeGroup(double[][] Points, int First, int Last, MSAlignmentType[] Alignments, double Tol)
	{
		double Total = 0.0;
		double Weighted = 0.0;
		double Plain = 0.0;
		ArrayList Supporting = new ArrayList();
		for (int p=First; p<=Last; p++)
		{
			Total += Points[p][1];
			Weighted += Points[p][0]*Points[p][1];
			Plain += Points[p][0];
			SpectrumNode Node = Alignments[(int)Points[p][2]].Spectrum;
			if (!Supporting.contains(Node))
				Supporting.add(Node);
		}
		// The score-weighted mean pulls toward strong PRMs: 1000 with score 3 and 1004 with score
		// 1 give 1001. The plain mean avoids a division by a total of 0 or less.
		int Mass = (int)Math.round(Total > 0 ? Weighted/Total : Plain/(Last-First+1));

		ArrayList Overlapping = new ArrayList();
		for (int a=0; a<Alignments.length; a++)
		{
			int Start = Alignments[a].Shift;
			// A spectrum spans from its Shift to its Shift plus its precursor mass.
			int Stop = Start+Alignments[a].Spectrum.GetPRMSpectrum().PrecursorMass;
			if (Mass >= Start-Tol && Mass <= Stop+Tol && !Overlapping.contains(Alignments[a].Spectrum))
				Overlapping.add(Alignments[a].Spectrum);
		}
		return new Object[]{Integer.valueOf(Mass), Double.valueOf(Total), Overlapping, Supporting};
	}
}
