// Stand-in for MS-GF+ (edu.ucsd.msjava.ui.MSGFPlus), the database search engine, which cannot be
// had here. main takes the arguments antibody.Valens and antibody.RandomTester pass and does a small
// real search: it digests the FASTA (with reversed decoys named XXX_... for -tda 1), takes the
// peptides whose mass is within the precursor tolerance of each MGF spectrum, scores them by the
// singly charged b and y ions that match a peak within 0.5 Da, and writes each spectrum's best
// peptide (rank 1) as mzIdentML 1.1, the form basicUtils.InspectAnnotation.LoadMzIdentMLFile reads,
// with a target-decoy q-value (MS-GF:QValue).
//
// Arguments, each a flag followed by its value:
//   -s MGF      the spectra; a spectrum's scan is its SCANS= value, else its index in the file from 0
//   -d FASTA    the protein database
//   -t TOL      precursor tolerance: "2.0Da", "20ppm", or a bare number of Daltons (default 20ppm)
//   -e N        enzyme: 0 any cleavage, 1 trypsin (after K or R; the default), 2 chymotrypsin (after F,
//               Y, W or L)
//   -mod FILE   residue set: lines "MASS,RESIDUES,fix,any,NAME" add MASS to each of RESIDUES; lines
//               with '=' (such as NumMods=1) and '#' comments are skipped; "opt" lines are not
//               supported and are skipped with a warning. Without -mod, C carries +57.021464.
//   -tda 1      also search the reversed proteins as decoys
//   -thread N   accepted; the search runs in one thread
//   -o FILE     the .mzid to write
// Peptides have 6 to 40 residues; CHARGE= gives the precursor charge, else 2 and 3 are tried.
package edu.ucsd.msjava.ui;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the options, digests the FASTA into a mass-sorted peptide list and matches each spectrum's
 * precursor window against it. The best match per spectrum gets a target-decoy q-value before it
 * is written as mzIdentML. Unlike MS-GF+, whose scores come from its probabilistic spectrum
 * scoring model, every score here counts matched fragment ions.
 */
public class MSGFPlus {

	private static final double PROTON = 1.007276;
	private static final double H2O = 18.010565;
	private static final double FRAGMENT_TOLERANCE = 0.5;
	private static final int MIN_LENGTH = 6;
	private static final int MAX_LENGTH = 40;
	private static final String DECOY_PREFIX = "XXX_";
	private static final String RESIDUES = "ACDEFGHIKLMNPQRSTVWY";
	private static final double[] RESIDUE_MASSES = {71.03711, 103.00919, 115.02694, 129.04259, 147.06841, 57.02146,
			137.05891, 113.08406, 128.09496, 113.08406, 131.04049, 114.04293, 97.05276, 128.05858, 156.10111,
			87.03203, 101.04768, 99.06841, 186.07931, 163.06333};

	private static class Spectrum {
		String title;
		int index;
		int scan;
		double precursorMz;
		int[] charges;
		double[] mz;
		double[] intensity;
	}

	private static class Evidence {
		int protein;
		int start;
		char pre;
		char post;
		boolean decoy;
	}

	private static class Candidate {
		String sequence;
		double mass;
		List<Evidence> evidence = new ArrayList<Evidence>();
	}

	private static class Match {
		Spectrum spectrum;
		Candidate peptide;
		int charge;
		double score;
		boolean decoy;
		double qValue;
	}

