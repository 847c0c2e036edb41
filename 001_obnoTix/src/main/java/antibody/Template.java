package antibody;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import zalmeFen.TrieDB;

/**
 * A template: one protein of the template database (a germline segment or region of an
 * antibody chain) with the constraints on how templates join into a chain. Forward edges name
 * the templates that may follow it in a path; forbidden edges name templates that may not be
 * chosen in another path once it is chosen (they explain the same peptides). Templates of a
 * chosen path are linked by NextInList, and the seeds anchored on a template by Anchors.
 */
public class Template
{
	/**
	 * Index of the template's protein in the database (FASTA/trie) it was built from.
	 */
	public int ProteinID;

	/**
	 * The kind of template (e.g. the segment or chain it comes from), as the constraints file
	 * gives it.
	 */
	public int classID;

	public String TemplateName = null;
	public String Sequence = null;

	/**
	 * First of the seeds on this template, in order of position; null when none.
	 */
	public Seed Anchors = null;

	/**
	 * Next template of the chosen path; null at its end or when the template is in no path.
	 */
	public Template NextInList = null;

	private ArrayList<Template> ForwardEdges = new ArrayList<Template>();
	private ArrayList<Template> ForbiddenEdges = new ArrayList<Template>();

	/**
	 * Distinct peptides of the DB search results on the anchors.
	 */
	private int NumPeptides = 0;

	public Template(int ProteinID, int classID, String TemplateName, String Sequence)
	{
		this.ProteinID = ProteinID;
		this.classID = classID;
		this.TemplateName = TemplateName;
		this.Sequence = Sequence;
	}

	/**
	 * Loads the templates of a binary constraints file, in file order.
	 *
	 * The .constraints format, big-endian as java.io.DataOutputStream writes it:
	 * <pre>
	 * int  number of templates
	 * per template:
	 *   int  ProteinID (the template's index in the database FASTA, counted from 0)
	 *   int  classID
	 *   UTF  TemplateName (writeUTF; "" for none)
	 *   UTF  Sequence ("" for none)
	 *   int  number of forward edges, then that many ints: ProteinIDs of the templates that
	 *        may follow this one
	 *   int  number of forbidden edges, then that many ints: ProteinIDs of the templates that
	 *        exclude this one
	 * </pre>
	 * A name or sequence given as "" is left null; CreateAnchors takes it from the database.
	 * @return the templates, or null (with a message) when the file cannot be read, is cut short,
	 * or an edge names a ProteinID that no template has
	 */
	public static Template[] LoadAllTemplateConstraintsBinary(String FileName)
	{
		Template[] Ret = null;
		try
		{
			DataInputStream In = new DataInputStream(new BufferedInputStream(new FileInputStream(FileName)));
			int Count = In.readInt();
			Ret = new Template[Count];
			int[][] Forward = new int[Count][];
			int[][] Forbidden = new int[Count][];
			Hashtable ByID = new Hashtable();
			for (int i=0; i<Count; i++)
			{
				int ID = In.readInt();
				int Class = In.readInt();
				String Name = In.readUTF();
				String Seq = In.readUTF();
				Ret[i] = new Template(ID, Class, Name.length() == 0 ? null : Name, Seq.length() == 0 ? null : Seq);
				// If a ProteinID repeats, edge lookups resolve to the last template with that ID.
				ByID.put(Integer.valueOf(ID), Ret[i]);
				// Edges are read as IDs and resolved only after the whole file is read, so an edge
				// may name a template that comes later in the file.
				Forward[i] = ReadInts(In);
				Forbidden[i] = ReadInts(In);
			}
			In.close();

			for (int i=0; i<Count; i++)
			{
				for (int k=0; k<Forward[i].length; k++)
					Ret[i].ForwardEdges.add(LookUp(ByID, Forward[i][k]));
				for (int k=0; k<Forbidden[i].length; k++)
					Ret[i].ForbiddenEdges.add(LookUp(ByID, Forbidden[i][k]));
			}
		}
		catch (IOException E)
		{
			// A file cut short raises EOFException, which is an IOException, so it is reported
			// here.
			System.err.println("ERROR: Unable to read template constraints from '"+FileName+"': "+E);
			return null;
		}
		catch (IllegalArgumentException E)
		{
			// Reached through LookUp when an edge names an unknown ProteinID.
			System.err.println("ERROR: Bad template constraints in '"+FileName+"': "+E.getMessage());
			return null;
		}
		return Ret;
	}

	private static int[] ReadInts(DataInputStream In) throws IOException
	{
		int[] Ret = new int[In.readInt()];
		for (int i=0; i<Ret.length; i++)
			Ret[i] = In.readInt();
		return Ret;
	}

