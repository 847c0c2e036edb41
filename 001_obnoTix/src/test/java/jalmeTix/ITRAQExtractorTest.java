package jalmeTix;

import static testUtils.ProgramRun.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testUtils.ProgramRun;

/**
 * spectra/itraq.mzXML holds MS1 scan 1, MS2 scans 2-5, MS1 scan 6, a lone MS2 scan 7 and MS1 scan
 * 8. Reporter peaks: scan 2 at 113.1..121.1 with intensities 1..8; scan 3 at 114.1 (100), 115.0
 * (200), 116.5 (300, 0.39 off) and 117.2 (400); scan 4 at 113.2 (11), 114.0 (12) and 121.0 (18);
 * scan 5 at 113.9 (10), 114.2 (20), 115.1 (30), 116.1 (40) and 117.1 (50).
 */
public class ITRAQExtractorTest {

	private static final String RES = "001_obnoTix/src/test/resources/jalmeTix/itraqExtractor/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * CID before PQD pairs scans 2-3 and 4-5. The CID identification of scan 2 reports PQD scan 3
	 * and its ions (116.5 is outside 0.3 of 116.1116, so 0); the PQD identification of scan 5
	 * reports itself and takes the nearest peak, 114.2 rather than 113.9.
	 */
	@Test
	public void mainAppendsFourPlexIonsCIDFirst() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");

		// -m gives the plex, -o the scan order; 0 is CID first (here) and 1 is PQD first (next
		// test).
		ProgramRun r = ProgramRun.run("jalmeTix.ITRAQExtractor", "-r", RES + "results_cid_first.txt", "-d", RES + "spectra",
				"-m", "4", "-o", "0", "-w", out.getPath());

		assertEquals(r.toString(), 0, r.ExitCode);
		// 115.0 is 0.108 and 117.2 is 0.085 from their channels, within 0.3, so both count.
		// ReporterScan is the scan the ions come from, not always the identified one.
		assertEquals("#SpectrumFile\tScan#\tAnnotation\tProtein\tReporterScan\tScanType\t114.1112\t115.1083\t116.1116\t117.115\n" +
				"/run/itraq.mzXML\t2\tK.PEPTIDE.R\tp1\t3\tCID\t100.0\t200.0\t0.0\t400.0\n" +
				"/run/itraq.mzXML\t5\tR.AAAK.G\tp2\t5\tPQD\t20.0\t30.0\t40.0\t50.0\n", read(out));
	}

	/**
	 * PQD before CID pairs scans 2-3 and 4-5 the other way round: the CID identification of scan
	 * 3 takes scan 2's ions, the PQD identification of scan 4 its own.
	 */
	@Test
	public void eightPlexPQDFirst() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");

		ProgramRun r = ProgramRun.run("jalmeTix.ITRAQExtractor", "-r", RES + "results_pqd_first.txt", "-d", RES + "spectra",
				"-m", "8", "-o", "1", "-w", out.getPath());

		assertEquals(r.toString(), 0, r.ExitCode);
		// 8-plex has no 120 channel. Scan 4's 113.2, 114.0 and 121.0 lie 0.09, 0.11 and 0.12 off
		// their channels; the other five channels have no peak and read 0.0.
		assertEquals("#SpectrumFile\tScan#\tAnnotation\tProtein\tReporterScan\tScanType\t113.1079\t114.1112\t115.1083\t116.1116\t117.115\t118.112\t119.1154\t121.1221\n" +
				"/run/itraq.mzXML\t3\tK.PEPTIDE.R\tp1\t2\tCID\t1.0\t2.0\t3.0\t4.0\t5.0\t6.0\t7.0\t8.0\n" +
				"/run/itraq.mzXML\t4\tR.AAAK.G\tp2\t4\tPQD\t11.0\t12.0\t0.0\t0.0\t0.0\t0.0\t0.0\t18.0\n", read(out));
	}

	/** Scan 7 has no mate before the next MS1 scan, so an identification of it has no ions. */
	@Test
	public void loneScanIdentificationIsAnError() throws Exception {
		ProgramRun r = ProgramRun.run("jalmeTix.ITRAQExtractor", "-r", RES + "results_lone_scan.txt", "-d", RES + "spectra",
				"-m", "4", "-o", "0", "-w", new File(tmp.getRoot(), "out.txt").getPath());

		assertEquals(r.toString(), 255, r.ExitCode);
		// The lone scan first gets a warning while the spectra are read; the error comes when an
		// identification asks for its ions.
		assertTrue(r.toString(), r.Err.contains("WARNING: We have a lone CID scan (7"));
		assertTrue(r.toString(), r.Err.contains("ERROR: We found a scan with no ions 'itraq.mzXML:7'"));
	}

	@Test
	public void usageOnMissingOrderAndErrorOnBadPlex() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");

		ProgramRun r = ProgramRun.run("jalmeTix.ITRAQExtractor", "-r", RES + "results_cid_first.txt", "-d", RES + "spectra",
				"-m", "4", "-w", out.getPath());
		assertEquals(r.toString(), 255, r.ExitCode);
		// Without -o the usage text goes to stderr, with the same status as a bad plex.
		assertTrue(r.toString(), r.Err.contains(ITRAQExtractor.UsageInfo));

		r = ProgramRun.run("jalmeTix.ITRAQExtractor", "-r", RES + "results_cid_first.txt", "-d", RES + "spectra",
				"-m", "6", "-o", "0", "-w", out.getPath());
		assertEquals(r.toString(), 255, r.ExitCode);
		// This error goes to stdout, not stderr.
		assertTrue(r.toString(), r.Out.contains("ERROR: 6 is not a valid plex"));
	}
}
