package antibody;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The PRM (prefix residue mass) spectrum of one MS/MS spectrum: the masses at which the peptide
 * may be cut, each with a score. Masses are scaled (Daltons times 1000, as AntibodyUtils), and a
 * peptide of residue mass M spans 0 to M.
 */
public class PRMSpectrum
{
	/**
	 * The spectrum file the PRMs were made from; Valens keys spectra by its base name without
	 * the extension plus the scan number.
	 */
	public String FileName;
	public int ScanNumber;

	/**
	 * Scaled residue mass of the whole peptide, the mass of its last PRM.
	 */
	public int PrecursorMass;

	/**
	 * Scaled PRMs in increasing order, parallel to PRMScores.
	 */
	public int[] PRMs;
	public double[] PRMScores;

	/**
	 * Mean of PRMScores, 0 when there are no PRMs.
	 */
	public double MeanScore;

	public PRMSpectrum(String FileName, int ScanNumber, int PrecursorMass, int[] PRMs, double[] PRMScores)
	{
		this.FileName = FileName;
		this.ScanNumber = ScanNumber;
		this.PrecursorMass = PrecursorMass;
		SetPeaks(PRMs, PRMScores);
	}

	/**
	 * Sorts the peaks by mass and recomputes MeanScore.
	 */
	private void SetPeaks(int[] NewPRMs, double[] NewScores)
	{
		Integer[] Order = new Integer[NewPRMs.length];
		for (int i=0; i<Order.length; i++)
			Order[i] = Integer.valueOf(i);
		// The indices are sorted rather than the masses so that each score moves with its PRM.
		java.util.Arrays.sort(Order, (a, b) -> Integer.compare(NewPRMs[a], NewPRMs[b]));

		// New arrays are filled, so the caller's arrays are left unsorted and unchanged.
		PRMs = new int[NewPRMs.length];
		PRMScores = new double[NewPRMs.length];
		double Total = 0.0;
		for (int i=0; i<Order.length; i++)
		{
			PRMs[i] = NewPRMs[Order[i]];
			PRMScores[i] = NewScores[Order[i]];
			Total += PRMScores[i];
		}
		// With no PRMs the mean would be 0/0, which is NaN, so 0 is used instead.
		MeanScore = (PRMs.length == 0) ? 0.0 : Total/PRMs.length;
	}

	/**
	 * Replaces the PRMs with a peptide's PRMs (scaled). Each one keeps the best score of the old
	 * peaks within Tolerance Daltons of it, but scores at least MinScore.
	 */
	public void setPRMs(int[] PeptidePRMs, double MinScore, double Tolerance)
	{
		double[] Scores = new double[PeptidePRMs.length];
		for (int i=0; i<PeptidePRMs.length; i++)
		{
			// MinScore is a floor: a peptide PRM with no old peak within Tolerance still scores
			// MinScore.
			Scores[i] = MinScore;
			for (int j=0; j<PRMs.length; j++)
			{
				// This reads the old PRMs, so the loop must finish before SetPeaks replaces them.
				if (AntibodyUtils.EquivalentScaled(PRMs[j], PeptidePRMs[i], Tolerance) && PRMScores[j] > Scores[i])
					Scores[i] = PRMScores[j];
			}
		}
		SetPeaks(PeptidePRMs, Scores);
	}

