package obnoTix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testUtils.ProgramRun;

public class ORFUseAnalyzerTest {

	private static final String LOCATIONS = "001_obnoTix/src/test/resources/obnoTix/orfuse_locations.txt";
	/**
	 * The ORF and splice-graph databases are shared with the ms2dbUtils resources.
	 */
	private static final String DB_DIR = "001_obnoTix/src/test/resources/ms2dbUtils";

	/**
	 * orfuse_locations.txt: three unique peptides on a 50-residue ORF (PEPTIDE inside a splice-graph
	 * exon, VARSPL across a link, DKWWY across two unlinked exons), a non-unique one on a 100-residue
	 * ORF, a unique one (MKLVAR, in an exon) on a 200-residue ORF that lands in the last bin, and a
	 * location on a protein that is not a six-frame ORF, which is ignored.
	 */
	@Test
	public void binsLocationsAndCountsPeptidesFoundInSpliceGraphs() {
		ProgramRun r = ProgramRun.run("obnoTix.ORFUseAnalyzer", "-r", LOCATIONS, "-d", DB_DIR);
		assertEquals(r.toString(), 0, r.ExitCode);
		// Bins are ten residues wide, from 40 to 139. The 200-residue ORF is counted in the last
		// bin, so lengths beyond it are clamped there. The 6 loaded locations include the ignored
		// one. The non-unique location adds a location but no peptide. DKWWY spans unlinked exons,
		// so only 2 of 3 are recovered.
		String expected = "Looking at locations in " + LOCATIONS + "\n"
				+ " - loaded 6 locations\n"
				+ "[40-49]: 0 locations with 0 peptides with 0 recovered!\n"
				+ "[50-59]: 3 locations with 3 peptides with 2 recovered!\n"
				+ "[60-69]: 0 locations with 0 peptides with 0 recovered!\n"
				+ "[70-79]: 0 locations with 0 peptides with 0 recovered!\n"
				+ "[80-89]: 0 locations with 0 peptides with 0 recovered!\n"
				+ "[90-99]: 0 locations with 0 peptides with 0 recovered!\n"
				+ "[100-109]: 1 locations with 0 peptides with 0 recovered!\n"
				+ "[110-119]: 0 locations with 0 peptides with 0 recovered!\n"
				+ "[120-129]: 0 locations with 0 peptides with 0 recovered!\n"
				+ "[130-139]: 1 locations with 1 peptides with 1 recovered!\n";
		assertEquals(r.toString(), expected, r.Out);
		// A clean run writes nothing to stderr.
		assertEquals(r.toString(), "", r.Err);
	}
}
