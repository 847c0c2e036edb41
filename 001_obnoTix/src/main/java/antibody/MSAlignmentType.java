package antibody;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The alignment of one spectrum to a seed, as SpecAlign finds it: the spectrum's PRMs moved by
 * Shift land on the seed's PRMs (a spectrum PRM p sits at p+Shift in the seed's coordinates).
 */
public class MSAlignmentType
{
	public SpectrumNode Spectrum;

	/**
	 * Scaled mass added to the spectrum's PRMs to put them in the seed's coordinates.
	 */
	public int Shift;

	/**
	 * Sum of the scores of the spectrum's PRMs that match seed PRMs.
	 */
	public double Score;

	/**
	 * Number of seed PRMs matched by a spectrum PRM.
	 */
	public int NumMatched;

	public MSAlignmentType(SpectrumNode Spectrum, int Shift, double Score, int NumMatched)
	{
		this.Spectrum = Spectrum;
		this.Shift = Shift;
		this.Score = Score;
		this.NumMatched = NumMatched;
	}

	/**
	 * The alignments scoring at least CutOff, best first (ties keep their order), at most Max of
	 * them. Never null: no alignment gives an empty array.
	 */
	public static MSAlignmentType[] GetBestScoreCutOff(double CutOff, MSAlignmentType[] Alignments, int Max)
	{
		ArrayList Kept = new ArrayList();
		for (int i=0; Alignments != null && i<Alignments.length; i++)
		{
			if (Alignments[i].Score >= CutOff)
				Kept.add(Alignments[i]);
		}
		MSAlignmentType[] Ret = (MSAlignmentType[])Kept.toArray(new MSAlignmentType[0]);
		// Arrays.sort on objects is stable, so equal scores keep their input order; comparing b to
		// a puts the highest score first.
		Arrays.sort(Ret, (a, b) -> Double.compare(b.Score, a.Score));
		// Max must not be negative, as Arrays.copyOf rejects a negative length; a Max of 0 gives
		// an empty array.
		if (Ret.length > Max)
			Ret = Arrays.copyOf(Ret, Max);
		return Ret;
	}

	public String toStringDebug()
	{
		PRMSpectrum Spec = Spectrum.GetPRMSpectrum();
		// Shift is scaled by 1000, so a shift of 1500 prints as 1.5.
		return Spec.FileName+":"+Spec.ScanNumber+" shift "+(Shift/1000.0)+" score "+Score+" matched "+NumMatched+
			" annotation "+Spectrum.getDBAnnotation();
	}
}
