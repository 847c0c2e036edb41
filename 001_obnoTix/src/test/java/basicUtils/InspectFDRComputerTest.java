package basicUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

public class InspectFDRComputerTest {

	private static final String PSMS = "001_obnoTix/src/test/resources/basicUtils/inspectFDR/psms.txt";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Scan#, Annotation, InspectFDR and LocalFDR of each written row; the header comes first. */
	private static List<String> rows(File out) throws Exception {
		List<String> lines = Files.readAllLines(out.toPath());
		// Columns are found by header name after dropping the "#". A reordered file still reads
		// correctly.
		String[] head = lines.get(0).substring(1).split("\t");
		List<String> ret = new ArrayList<String>();
		for (String line : lines.subList(1, lines.size())) {
			String[] b = line.split("\t");
			ret.add(b[Utils.FindStringInArray(head, "Scan#")] + " " + b[Utils.FindStringInArray(head, "Annotation")] + " "
					+ b[Utils.FindStringInArray(head, "InspectFDR")] + " " + b[Utils.FindStringInArray(head, "LocalFDR")]);
		}
		return ret;
	}

	/**
	 * psms.txt by F-Score, charge 2: A 5.0 (scan 1), M 4.8 (scan 1 again: a second target of the
	 * spectrum, dropped), C 4.5, decoy 4.0, E 3.5, F 3.0, decoy 2.5, G 2.0; charge 3: H 1.0, decoy
	 * 0.9. Running decoys/targets for charge 2 is 0 0 .5 .333 .25 .5 .4; the best-first minimum
	 * gives A, C 0.0001 (never 0), E, F 0.25, G 0.4 over the 0.3 cutoff. Charge 3 rows come first.
	 */
	@Test
	public void psmFDRPerChargeKeepsOneTargetPerSpectrum() throws Exception {
		File out = new File(tmp.getRoot(), "psm.txt");
		// -a 1 selects FDR mode. -p 0.3 keeps rows whose FDR is at most 0.3.
		ProgramRun run = ProgramRun.run("basicUtils.InspectFDRComputer", "-r", PSMS, "-w", out.getPath(), "-a", "1", "-p", "0.3");
		assertEquals(run.toString(), 0, run.ExitCode);
		// H passes with its own charge's 0/1, raised to 1.0E-4. Outside peptide mode LocalFDR is
		// written as -1.0.
		assertEquals(Arrays.asList("8 K.HHHHHHHH.G 1.0E-4 -1.0", "1 K.AAAAAAAA.G 1.0E-4 -1.0", "2 K.CCCCCCCC.G 1.0E-4 -1.0",
				"4 K.EEEKEEEE.G 0.25 -1.0", "5 K.FFFFFFFF.G 0.25 -1.0"), rows(out));
	}

	/**
	 * Peptide FDR (-q) runs over all charges in score order without taking the minimum: A, C
	 * 0.0001, E 1/3, F 1/4, G 2/5, H 2/6, so at 0.34 A C E F H pass; E has a missed cleavage and
	 * -m 0 drops it. LocalFDR is one block per charge: 2 decoys / 5 targets for charge 2, 1/1 for 3.
	 */
	@Test
	public void peptideFDRWithMissedCleavageLimit() throws Exception {
		File out = new File(tmp.getRoot(), "pep.txt");
		// -q turns on peptide FDR. -m 0 allows no missed cleavage.
		ProgramRun run = ProgramRun.run("basicUtils.InspectFDRComputer", "-r", PSMS, "-w", out.getPath(), "-a", "1", "-p", "0.34", "-q", "-m", "0");
		assertEquals(run.toString(), 0, run.ExitCode);
		// LocalFDR is 2/5 = 0.4 for charge 2 and 1/1 for charge 3. H's InspectFDR is 2/6.
		assertEquals(Arrays.asList("1 K.AAAAAAAA.G 1.0E-4 0.4", "2 K.CCCCCCCC.G 1.0E-4 0.4", "5 K.FFFFFFFF.G 0.25 0.4",
				"8 K.HHHHHHHH.G 0.3333333333333333 1.0"), rows(out));
	}

	/**
	 * Local peptide FDR (-q -l) when the last row repeats a peptide (C at F-Score 0.5): the one
	 * block, 3 decoy peptides over 6 target ones, still gets its FDR 0.5, so all targets pass.
	 */
	@Test
	public void localPeptideFDRClosesTheLastBlock() throws Exception {
		File in = new File(tmp.getRoot(), "psms.txt");
		List<String> lines = new ArrayList<String>(Files.readAllLines(new File(PSMS).toPath()));
		// This copies C's row with scan 10, charge 3 and F-Score 0.5. The replaced texts must
		// match psms.txt exactly, or the new row stays a plain copy.
		lines.add(lines.get(3).replace("s.mzXML\t2\t", "s.mzXML\t10\t").replace("\t2\t1.0\t8\t", "\t3\t1.0\t8\t").replace("\t4.5\t", "\t0.5\t"));
		Files.write(in.toPath(), lines);
		File out = new File(tmp.getRoot(), "local.txt");
		ProgramRun run = ProgramRun.run("basicUtils.InspectFDRComputer", "-r", in.getPath(), "-w", out.getPath(), "-a", "1", "-p", "0.5", "-q", "-l");
		assertEquals(run.toString(), 0, run.ExitCode);
		// Every target gets the single block's FDR of 3/6 = 0.5, so all pass the 0.5 cut.
		assertEquals(Arrays.asList("1 K.AAAAAAAA.G 0.5 0.4", "2 K.CCCCCCCC.G 0.5 0.4", "4 K.EEEKEEEE.G 0.5 0.4", "5 K.FFFFFFFF.G 0.5 0.4",
				"7 K.GGGGGGGG.G 0.5 0.4", "8 K.HHHHHHHH.G 0.5 0.5"), rows(out));
	}

	@Test
	public void refusesMissingArgumentsAndBadCutoffs() {
		File out = new File(tmp.getRoot(), "never.txt");
		// A missing -p prints usage and exits 0.
		ProgramRun run = ProgramRun.run("basicUtils.InspectFDRComputer", "-r", PSMS, "-w", out.getPath(), "-a", "1");
		assertEquals(0, run.ExitCode);
		assertTrue(run.Err, run.Err.contains("Missing required arguments") && run.Err.contains("-p [NUM]"));

		run = ProgramRun.run("basicUtils.InspectFDRComputer", "-r", PSMS, "-w", out.getPath(), "-a", "1", "-p", "1.5");
		// A cut-off above 1 is refused.
		assertTrue(run.Err, run.Err.contains("Invalid FDR cutoff: 1.5"));

		run = ProgramRun.run("basicUtils.InspectFDRComputer", "-r", PSMS, "-w", out.getPath(), "-a", "0", "-p", "0.1");
		assertTrue(run.Err, run.Err.contains("evalue cutoff is not supported"));
		// None of the three refused runs creates the output file.
		assertFalse(out.exists());
	}
}