	/**
	 * Loads every PRM spectrum of a .prm file, in file order.
	 *
	 * The .prm format (text, written by the PRM generator that GenerateAllPRMs runs):
	 * <pre>
	 * # comment lines and blank lines are skipped
	 * &gt;SPECTRUMFILE&lt;TAB&gt;SCAN&lt;TAB&gt;PRECURSORMASS
	 * PRM&lt;TAB&gt;SCORE
	 * PRM&lt;TAB&gt;SCORE
	 * ...
	 * </pre>
	 * Each spectrum starts with a '&gt;' line naming the spectrum file, the scan number and the
	 * residue mass of the whole peptide (the precursor's neutral mass less water) in Daltons. The
	 * lines up to the next '&gt;' are its PRMs in Daltons with their scores, in any order. Masses
	 * are scaled by 1000 and rounded. A spectrum file name left empty takes the .prm file's name.
	 *
	 * @param FileName the .prm file
	 * @return the spectra
	 * @throws IOException if the file cannot be read
	 * @throws NumberFormatException on a malformed line
	 */
	public static PRMSpectrum[] LoadAllPRMSpectrum(String FileName) throws IOException
	{
		ArrayList Spectra = new ArrayList();
		BufferedReader Reader = new BufferedReader(new FileReader(FileName));

		String SpecFile = null;
		int Scan = 0;
		int Mass = 0;
		ArrayList Peaks = null;
		int LineNum = 0;

		String Line = Reader.readLine();
		while (true)
		{
			// Reaching a '>' line or the end of the file closes the spectrum being read, so the
			// last spectrum is added when readLine returns null.
			if (Line == null || Line.startsWith(">"))
			{
				// Peaks is null only before the first '>' line. A '>' line with no PRM lines still
				// gives a spectrum with no PRMs.
				if (Peaks != null)
					Spectra.add(MakeSpectrum(SpecFile, Scan, Mass, Peaks));
				if (Line == null)
					break;
				// The limit of -1 keeps trailing empty fields. A header such as ">f<TAB>5<TAB>"
				// passes the count check, and its empty mass then fails in ScaleMass.
				String[] Bits = Line.substring(1).split("\t", -1);
				if (Bits.length < 3)
				{
					Reader.close();
					throw new NumberFormatException(FileName+":"+(LineNum+1)+": expected '>file<TAB>scan<TAB>mass': "+Line);
				}
				// An empty spectrum file name takes the .prm path as given.
				SpecFile = Bits[0].trim().length() == 0 ? FileName : Bits[0].trim();
				Scan = Integer.parseInt(Bits[1].trim());
				Mass = ScaleMass(Bits[2].trim());
				Peaks = new ArrayList();
			}
			else if (Line.trim().length() > 0 && !Line.startsWith("#"))
			{
				// PRM lines split on any run of whitespace, not only on tabs.
				String[] Bits = Line.trim().split("\\s+");
				if (Peaks == null || Bits.length < 2)
				{
					Reader.close();
					throw new NumberFormatException(FileName+":"+(LineNum+1)+": expected 'prm<TAB>score' after a '>' line: "+Line);
				}
				// The mass is held as a double, but it is already rounded to a whole number, so
				// the cast in MakeSpectrum is exact.
				Peaks.add(new double[]{ScaleMass(Bits[0]), Double.parseDouble(Bits[1])});
			}
			Line = Reader.readLine();
			// LineNum counts the lines read before Line, so LineNum+1 is Line's 1-based number in
			// error messages.
			LineNum++;
		}
		Reader.close();

		PRMSpectrum[] Ret = new PRMSpectrum[Spectra.size()];
		for (int i=0; i<Ret.length; i++)
			Ret[i] = (PRMSpectrum)Spectra.get(i);
		return Ret;
	}

	private static int ScaleMass(String Value)
	{
		// Rounds rather than truncates: 1234.5678 Da becomes 1234568.
		return (int)Math.round(Double.parseDouble(Value)*1000.0);
	}

	private static PRMSpectrum MakeSpectrum(String SpecFile, int Scan, int Mass, ArrayList Peaks)
	{
		int[] PRMs = new int[Peaks.size()];
		double[] Scores = new double[Peaks.size()];
		for (int i=0; i<PRMs.length; i++)
		{
			double[] Peak = (double[])Peaks.get(i);
			PRMs[i] = (int)Peak[0];
			Scores[i] = Peak[1];
		}
		return new PRMSpectrum(SpecFile, Scan, Mass, PRMs, Scores);
	}
}