	private static Template LookUp(Hashtable ByID, int ID)
	{
		Template T = (Template)ByID.get(Integer.valueOf(ID));
		if (T == null)
			throw new IllegalArgumentException("an edge names ProteinID "+ID+", which no template has");
		return T;
	}

	public void AddForbiddenEdge(Template Other)
	{
		// Keeps the list free of duplicate entries.
		if (!ForbiddenEdges.contains(Other))
			ForbiddenEdges.add(Other);
	}

	/**
	 * True when both templates forbid the same ProteinIDs.
	 */
	public boolean matchesForbiddenEdges(Template Other)
	{
		return SameIDs(ForbiddenEdges, Other.ForbiddenEdges);
	}

	/**
	 * True when both templates lead forward to the same ProteinIDs.
	 */
	public boolean matchesForwardEdges(Template Other)
	{
		return SameIDs(ForwardEdges, Other.ForwardEdges);
	}

	private static boolean SameIDs(ArrayList<Template> A, ArrayList<Template> B)
	{
		// The IDs are compared as sets, so order and duplicates do not matter, and distinct
		// Template objects with the same ProteinID count as equal.
		HashSet IDsA = new HashSet();
		HashSet IDsB = new HashSet();
		for (int i=0; i<A.size(); i++)
			IDsA.add(Integer.valueOf(A.get(i).ProteinID));
		for (int i=0; i<B.size(); i++)
			IDsB.add(Integer.valueOf(B.get(i).ProteinID));
		return IDsA.equals(IDsB);
	}

	/**
	 * Places the DB search results of this template's spectra on its sequence and makes a seed
	 * of each stretch they cover: peptides that overlap or touch join one seed. A peptide is
	 * placed at its first exact occurrence; one that does not occur is skipped. Missing
	 * Sequence and TemplateName are taken from DB by ProteinID. Replaces any earlier anchors.
	 * @param Spectra SpectrumNodes whose DB annotation falls on this template
	 */
	public void CreateAnchors(ArrayList Spectra, TrieDB DB, boolean Debug)
	{
		if (Sequence == null)
			Sequence = DB.getProteinSequence(ProteinID);
		if (TemplateName == null)
			TemplateName = DB.getProteinName(ProteinID);

		// Peptide placements {start, end, index in Spectra}, sorted by start
		ArrayList Places = new ArrayList();
		HashSet Peptides = new HashSet();
		for (int i=0; i<Spectra.size(); i++)
		{
			String Peptide = ((SpectrumNode)Spectra.get(i)).getDBAnnotation();
			// indexOf gives the first exact occurrence. A spectrum with no annotation is skipped
			// like a peptide that is not found.
			int Start = (Peptide == null) ? -1 : Sequence.indexOf(Peptide);
			if (Start < 0)
			{
				if (Debug) System.out.println("CreateAnchors: "+Peptide+" not found in "+TemplateName);
				continue;
			}
			// Only placed peptides are counted. Counting by string means repeated identifications
			// of one peptide count once.
			Peptides.add(Peptide);
			int[] Place = {Start, Start+Peptide.length(), i};
			int k = 0;
			// The new placement goes after the existing ones with an equal start, so equal starts
			// keep their input order.
			while (k < Places.size() && ((int[])Places.get(k))[0] <= Start)
				k++;
			Places.add(k, Place);
		}
		NumPeptides = Peptides.size();

		// Anchors are cleared first, so if no peptide is placed the template ends with no seeds.
		Anchors = null;
		Seed Last = null;
		int k = 0;
		while (k < Places.size())
		{
			int Start = ((int[])Places.get(k))[0];
			int End = ((int[])Places.get(k))[1];
			int First = k;
			// Using <= joins touching peptides: [0,5) and [5,9) make one seed [0,9), while [0,5)
			// and [6,9) make two seeds.
			while (k < Places.size() && ((int[])Places.get(k))[0] <= End)
			{
				End = Math.max(End, ((int[])Places.get(k))[1]);
				k++;
			}
			ArrayList<SpectrumNode> Members = new ArrayList<SpectrumNode>();
			int[][] Spans = new int[k-First][];
			for (int m=First; m<k; m++)
			{
				int[] Place = (int[])Places.get(m);
				Members.add((SpectrumNode)Spectra.get(Place[2]));
				// Spans are made relative to the seed's start, since the seed's sequence begins at
				// Start.
				Spans[m-First] = new int[]{Place[0]-Start, Place[1]-Start};
			}
			Seed NewSeed = new Seed(this, Sequence.substring(Start, End), Members, Spans);
			if (Debug) System.out.println("CreateAnchors: "+TemplateName+" ["+Start+","+End+") "+NewSeed.AnchoredSeedSequence);
			if (Last == null)
				Anchors = NewSeed;
			else
				Last.NextSeed = NewSeed;
			Last = NewSeed;
		}
	}

