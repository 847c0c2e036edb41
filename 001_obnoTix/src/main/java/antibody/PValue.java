package antibody;

import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Filters a raw result table with a score cut-off learnt from target and decoy rows.
 */
public class PValue
{
	/**
	 * Reads the tab-separated RawOutputFile: lines starting with '#' are headers; on every other
	 * non-blank line the first column names the protein or sequence, and the last column is the
	 * score. A row is a decoy when Utils.IsDecoyProtein says so of its first column. Scores are
	 * better when higher if ScoreMode is 0, and when lower otherwise (e.g. p-values).
	 *
	 * The cut-off is the loosest score at which the decoy rows scoring at least as well number
	 * at most PValueCutoff times the target rows scoring at least as well. For example, with
	 * targets 9, 8, 7, 3 and a decoy 5 and a cut-off of 0.05, the cut-off score is 7. The
	 * headers and the target rows that reach the cut-off are written to FinalOutputFile in
	 * their order; no target row is written when none qualifies.
	 * @return the number of target rows written, or -1 when a file cannot be read or written
	 * or a score is not a number
	 */
	public static int PerformPValueCutoffWithDecoys(String RawOutputFile, String FinalOutputFile, double PValueCutoff,
													int ScoreMode)
	{
		ArrayList Headers = new ArrayList();
		ArrayList Rows = new ArrayList();
		ArrayList Scores = new ArrayList();
		ArrayList IsDecoy = new ArrayList();
		// Flipping the sign lets one higher-is-better comparison serve both score modes.
		int Sign = (ScoreMode == 0) ? 1 : -1;

		try
		{
			BufferedReader Reader = new BufferedReader(new FileReader(RawOutputFile));
			String Line = Reader.readLine();
			while (Line != null)
			{
				if (Line.startsWith("#"))
				{
					Headers.add(Line);
				}
				else if (Line.trim().length() > 0)
				{
					// split without a limit drops trailing empty fields, so on a row that ends in
					// a tab the last non-empty column is taken as the score.
					String[] Bits = Line.split("\t");
					Rows.add(Line);
					// Stored so that higher is always better
					Scores.add(Double.valueOf(Sign*Double.parseDouble(Bits[Bits.length-1].trim())));
					IsDecoy.add(Boolean.valueOf(Utils.IsDecoyProtein(Bits[0].trim())));
				}
				Line = Reader.readLine();
			}
			Reader.close();
		}
		catch (IOException E)
		{
			System.err.println("ERROR: Unable to read '"+RawOutputFile+"': "+E.getLocalizedMessage());
			// Returning here means FinalOutputFile is not created or changed when the input cannot
			// be read.
			return -1;
		}
		catch (NumberFormatException E)
		{
			System.err.println("ERROR: Bad score in '"+RawOutputFile+"': "+E.getLocalizedMessage());
			return -1;
		}

		// Walk the distinct scores from best to worst, counting targets and decoys at or above each
		double[] Distinct = new double[Scores.size()];
		for (int i=0; i<Distinct.length; i++)
			Distinct[i] = ((Double)Scores.get(i)).doubleValue();
		// Duplicate scores are not removed; an equal score is tested again and gives the same
		// counts.
		Arrays.sort(Distinct);
		// If no score qualifies, CutOff stays infinite, so no finite score reaches it and no
		// target row is written.
		double CutOff = Double.POSITIVE_INFINITY;
		for (int d=Distinct.length-1; d>=0; d--)
		{
			int Targets = 0;
			int Decoys = 0;
			for (int i=0; i<Scores.size(); i++)
			{
				if (((Double)Scores.get(i)).doubleValue() < Distinct[d])
					continue;
				if (((Boolean)IsDecoy.get(i)).booleanValue())
					Decoys++;
				else
					Targets++;
			}
			// The walk goes from best to worst and each passing level overwrites CutOff, so the
			// loosest passing level wins even when a tighter level failed. A level with only
			// decoys never passes.
			if (Targets > 0 && Decoys <= PValueCutoff*Targets)
				CutOff = Distinct[d];
		}

		int Written = 0;
		try
		{
			FileWriter Writer = new FileWriter(FinalOutputFile);
			for (int i=0; i<Headers.size(); i++)
				Writer.write(Headers.get(i)+"\n");
			for (int i=0; i<Rows.size(); i++)
			{
				if (!((Boolean)IsDecoy.get(i)).booleanValue() && ((Double)Scores.get(i)).doubleValue() >= CutOff)
				{
					Writer.write(Rows.get(i)+"\n");
					Written++;
				}
			}
			Writer.close();
		}
		catch (IOException E)
		{
			System.err.println("ERROR: Unable to write '"+FinalOutputFile+"': "+E.getLocalizedMessage());
			return -1;
		}
		// Multiplying by Sign prints the cut-off on the file's own scale; with no cut-off it
		// prints Infinity or -Infinity.
		System.out.println("PValue: score cut-off "+(Sign*CutOff)+" keeps "+Written+" rows");
		return Written;
	}
}
