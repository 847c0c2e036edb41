package antibody;

import java.util.ArrayList;

/**
 * De novo reconstruction of a sequence from a consensus of PRMs: the best-scoring chain of PRMs
 * in which each step is one residue, or two residues when the PRM between them is missing.
 */
public class DeNovo
{
	/**
	 * The sequence read along the best chain of PRMs (see BestPath). A one-residue step gives
	 * its letter; a two-residue step gives its mass in Daltons in brackets, e.g. "[186.079]",
	 * which AntibodyUtils.FindClosestDoubleAAScaledSeqs turns back into residues. Empty when no
	 * two PRMs are a step apart.
	 * @param PRMs scaled PRMs in increasing order
	 * @param Scores their scores
	 * @param Tolerance in Daltons
	 */
	public static String Reconstruct(int[] PRMs, double[] Scores, double Tolerance)
	{
		int[] Path = BestPath(PRMs, Scores, Tolerance);
		String Ret = "";
		for (int i=1; i<Path.length; i++)
		{
			// Path indexes increase, so the step is positive.
			int Step = PRMs[Path[i]] - PRMs[Path[i-1]];
			char AA = ClosestAA(Step, Tolerance);
			// A step that is no single residue was linked as two, so its mass is written in
			// brackets.
			if (AA != 0)
				Ret += AA;
			else
				Ret += "["+(Step/1000.0)+"]";
		}
		return Ret;
	}

	/**
	 * The PRMs of the best chain with their scores, as rows {PRM, score}; no rows when there is
	 * no chain.
	 */
	public static double[][] ReconstructPRMsAndScores(int[] PRMs, double[] Scores, double Tolerance)
	{
		int[] Path = BestPath(PRMs, Scores, Tolerance);
		double[][] Ret = new double[Path.length][2];
		for (int i=0; i<Path.length; i++)
		{
			Ret[i][0] = PRMs[Path[i]];
			Ret[i][1] = Scores[Path[i]];
		}
		return Ret;
	}

	/**
	 * The letter of the standard residue closest in mass to Step (scaled), if within Tolerance
	 * Daltons; 0 if none is. I and L weigh the same, and I is given.
	 */
	private static char ClosestAA(int Step, double Tolerance)
	{
		char Best = 0;
		int BestDiff = Integer.MAX_VALUE;
		for (int i=0; i<AntibodyUtils.AAMassesScaled.length; i++)
		{
			if (AntibodyUtils.AAMasses[i] == 0.0)
				continue;
			int Diff = Math.abs(AntibodyUtils.AAMassesScaled[i]-Step);
			if (Diff < BestDiff)
			{
				BestDiff = Diff;
				Best = (char)('A'+i);
			}
		}
		if (BestDiff > Tolerance*1000.0)
			return 0;
		return Best;
	}

	private static boolean IsTwoAAs(int Step, double Tolerance)
	{
		// FindClosestDoubleAAScaledSeqs gives a bracketed mass when no pair fits.
		return AntibodyUtils.FindClosestDoubleAAScaledSeqs(Step, Tolerance).charAt(0) != '[';
	}

	/**
	 * Indexes of the chain of PRMs with the highest total score, where each PRM follows the one
	 * before it by one residue or by two. Any PRM may start or end the chain; on equal scores the
	 * chain with more PRMs wins, then the one ending at the lower mass. A chain needs at least two
	 * PRMs, so the result is either empty or at least two long.
	 */
	private static int[] BestPath(int[] PRMs, double[] Scores, double Tolerance)
	{
		int N = PRMs.length;
		double[] Best = new double[N];
		int[] Count = new int[N];
		int[] Prev = new int[N];
		double[] EndBest = new double[N];
		int[] EndCount = new int[N];
		int[] EndPrev = new int[N];
		for (int j=0; j<N; j++)
		{
			// Best, Count and Prev start as the chain of j alone; EndBest and its arrays hold only
			// chains in which j has a predecessor.
			Best[j] = Scores[j];
			Count[j] = 1;
			Prev[j] = -1;
			EndCount[j] = 0;
			EndPrev[j] = -1;
			for (int i=0; i<j; i++)
			{
				int Step = PRMs[j]-PRMs[i];
				// Only a step of one residue or two can link two PRMs.
				if (ClosestAA(Step, Tolerance) == 0 && !IsTwoAAs(Step, Tolerance))
					continue;
				double Value = Best[i]+Scores[j];
				// The first candidate is always taken. After that a higher value wins, or an equal
				// value with more PRMs.
				if (EndCount[j] == 0 || Value > EndBest[j] || (Value == EndBest[j] && Count[i]+1 > EndCount[j]))
				{
					EndBest[j] = Value;
					EndCount[j] = Count[i]+1;
					EndPrev[j] = i;
				}
			}
			// >= prefers the linked chain to j alone when they score the same.
			if (EndCount[j] > 0 && EndBest[j] >= Best[j])
			{
				Best[j] = EndBest[j];
				Count[j] = EndCount[j];
				Prev[j] = EndPrev[j];
			}
		}

		int End = -1;
		for (int j=0; j<N; j++)
		{
			// Only EndBest chains are considered, so the result has at least two PRMs even when a
			// lone PRM scores higher.
			if (EndCount[j] < 2)
				continue;
			// Strict tests keep the lowest index, the lowest mass, on a full tie.
			if (End < 0 || EndBest[j] > EndBest[End] || (EndBest[j] == EndBest[End] && EndCount[j] > EndCount[End]))
				End = j;
		}

		ArrayList Path = new ArrayList();
		if (End >= 0)
		{
			Path.add(Integer.valueOf(End));
			// The chain is followed back through Prev and built front-first, so the path ends in
			// increasing order.
			for (int j=EndPrev[End]; j>=0; j=Prev[j])
				Path.add(0, Integer.valueOf(j));
		}
		int[] Ret = new int[Path.size()];
		for (int i=0; i<Ret.length; i++)
			Ret[i] = ((Integer)Path.get(i)).intValue();
		return Ret;
	}
}
