package antibody;

import basicUtils.InspectAnnotation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

import zalmeFen.TrieDB;

/**
 * The small Valens data set of src/test/resources/antibody/valens and the steps Valens runs on
 * it before extension. DBs/HC.fasta holds templates V1, V2 (both heavy V) and C1 (constant);
 * DBs/HC.constraints lets V1 and V2 lead to C1. The sample antibody is SAMPLE: V1 with E40D, a
 * joining stretch and C1. spectra.prm holds 11 PRM spectra of spectra.mgf: scans 1-5 are the DB
 * search hits DB_PEPTIDES, scans 6-8 reach past the V1 anchor's right end, 9-11 past the C1
 * anchor's left end.
 */
public class ValensTestData {

	/**
	 * This is relative, so tests must run with the folder holding 001_obnoTix as the working
	 * directory.
	 */
	public static final String DIR = "001_obnoTix/src/test/resources/antibody/valens/";
	public static final String[] DB_PEPTIDES = {"EVNSGPEMVR", "PGASVR", "VSCTASGFTFDDYAMHWVR", "ASTHGPSVFPCAPSSR", "STSGGTAACGCMVR"};
	public static final String V1 = "EVNSGPEMVRPGASVRVSCTASGFTFDDYAMHWVRPAPGEGWEWVS";
	public static final String C1 = "ASTHGPSVFPCAPSSRSTSGGTAACGCMVRDYFPEPVTVSWNSGAMTSGVHTFPAVEPSSG";
	/**
	 * The V part differs from V1 only at the 40th residue (E in V1, D here). Both are 46 residues
	 * long.
	 */
	public static final String SAMPLE = "EVNSGPEMVRPGASVRVSCTASGFTFDDYAMHWVRPAPGDGWEWVS" + "WGPGTTVTVSS" + C1;

	/**
	 * The spectra of spectra.prm with scans 1-5 bound to their DB hits and their PRMs replaced
	 * by the peptides', as Valens' AugmentPRMSpectraForInspectResults does.
	 */
	public static SpectrumNode[] LoadSpectra() throws IOException {
		PRMSpectrum[] PRMs = PRMSpectrum.LoadAllPRMSpectrum(DIR + "spectra.prm");
		SpectrumNode[] Nodes = new SpectrumNode[PRMs.length];
		for (int i = 0; i < PRMs.length; i++) {
			Nodes[i] = new SpectrumNode(PRMs[i]);
			// Scan numbers are taken as 1-based, so scan n binds DB_PEPTIDES[n - 1]. Scans 6 and
			// up stay unannotated.
			if (PRMs[i].ScanNumber > DB_PEPTIDES.length)
				continue;
			InspectAnnotation Ann = new InspectAnnotation();
			Ann.SpectrumFile = "spectra.mzid";
			Ann.ScanNumber = new int[] {PRMs[i].ScanNumber};
			Ann.Annotation = DB_PEPTIDES[PRMs[i].ScanNumber - 1];
			Nodes[i].setDBAnnotation(Ann);
			// The measured peaks are replaced by the peptide's own scaled PRMs and mass. This
			// makes scans 1-5 exact.
			PRMs[i].setPRMs(AntibodyUtils.GetSeqPRMScaled(Ann.Annotation), AntibodyUtils.MIN_PEAK_GROUP_SCORE, 0.5);
			PRMs[i].PrecursorMass = AntibodyUtils.GetSeqMassScaled(Ann.Annotation);
		}
		return Nodes;
	}

	/**
	 * A trie of DBs/HC.fasta, built in Dir.
	 */
	public static TrieDB MakeTrie(File Dir) throws IOException {
		File Fasta = new File(Dir, "HC.fasta");
		// Files.copy without REPLACE_EXISTING throws if HC.fasta is already in Dir, so this runs
		// once per Dir.
		Files.copy(new File(DIR + "DBs/HC.fasta").toPath(), Fasta.toPath());
		return new TrieDB(TrieDB.prepDB(Fasta.getPath(), new File(Dir, "HC.trie").getPath())[0]);
	}

	/**
	 * The templates of DBs/HC.constraints with anchors made from the DB hits, as Valens'
	 * CreateSequenceSeeds does before it chooses paths.
	 */
	public static Template[] LoadAnchoredTemplates(SpectrumNode[] Nodes, TrieDB DB) {
		Template[] All = Template.LoadAllTemplateConstraintsBinary(DIR + "DBs/HC.constraints");
		// Element 0 maps a protein ID to its peptides, and element 1 maps a peptide to indexes
		// into Nodes.
		Object[] Deets = AntibodyUtils.createSeedsFromDBSearchResults(Nodes, DB, false, false);
		Hashtable ProteinIDs = (Hashtable)Deets[0];
		Hashtable Peptides = (Hashtable)Deets[1];
		for (int i = 0; i < All.length; i++) {
			ArrayList PeptideList = (ArrayList)ProteinIDs.get(Integer.valueOf(All[i].ProteinID));
			// A template with no hits keeps no anchors but is still returned.
			if (PeptideList == null)
				continue;
			ArrayList Spectra = new ArrayList();
			for (int p = 0; p < PeptideList.size(); p++) {
				ArrayList Indexes = (ArrayList)Peptides.get(PeptideList.get(p));
				for (int j = 0; j < Indexes.size(); j++)
					Spectra.add(Nodes[((Integer)Indexes.get(j)).intValue()]);
			}
			All[i].CreateAnchors(Spectra, DB, false);
		}
		return All;
	}
}
