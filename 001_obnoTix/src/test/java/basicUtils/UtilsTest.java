/*
 * Calls the static helpers of Utils directly with fixed inputs and checks what they return: option
 * and config parsing into Hashtables, decoy and peptide-string handling, missed-cleavage counts,
 * codon translation on both strands, splice frames, path splitting and running shell commands. The
 * private reverseStrand helper builds the codon that the translation test reads off the reverse
 * strand. The TemporaryFolder rule gives the config and command tests a fresh directory each.
 */
package basicUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void commandLineKeepsValuesFlagsAndDropsAValuelessOption() {
		String[] options = {"-r", "-w", "-d", "-n"};
		// takesValue lines up with options by index, so only -d is a bare flag here.
		boolean[] takesValue = {true, true, false, true};
		Hashtable args = Utils.ParseCommandLine(new String[] {"-d", "-r", "in.gff", "-l", "-n"}, options, takesValue);
		assertEquals("in.gff", args.get("-r"));
		assertTrue(args.containsKey("-d"));
		// an unlisted flag is kept for its presence (NovelPeptideDiscoveryCurvePlotter's -l)
		assertTrue(args.containsKey("-l"));
		// -w was never given and -n lost its value, so a caller's required check fails
		assertFalse(args.containsKey("-w"));
		assertFalse(args.containsKey("-n"));

		// The Multi variant collects every occurrence of an option into a list in command-line
		// order, so -r gives [a.txt, b.txt] even with -d between them.
		Hashtable multi = Utils.ParseCommandLineMulti(new String[] {"-r", "a.txt", "-d", "-r", "b.txt", "-w", "out"}, options, takesValue);
		assertEquals(Arrays.asList("a.txt", "b.txt"), multi.get("-r"));
		assertEquals(Arrays.asList("out"), multi.get("-w"));
		assertTrue(multi.containsKey("-d"));
	}

	@Test
	public void configFileGathersEveryLineOfAName() throws Exception {
		File config = tmp.newFile("valens.cfg");
		FileWriter w = new FileWriter(config);
		// The comment line, the blank line and the unlisted name bogus must all be skipped, and
		// spectra appears twice.
		w.write("# comment\nspectra,a.mzXML\n\nfixedmod,C,57.021\nspectra,b.mzXML\nbogus,1\n");
		w.close();
		Hashtable p = Utils.ParseInputFile(config.getPath(), new String[] {"spectra", "fixedmod", "db"}, new int[] {2, 2, 1});
		ArrayList spectra = (ArrayList)p.get("spectra");
		assertEquals(2, spectra.size());
		// Each line's values are kept as a String[] in a per-name ArrayList in file order, so
		// index 1 is the second spectra line.
		assertEquals("b.mzXML", ((String[])spectra.get(1))[0]);
		assertArrayEquals(new String[] {"C", "57.021"}, (String[])((ArrayList)p.get("fixedmod")).get(0));
		// A name that is listed but never appears in the file gets no key at all.
		assertFalse(p.containsKey("db"));
		assertFalse(p.containsKey("bogus"));
	}

	@Test
	public void decoyProteinsStartWithXXX() {
		assertTrue(Utils.IsDecoyProtein("XXX.sp|P12345|ALBU_HUMAN"));
		assertTrue(Utils.IsDecoyProtein("XXX_chr1@0@120@1"));
		assertFalse(Utils.IsDecoyProtein("sp|P12345|ALBU_HUMAN"));
		// XXX only marks a decoy as a prefix.
		assertFalse(Utils.IsDecoyProtein("protXXX"));
	}

	@Test
	public void unmoddedPeptidesLoseFlanksAndMods() {
		assertEquals("MPEPTIDE", Utils.GetUnModded("K.M+16PEPT+80IDE.R"));
		assertEquals("ACDK", Utils.GetUnModded("-.AC+57DK.-"));
		assertEquals("PEPTIDE", Utils.GetUnModded("PEPT-18IDE"));
		assertEquals("PEPTIDE", Utils.GetUnModded("K.PEPTIDE+0.98.R"));
		assertEquals("PEPT+80IDE", Utils.RemoveFlankingAAs("K.PEPT+80IDE.R"));
		assertEquals("PEPTIDE", Utils.RemoveFlankingAAs("PEPTIDE"));
	}

	@Test
	public void missedCleavagesSkipTheLastResidueAndProline() {
		assertEquals(0, Utils.CountMissedCleavages("PEPTIDEK"));
		// K before T counts; R before P does not
		assertEquals(1, Utils.CountMissedCleavages("PEPKTIDERPEK"));
		// Flanks and the +42 are dropped first, leaving AKGRGK; K at index 1 and R at index 3
		// count, the final K does not, giving 2.
		assertEquals(2, Utils.CountMissedCleavages("K.AK+42GRGK.R"));
	}

	@Test
	public void codonsTranslateOnBothStrands() {
		assertEquals('M', Utils.translateCodon("ATG".toCharArray(), 0));
		assertEquals('F', Utils.translateCodon("ttc".toCharArray(), 0));
		assertEquals(Utils.STOP_AA, Utils.translateCodon("TGA".toCharArray(), 0));
		// vertebrate mitochondrial code reads TGA as W
		assertEquals("Vertebrate Mitochondrial", Utils.dnaCodeNames[1]);
		assertEquals('W', Utils.translateCodon("TGA".toCharArray(), 1));
		assertEquals('X', Utils.translateCodon("ANG".toCharArray(), 0));
		// SixFrameBuilder's "***" placeholder ends a frame; a foreign character gives 0
		assertEquals(Utils.STOP_AA, Utils.translateCodon("**A".toCharArray(), 0));
		assertEquals((char)0, Utils.translateCodon("AZG".toCharArray(), 0));

		// the reverse strand as SixFrameBuilder reads it: complement each base and push it in
		// front, so forward "CAT" gives ATG and forward "TTA" gives the stop TAA
		assertEquals('M', reverseStrand("CAT"));
		assertEquals(Utils.STOP_AA, reverseStrand("TTA"));
		assertEquals('c', Utils.Complement('g'));
	}

	/**
	 * Each pass shifts the earlier bases one place right, so the complement of the last forward
	 * base ends up first: CAT pushes G, T, A and leaves ATG.
	 */
	private static char reverseStrand(String forward) {
		char[] codon = new char[3];
		for (int i = 0; i < 3; i++) {
			codon[2] = codon[1];
			codon[1] = codon[0];
			codon[0] = Utils.Complement(forward.charAt(i));
		}
		return Utils.translateCodon(codon, 0);
	}

	@Test
	public void splicedSegmentsCarryTheirFrame() {
		// [100,131) holds 31 bases: 10 codons and one left over, so the next segment starts 2
		// bases into its first whole codon: frame (200+2)%3
		assertArrayEquals(new int[][] {{100, 131, 1}, {200, 230, 1}}, Utils.GetSpliceInfo("131-200", 1, 100, 230));
		// reverse strand reads from the end; junctions may be written high-low
		assertArrayEquals(new int[][] {{100, 131, 0}, {200, 229, 0}}, Utils.GetSpliceInfo("200-131", 0, 100, 229));
		// With no junction string the whole range comes back as one segment carrying the given
		// frame.
		assertArrayEquals(new int[][] {{100, 160, 1}}, Utils.GetSpliceInfo(null, 1, 100, 160));
	}

	@Test
	public void pathHelpersSplitNamesAndExtensions() {
		String path = "data" + File.separator + "run1.rescored.txt";
		assertEquals("run1.rescored.txt", Utils.GetBaseName(path));
		assertEquals("run1.rescored", Utils.GetBaseNameNoExtension(path));
		assertEquals(".txt", Utils.GetFileExtension(path));
		assertEquals("data" + File.separator + "run1.rescored", Utils.GetFileNameNoExtension(path));
		assertEquals("", Utils.GetFileExtension("README"));
	}

	@Test
	public void runCommandWorksInTheGivenFolderAndReportsFailure() throws Exception {
		File dir = tmp.newFolder("run");
		// The relative name made.txt lands in dir, so the command runs in the folder given as the
		// third argument.
		Utils.RunCommand("touch made.txt", null, dir.getPath());
		assertTrue(new File(dir, "made.txt").isFile());
		try {
			// fail throws an AssertionError, which is an Error rather than an Exception and so is
			// not swallowed by the catch.
			Utils.RunCommand("false", null, dir.getPath());
			fail("a failing command must throw");
		} catch (Exception expected) {
		}
	}
}