	public static void main(String[] args) {
		Map<String, String> options = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (!Arrays.asList("-s", "-d", "-t", "-e", "-mod", "-tda", "-thread", "-o").contains(args[i]))
				System.err.println("WARNING: MS-GF+ stand-in ignores " + args[i] + " " + args[i + 1]);
			options.put(args[i], args[i + 1]);
		}
		if (!options.containsKey("-s") || !options.containsKey("-d") || !options.containsKey("-o")) {
			System.err.println("ERROR: MS-GF+ stand-in needs -s SPECTRA -d FASTA -o OUTPUT.mzid");
			return;
		}
		try {
			search(options);
		} catch (IOException | RuntimeException e) {
			System.err.println("ERROR: MS-GF+ stand-in: " + e);
		}
	}

	private static void search(Map<String, String> options) throws IOException {
		double[] masses = new double[26];
		for (int i = 0; i < RESIDUES.length(); i++)
			masses[RESIDUES.charAt(i) - 'A'] = RESIDUE_MASSES[i];
		if (options.containsKey("-mod"))
			readMods(options.get("-mod"), masses);
		else
			masses['C' - 'A'] += 57.021464;

		String tol = options.containsKey("-t") ? options.get("-t").trim() : "20ppm";
		boolean ppm = tol.toLowerCase().endsWith("ppm");
		double tolerance = Double.parseDouble(tol.replaceAll("(?i)(ppm|da)$", "").trim());
		int enzyme = Integer.parseInt(options.containsKey("-e") ? options.get("-e").trim() : "1");
		boolean decoys = "1".equals(options.get("-tda"));

		List<String> names = new ArrayList<String>();
		List<String> proteins = new ArrayList<String>();
		readFasta(options.get("-d"), names, proteins);
		int numTargets = names.size();
		if (decoys) {
			for (int i = 0; i < numTargets; i++) {
				names.add(DECOY_PREFIX + names.get(i));
				proteins.add(new StringBuilder(proteins.get(i)).reverse().toString());
			}
		}
		List<Candidate> candidates = digest(proteins, numTargets, enzyme, masses);
		List<Spectrum> spectra = readMgf(options.get("-s"));

		List<Match> matches = new ArrayList<Match>();
		for (Spectrum spec : spectra) {
			Match best = null;
			for (int charge : spec.charges) {
				// Only the monoisotopic precursor mass is tried; MS-GF+ by default also tries an
				// isotope error of 1 (-ti 0,1), so a peptide whose recorded precursor is one
				// isotope off is found there but not here.
				double mass = (spec.precursorMz - PROTON) * charge;
				double window = ppm ? mass * tolerance / 1e6 : tolerance;
				for (int i = lowerBound(candidates, mass - window); i < candidates.size()
						&& candidates.get(i).mass <= mass + window; i++) {
					// The score is the number of matched b and y ions plus the fraction of
					// intensity they explain. MS-GF+ ranks by its spectral E-value instead, so the
					// rank-1 peptide can differ.
					double score = score(candidates.get(i).sequence, masses, spec);
					if (best == null || score > best.score) {
						best = new Match();
						best.spectrum = spec;
						best.peptide = candidates.get(i);
						best.charge = charge;
						best.score = score;
					}
				}
			}
			if (best != null) {
				best.decoy = true;
				for (Evidence e : best.peptide.evidence)
					best.decoy &= e.decoy;
				matches.add(best);
			}
		}
		assignQValues(matches);
		writeMzid(options.get("-o"), options.get("-s"), options.get("-d"), names, matches);
		System.out.println("MS-GF+ stand-in: " + spectra.size() + " spectra, " + candidates.size() + " peptides, "
				+ matches.size() + " matches written to " + options.get("-o"));
	}

	private static void readMods(String fileName, double[] masses) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#") || line.contains("="))
				continue;
			String[] bits = line.split(",");
			if (bits.length < 3 || !bits[2].trim().equalsIgnoreCase("fix")) {
				System.err.println("WARNING: MS-GF+ stand-in skips modification '" + line + "'");
				continue;
			}
			double delta = Double.parseDouble(bits[0].trim());
			for (char aa : bits[1].trim().toUpperCase().toCharArray())
				if (mass(masses, aa) != 0.0)
					masses[aa - 'A'] += delta;
		}
		reader.close();
	}

	private static void readFasta(String fileName, List<String> names, List<String> proteins) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		StringBuilder seq = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.startsWith(">")) {
				if (seq != null)
					proteins.add(seq.toString());
				names.add(line.substring(1).trim().split("\\s+")[0]);
				seq = new StringBuilder();
			} else if (seq != null) {
				seq.append(line.replaceAll("\\s", "").toUpperCase());
			}
		}
		if (seq != null)
			proteins.add(seq.toString());
		reader.close();
	}

	private static boolean cleavesAfter(char aa, int enzyme) {
		if (enzyme == 1)
			return aa == 'K' || aa == 'R';
		if (enzyme == 2)
			return aa == 'F' || aa == 'Y' || aa == 'W' || aa == 'L';
		return true;
	}

	/**
	 * The peptides of every protein whose both ends are cleavage sites (or protein ends), sorted by
	 * mass (residues plus water), each with all its locations.
	 */
	private static List<Candidate> digest(List<String> proteins, int numTargets, int enzyme, double[] masses) {
		// MS-GF+ accepts more enzyme numbers than 0 to 2 (for example Lys-C and Glu-C). Here any
		// other value throws, and main only prints the error and writes no output.
		if (enzyme < 0 || enzyme > 2)
			throw new IllegalArgumentException("enzyme " + enzyme + " is not one of 0, 1 or 2");
		Map<String, Candidate> bySequence = new LinkedHashMap<String, Candidate>();
		for (int p = 0; p < proteins.size(); p++) {
			String protein = proteins.get(p);
			for (int start = 0; start < protein.length(); start++) {
				if (start > 0 && !cleavesAfter(protein.charAt(start - 1), enzyme))
					continue;
				double mass = H2O;
				for (int end = start + 1; end <= protein.length() && end - start <= MAX_LENGTH; end++) {
					double residue = mass(masses, protein.charAt(end - 1));
					if (residue == 0.0)
						break;
					mass += residue;
					if (end - start < MIN_LENGTH || (end < protein.length() && !cleavesAfter(protein.charAt(end - 1), enzyme)))
						continue;
					String sequence = protein.substring(start, end);
					Candidate c = bySequence.get(sequence);
					if (c == null) {
						c = new Candidate();
						c.sequence = sequence;
						c.mass = mass;
						bySequence.put(sequence, c);
					}
					Evidence e = new Evidence();
					e.protein = p;
					e.start = start;
					e.pre = start == 0 ? '-' : protein.charAt(start - 1);
					e.post = end == protein.length() ? '-' : protein.charAt(end);
					e.decoy = p >= numTargets;
					c.evidence.add(e);
				}
			}
		}
		List<Candidate> ret = new ArrayList<Candidate>(bySequence.values());
		Collections.sort(ret, (a, b) -> Double.compare(a.mass, b.mass));
		return ret;
	}

	/**
	 * Residue mass of a letter, 0 for anything that is not one of the 20 residues.
	 */
	private static double mass(double[] masses, char aa) {
		return aa >= 'A' && aa <= 'Z' ? masses[aa - 'A'] : 0.0;
	}

	private static int lowerBound(List<Candidate> candidates, double mass) {
		int lo = 0, hi = candidates.size();
		while (lo < hi) {
			int mid = (lo + hi) / 2;
			if (candidates.get(mid).mass < mass)
				lo = mid + 1;
			else
				hi = mid;
		}
		return lo;
	}

	/**
	 * The number of singly charged b and y ions within FRAGMENT_TOLERANCE of a peak, plus the
	 * fraction of the spectrum's intensity in the peaks they match.
	 */
	private static double score(String peptide, double[] masses, Spectrum spec) {
		double total = 0.0;
		for (double in : spec.intensity)
			total += in;
		boolean[] used = new boolean[spec.mz.length];
		int ions = 0;
		double prefix = 0.0;
		double full = H2O;
		for (int i = 0; i < peptide.length(); i++)
			full += mass(masses, peptide.charAt(i));
		for (int i = 0; i < peptide.length() - 1; i++) {
			prefix += mass(masses, peptide.charAt(i));
			double[] ionMz = {prefix + PROTON, full - prefix + PROTON};
			for (double mz : ionMz) {
				boolean found = false;
				for (int k = 0; k < spec.mz.length; k++) {
					if (Math.abs(spec.mz[k] - mz) <= FRAGMENT_TOLERANCE) {
						used[k] = true;
						found = true;
					}
				}
				if (found)
					ions++;
			}
		}
		double explained = 0.0;
		for (int k = 0; k < used.length; k++)
			if (used[k])
				explained += spec.intensity[k];
		return ions + (total > 0 ? explained / total : 0.0);
	}

	/**
	 * q-value of a match: the lowest decoy/target ratio among the matches at or below its score.
	 */
	private static void assignQValues(List<Match> matches) {
		// The q-values come from this stub's score, whereas MS-GF+ derives them from the spectral
		// E-value.
		Collections.sort(matches, (a, b) -> Double.compare(b.score, a.score));
		double[] fdr = new double[matches.size()];
		int targets = 0, decoys = 0;
		for (int i = 0; i < matches.size(); i++) {
			if (matches.get(i).decoy)
				decoys++;
			else
				targets++;
			fdr[i] = (double)decoys / Math.max(1, targets);
		}
		double min = Double.MAX_VALUE;
		for (int i = matches.size() - 1; i >= 0; i--) {
			min = Math.min(min, fdr[i]);
			matches.get(i).qValue = min;
		}
		Collections.sort(matches, (a, b) -> Integer.compare(a.spectrum.index, b.spectrum.index));
	}

	private static List<Spectrum> readMgf(String fileName) throws IOException {
		List<Spectrum> ret = new ArrayList<Spectrum>();
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		Spectrum spec = null;
		List<double[]> peaks = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.equals("BEGIN IONS")) {
				spec = new Spectrum();
				spec.index = ret.size();
				spec.scan = spec.index;
				spec.title = "index: " + (spec.index + 1);
				spec.charges = new int[] {2, 3};
				peaks = new ArrayList<double[]>();
			} else if (spec == null) {
				continue;
			} else if (line.equals("END IONS")) {
				spec.mz = new double[peaks.size()];
				spec.intensity = new double[peaks.size()];
				for (int i = 0; i < peaks.size(); i++) {
					spec.mz[i] = peaks.get(i)[0];
					spec.intensity[i] = peaks.get(i)[1];
				}
				ret.add(spec);
				spec = null;
			} else if (line.startsWith("TITLE=")) {
				spec.title = line.substring(6);
			} else if (line.startsWith("SCANS=")) {
				spec.scan = Integer.parseInt(line.substring(6).trim().split("[-,]")[0]);
			} else if (line.startsWith("PEPMASS=")) {
				spec.precursorMz = Double.parseDouble(line.substring(8).trim().split("\\s+")[0]);
			} else if (line.startsWith("CHARGE=")) {
				String[] bits = line.substring(7).split("(\\s|,|and)+");
				spec.charges = new int[bits.length];
				for (int i = 0; i < bits.length; i++)
					spec.charges[i] = Integer.parseInt(bits[i].replaceAll("[+-]", ""));
			} else if (line.length() > 0 && Character.isDigit(line.charAt(0))) {
				String[] bits = line.split("\\s+");
				peaks.add(new double[] {Double.parseDouble(bits[0]), bits.length > 1 ? Double.parseDouble(bits[1]) : 1.0});
			}
		}
		reader.close();
		return ret;
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String cv(String accession, String name, String value) {
		return "<cvParam accession=\"" + accession + "\" cvRef=\"PSI-MS\" " + (value == null ? "" : "value=\"" + xml(value) + "\" ")
				+ "name=\"" + name + "\"/>";
	}

	private static void writeMzid(String fileName, String spectrumFile, String dbFile, List<String> names, List<Match> matches)
			throws IOException {
		Map<Candidate, List<Integer>> evidenceIds = new LinkedHashMap<Candidate, List<Integer>>();
		StringBuilder evidence = new StringBuilder();
		int numEvidence = 0;
		boolean[] usedProtein = new boolean[names.size()];
		for (Match m : matches) {
			if (evidenceIds.containsKey(m.peptide))
				continue;
			List<Integer> ids = new ArrayList<Integer>();
			for (Evidence e : m.peptide.evidence) {
				numEvidence++;
				ids.add(numEvidence);
				usedProtein[e.protein] = true;
				evidence.append("    <PeptideEvidence isDecoy=\"" + e.decoy + "\" post=\"" + e.post + "\" pre=\"" + e.pre
						+ "\" end=\"" + (e.start + m.peptide.sequence.length()) + "\" start=\"" + (e.start + 1)
						+ "\" peptide_ref=\"Pep_" + m.peptide.sequence + "\" dBSequence_ref=\"DBSeq" + (e.protein + 1)
						+ "\" id=\"PepEv_" + numEvidence + "\"/>\n");
			}
			evidenceIds.put(m.peptide, ids);
		}

		PrintWriter out = new PrintWriter(new FileWriter(fileName));
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<MzIdentML id=\"MS-GF+\" version=\"1.1.0\" xmlns=\"http://psidev.info/psi/pi/mzIdentML/1.1\">");
		out.println("<cvList>\n    <cv id=\"PSI-MS\" fullName=\"PSI-MS\" uri=\"psi-ms.obo\"/>\n</cvList>");
		out.println("<AnalysisSoftwareList>\n    <AnalysisSoftware name=\"MS-GF+ stand-in\" id=\"ID_software\"/>\n</AnalysisSoftwareList>");
		out.println("<SequenceCollection>");
		for (int p = 0; p < names.size(); p++)
			if (usedProtein[p])
				out.println("    <DBSequence accession=\"" + xml(names.get(p)) + "\" searchDatabase_ref=\"SearchDB_1\" id=\"DBSeq" + (p + 1) + "\"/>");
		for (Candidate c : evidenceIds.keySet())
			out.println("    <Peptide id=\"Pep_" + c.sequence + "\">\n        <PeptideSequence>" + c.sequence
					+ "</PeptideSequence>\n    </Peptide>");
		out.print(evidence);
		out.println("</SequenceCollection>");
		out.println("<DataCollection>");
		out.println("    <Inputs>\n        <SearchDatabase location=\"" + xml(dbFile) + "\" id=\"SearchDB_1\"/>");
		out.println("        <SpectraData location=\"" + xml(spectrumFile) + "\" id=\"SID_1\"/>\n    </Inputs>");
		out.println("    <AnalysisData>\n        <SpectrumIdentificationList id=\"SI_LIST_1\">");
		for (Match m : matches) {
			double calc = (m.peptide.mass + m.charge * PROTON) / m.charge;
			out.println("            <SpectrumIdentificationResult spectraData_ref=\"SID_1\" spectrumID=\"index=" + m.spectrum.index
					+ "\" id=\"SIR_" + (m.spectrum.index + 1) + "\">");
			out.println("                <SpectrumIdentificationItem passThreshold=\"true\" rank=\"1\" peptide_ref=\"Pep_"
					+ m.peptide.sequence + "\" calculatedMassToCharge=\"" + String.format("%.4f", calc)
					+ "\" experimentalMassToCharge=\"" + String.format("%.4f", m.spectrum.precursorMz) + "\" chargeState=\""
					+ m.charge + "\" id=\"SII_" + (m.spectrum.index + 1) + "_1\">");
			for (int id : evidenceIds.get(m.peptide))
				out.println("                    <PeptideEvidenceRef peptideEvidence_ref=\"PepEv_" + id + "\"/>");
			// MS-GF+ also writes MS-GF:DeNovoScore, MS-GF:SpecEValue and MS-GF:EValue for each
			// item. This stub writes only RawScore and QValue, so a reader that needs the E-values
			// finds none.
			out.println("                    " + cv("MS:1002049", "MS-GF:RawScore", String.format("%.3f", m.score)));
			out.println("                    " + cv("MS:1002054", "MS-GF:QValue", Double.toString(m.qValue)));
			out.println("                </SpectrumIdentificationItem>");
			out.println("                " + cv("MS:1000796", "spectrum title", m.spectrum.title));
			out.println("                " + cv("MS:1000797", "scan number(s)", Integer.toString(m.spectrum.scan)));
			out.println("            </SpectrumIdentificationResult>");
		}
		out.println("        </SpectrumIdentificationList>\n    </AnalysisData>\n</DataCollection>\n</MzIdentML>");
		out.close();
	}
}