	/**
	 * Chooses paths of templates, most DB search peptides first. A path follows forward edges;
	 * its peptides are those of CreateAnchors on its templates. The best path is the one with
	 * the most peptides, then the most templates. A path is taken while it has at least
	 * MinPeptidesPerPath peptides; its templates are linked by NextInList, and neither they nor
	 * the templates that any of them forbids (or that forbid one of them) are used again. A
	 * path does not check forbidden edges among its own templates. Forward edges must not form
	 * a cycle.
	 * @return the first template of each path, best first, or null when no path is taken
	 */
	public static Template[] ChooseBestTemplateSetMultiPath(Template[] AllTemplates, int MinPeptidesPerPath)
	{
		HashSet Excluded = new HashSet();
		ArrayList Paths = new ArrayList();
		while (true)
		{
			// The cache is rebuilt each round because Excluded grows; values from an earlier round
			// could pass through templates that are now excluded.
			Hashtable Best = new Hashtable();
			Template Head = null;
			for (int i=0; i<AllTemplates.length; i++)
			{
				if (Excluded.contains(AllTemplates[i]))
					continue;
				int[] Value = BestFrom(AllTemplates[i], Excluded, Best);
				// BestFrom is cached, so calling it again is cheap. Because Better is strict, ties
				// keep the template that comes first in AllTemplates.
				if (Head == null || Better(Value, BestFrom(Head, Excluded, Best)))
					Head = AllTemplates[i];
			}
			// Every round excludes at least Head, so the loop ends even when MinPeptidesPerPath is
			// 0 or less.
			if (Head == null || BestFrom(Head, Excluded, Best)[0] < MinPeptidesPerPath)
				break;

			// The path is followed through the Next stored in Best, not through NextInList, which
			// is being set in the same loop.
			for (Template T = Head; T != null; T = (Template)((Object[])Best.get(T))[1])
			{
				Template Next = (Template)((Object[])Best.get(T))[1];
				T.NextInList = Next;
				Excluded.add(T);
			}
			for (Template T = Head; T != null; T = T.NextInList)
			{
				// Exclusion works in both directions: the templates this one forbids, and the
				// templates that forbid it.
				Excluded.addAll(T.ForbiddenEdges);
				for (int i=0; i<AllTemplates.length; i++)
				{
					if (AllTemplates[i].ForbiddenEdges.contains(T))
						Excluded.add(AllTemplates[i]);
				}
			}
			Paths.add(Head);
		}
		if (Paths.size() == 0)
			return null;
		return (Template[])Paths.toArray(new Template[0]);
	}

	private static boolean Better(int[] A, int[] B)
	{
		// Peptides decide first and template count second; an exact tie is not better.
		return A[0] > B[0] || (A[0] == B[0] && A[1] > B[1]);
	}

	/**
	 * {peptides, templates} of the best path starting at T among the templates not excluded;
	 * Best keeps, per template, Object[]{that value, the next template or null}.
	 */
	private static int[] BestFrom(Template T, HashSet Excluded, Hashtable Best)
	{
		// Each template is computed once per round. A forward-edge cycle would recurse without
		// end.
		Object[] Known = (Object[])Best.get(T);
		if (Known != null)
			return (int[])Known[0];
		int[] Value = {T.NumPeptides, 1};
		Template Next = null;
		for (int i=0; i<T.ForwardEdges.size(); i++)
		{
			Template F = T.ForwardEdges.get(i);
			if (Excluded.contains(F))
				continue;
			int[] After = BestFrom(F, Excluded, Best);
			int[] Through = {T.NumPeptides+After[0], 1+After[1]};
			// Through has the same peptides or more and one more template, so a template is never
			// chosen to end the path while a forward template is still available.
			if (Next == null || Better(Through, Value))
			{
				Value = Through;
				Next = F;
			}
		}
		Best.put(T, new Object[]{Value, Next});
		return Value;
	}

	public void DebugPrint()
	{
		System.out.println("Template "+ProteinID+" class "+classID+" "+TemplateName+" ("+NumPeptides+" peptides)");
		System.out.println("  "+Sequence);
		for (Seed S = Anchors; S != null; S = S.NextSeed)
			System.out.println("  Seed: "+S.AnchoredSeedSequence+" -> "+S.SeedSequence);
	}
}
