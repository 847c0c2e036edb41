package obnoTix;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Used to identify how many spectra support each novel peptide
 * that is found.  Only find source for novel events in a user-defined
 * number of experiments.
 */
public class DetermineSourceSpecCounts
{

	/**
	 * The command line options list
	 */

	public static String usageInfo=
		"obnoTix.DetermineSourceSpecCounts version 2012.03.12\n"+
		"This class is used to get per peptide spectral counts for each " +
		"identified protein/peptide.  " +
		"Only unique peptides are" +
		"considered.\n"+
		"[Required]:\n"+
		" -i [FILE] Event file in table format\n OR\n"+
		" -p [FILE] Identified protein file\n OR\n" +
		" -r [FILE] Generic table with proteins listed in one column (comma-delimited)\n"+
		" -n [DIR] Directory of Inspect results containing peptides" +
			" that were grouped into events/proteins\n"+
			" -t [NAME:FILE] A case-insensitive sample label that is contained " +
		"in the spectrum file names:" +
		"A file containing the cluster to spectrum info for the sample" +
		" (Can specify multiple times)\n"+
		" -d [DIR] Directory containing map files from filtered clusters to raw clusters\n"+
		" -o [FILE] Output file to write updated event information"+
		" (an added column containing the sources)\n"+
		"( -c [NUM] Column number containing the peptides if a generic table is input, default=0)\n";


	/** The file to get peptide names from */
	private String inputEventFileName=null;
	/** A protein file to count peptides in */
	private String proteinFileName=null;
	/** The list of user-specified sample labels */
	private String [] labels = null;
	/** The filenames containing the map files.  Can match string in spectrum file
	 *  names to this set to decide which column to assign spec counts to
	 */
	private String [] mapFileNames = null;

	/** The Inspect result files to look at for counting peptides/novel peptides */
	private String [] peptideResultFiles = null;
	/** The name of the generic input table */
	private String genericInputTable = null;
	/** The column number of peptides if using a generic table */
	private int colNum =0;
	/** File name for output file with updated last column information in it */
	private String outputFileName = null;
	/**
	 * key is an unmodified peptide annotation (like AKSPETK) mapped to an int array
	 * containing source information.
	 * Once the peptide is found in one of the Inspect results, the entry for the
	 * matching label in {@link #labels} is incremented by the spectral count
	 * found in that label's spectrum-to-cluster file.  The last entry counts
	 * spectra whose source is unknown.
	 */
	private Hashtable novelPeptideSourceHash = null;

	/** Directory containing the map files from filtered clusters to raw clusters */
	private String mapDirectory;

	/** Run name prefixes and the scale factors used to normalize their spectral counts */
	private static String [] specFileNames = {
			"Maize-Embryo","Maize-Endosperm-8DAP","Maize-Endosperm-12DAP",
			"Maize-Endosperm-10DAP","Maize-Pericarp","Maize-GermKernel"};
	/**
	 * Parallel to specFileNames: entry k is the divisor for the run whose name starts with
	 * specFileNames[k], so both arrays must keep the same length and order.
	 */
	private static double [] scaleFactors = {
			23200878,28111693,7473551,7658654,24414192,17443080};
	/**
	 * Target total that every run is scaled to in getSpecCount; the scaled count is
	 * NORMALIZED_SPEC_COUNT / scaleFactors[k] times the raw count.
	 */
	private static final double NORMALIZED_SPEC_COUNT=30000000;

	/** Per-run prefixes and scale factors (unused) */
	private static String [] specFileNamesOld = {"Maize-Endosperm-10DAP-10-Try-150ug-2D29-122109-LTQ3",
			"Maize-Endosperm-10DAP-10_11-try-4mg-1st2mgCeO2-Elu1-2D19-122209-LTQ2",
			"Maize-Endosperm-10DAP-11-Try-150ug-2D29-122409-LTQ3",
			"Maize-Endosperm-10DAP-12-Try-100ug-C18FT-2D19-012010-LTQ3",
			"Maize-Endosperm-10DAP-12-Try-150ug-2D29-010410-LTQ3",
			"Maize-Endosperm-10DAP-12-Try-2mg-1mgCeO2-Elu-2D19-011810-LTQ3",
			"Maize-Endosperm-10DAP-12-try-100ug-2D29-b-011210-LTQ2",
			"Maize-Endosperm-10DAP-9-HClWash-try-1mg-1mgCeO2-2D19-122409-LTQ2",
			"Maize-Endosperm-10DAP-9-Try-150ug-2D29-121709-LTQ3",
			"Maize-Endosperm-10DAP-9-Try-2mg-noAntiP-2mgCeO2-Elu-2D9-121509-LTQ3",
			"Maize-Endosperm-10DAP-9-try-1mg-1mgCeO2-2D19-122409-LTQ1",
			"Maize-Endosperm-12DAP-13-try-150ug-2D29-010410-LTQ1",
			"Maize-Endosperm-12DAP-13-try-5mg-1mgCeO2-2D19-012510-LTQ1",
			"Maize-Endosperm-12DAP-14-try-150ug-2D29-010410-LTQ2",
			"Maize-Endosperm-12DAP-14-try-5mg-1mgCeO2-Elu-2D19-012610-LTQ2",
			"Maize-Endosperm-12DAP-15-Try-150ug-2D29-010710-LTQ3",
			"Maize-Endosperm-12DAP-15-try-5mg-1mgCeO2-2D19-012810-LTQ1",
			"Maize-Endosperm-12DAP-16-try-150ug-2D29-010710-LTQ1",
			"Maize-Endosperm-12DAP-16-try-5mg-1mgCeO2-2D19-011510-LTQ1",
			"Maize-Endosperm-12DAP-17-try-150ug-2D29-010710-LTQ2",
			"Maize-Endosperm-12DAP-17-try-5mg-1mgCeO2-Elu-2D19-011510-LTQ2",
			"Maize-Endosperm-12DAP-18-Try-150ug-2D29-011110-LTQ3",
			"Maize-Endosperm-12DAP-18-try-5mg-1mgCeO2-2D19-011210-LTQ1",
			"Maize-Endosperm-8DAP-2-Try-4mg-1st5mgCeO2-2D19-101209-LTQ3",
			"Maize-Endosperm-8DAP-2-Try-4mg-2nd5mgCeO2-2D19-101509-LTQ3",
			"Maize-Endosperm-8DAP-2a-Try-100ug-2D29-101609-LTQ3", "Maize-Endosperm-8DAP-2a-Try-150ug-2D29-100909-LTQ3",
			"Maize-Endosperm-8DAP-2a-Try-200ug-2D43-093009-LTQ3", "Maize-Endosperm-8DAP-2a-Try-300ug-2D29-100609-LTQ3",
			"Maize-Endosperm-8DAP-2a-trypsin-150ug-2D29-100909-LTQ1",
			"Maize-Endosperm-8DAP-2a-trypsin-150ug-2D38-091709-LTQ1",
			"Maize-Endosperm-8DAP-2a-trypsin-1mg-1st5mgCeO2-Elu-2D24-0918090-LTQ2",
			"Maize-Endosperm-8DAP-2a-trypsin-1mg-2nd5mgCeO2-Elu-2D24-0922090-LTQ2",
			"Maize-Endosperm-8DAP-2a-trypsin-300ug-2D36-092409-LTQ2",
			"Maize-Endosperm-8DAP-3-Try-10mg-1st10mgCeO2-Elu1-2D19-103009-LTQ3",
			"Maize-Endosperm-8DAP-3-Try-10mg-1st10mgCeO2-Elu1-C18FT-2D19-110209-LTQ3",
			"Maize-Endosperm-8DAP-3-Try-10mg-1st10mgCeO2-Elu3-2D19-110409-LTQ3",
			"Maize-Endosperm-8DAP-3-try-10mg-1st10mgCeO2-Elu2-2D19-1030090-LTQ2",
			"Maize-Endosperm-8DAP-3-try-10mg-1st10mgCeO2-Elu3-10pct-2D2hr-110209-LTQ2",
			"Maize-Endosperm-8DAP-3a-Try-150ug-2D29-102309-LTQ3",
			"Maize-Endosperm-8DAP-4-Try-10mg-1st10mgCeO2-Elu-2D19-111109-LTQ3",
			"Maize-Endosperm-8DAP-4-Try-10mg-1st10mgCeO2-Elu-2D9-110909-LTQ3",
			"Maize-Endosperm-8DAP-4a-Try-150ug-2D29-102609-LTQ3",
			"Maize-Endosperm-8DAP-5-Try-10mg-1st10mgCeO2-Elu-10pct-2D9-111009-LTQ3",
			"Maize-Endosperm-8DAP-5-Try-10mg-1st10mgCeO2-Elu-90pct-2D9-111609-LTQ3",
			"Maize-Endosperm-8DAP-5-Try-150ug-2D29-110609-LTQ3",
			"Maize-Endosperm-8DAP-6-Try-10mg-1st10mgCeO2-Elu-2D9-111909-LTQ3",
			"Maize-Endosperm-8DAP-6-Try-10mg-1st10mgCeO2-Elu2-2D9-112309-LTQ3",
			"Maize-Endosperm-8DAP-6-Try-150ug-2D29-111309-LTQ3", "Maize-Endosperm-8DAP-6-Try-150ug-b-2D29-112509-LTQ3",
			"Maize-Endosperm-8DAP-6-Try-150ug-b-2D29-120109-LTQ3",
			"Maize-Endosperm-8DAP-7-Try-10mg-1st10mgCeO2-Elu-2D9-112409-LTQ3",
			"Maize-Endosperm-8DAP-7-Try-150ug-2D19-111709-LTQ3", "Maize-Endosperm-8DAP-7-Try-150ug-2D29-112009-LTQ3",
			"Maize-Endosperm-8DAP-7-Try-150ug-b-2D29-112809-LTQ3",
			"Maize-Endosperm-8DAP-7-Try-150ug-b-2D29-120409-LTQ3",
			"Maize-Endosperm-8DAP-7-Try-5mg-10mgCeO2-Elu-2D9-120709-LTQ3",
			"Maize-Endosperm-8DAP-8-Try-150ug-2D29-121109-LTQ3",
			"Maize-Endosperm-8DAP-8-Try-2mg-5mgCeO2-Elu-2D9-121009-LTQ3",
			"Maize-Endosperm-8DAP-8-Try-2mg-5mgCeO2-Elu2-10pct-2D2hr-121109-LTQ3",
			"Maize-Endosperm-8DAP-8-Try-2mg-5mgCeO2-Elu2-NH3-2D9-121409-LTQ3",
			"Maize-Endosperm-8DAP-8-Try-SepPak-5mg-10mgCeO2-Elu-2D9-120809-LTQ3",
			"Maize-Endosperm-8DAP-8-trypsin-SepPak-150ug-2D29-120409-LTQ1",
			"Maize-Embryo-41-Try-300ug-2D29-022610-LTQ3", "Maize-Embryo-41-Try-3mg-1st3mgCeO2-Elu-2D19-030110-LTQ3",
			"Maize-Embryo-41-Try-3mg-2nd1mgCeO2-Elu-2D19-022310-LTQ3",
			"Maize-Embryo-42-Try-4mg-5mgCeO2-Elu-2D19-041410-LTQ3", "Maize-Embryo-42-Try-50ug-2D29-030810-LTQ3",
			"Maize-Embryo-42-try-150ug-2D29-032210-LTQ1",
			"Maize-Embryo-42_43_44_46-Try-8mg-4mgCeO2-Elu-2D19-031210-LTQ3",
			"Maize-Embryo-43-Try-100ug-2D29-030510-LTQ3", "Maize-Embryo-43-Try-4mg-5mgCeO2-Elu-2D19-041210-LTQ3",
			"Maize-Embryo-43-try-150ug-2D29-032210-LTQ2", "Maize-Embryo-44-try-100ug-2D29-030510-LTQ1",
			"Maize-Embryo-44-try-4mg-5mgCeO2-Elu-2D19-041210-LTQ1", "Maize-Embryo-46-try-100ug-2D29-030610-LTQ2",
			"Maize-Embryo-46-try-4mg-5mgCeO2-Elu-2D19-041210-LTQ2", "Maize-Embryo-47-Try-150ug-2D29-031910-LTQ3",
			"Maize-Embryo-47-Try-8mg-2nd1mgCeO2-Elu-2D9-040110-LTQ3",
			"Maize-Embryo-47-Try-8mg-3mgCeO2-Elu-2D19-032610-LTQ3",
			"Maize-Embryo-47-Try-8mg-3mgCeO2-Elu2-2D9-040610-LTQ3",
			"Maize-Embryo-47-try-8mg-3rd-5mgCeO2-Elu-2D19-040610-LTQ2",
			"Maize-Embryo-48-Try-10mg-1st1mgCeO2-Elu-2D19-022210-LTQ3", "Maize-Embryo-48-Try-300ug-2D29-021810-LTQ3",
			"Maize-Embryo-48-try-10mg-2nd2mgCeO2-Elu-2D9-022210-LTQ2",
			"Maize-Embryo-48-try-3mg-2mgCeO2-Elu-2D19-041610-LTQ1",
			"Maize-Embryo-48-try-3mg-2mgCeO2-Elu-2D9-030410-LTQ2",
			"Maize-Embryo-48a-3KMWCO-try-1mg-1mgCeO2-Na3PO4Elu-2D9-022410-LTQ2",
			"Maize-Embryo-48b-3kMWCO-try-3mg-4mgCeO2-EDTA_NH3Elu-2D19-022610-LTQ1",
			"Maize-Embryo-48b-noMWCO-Try-1mg-1mgCeO2-EDTAElu2-2D9-022510-LTQ3",
			"Maize-Embryo-48b-noMWCO-try-1mg-1mgCeO2-NH3Elu-2D9-022510-LTQ2",
			"Maize-Embryo-48b-noMWCO-try-4mg-4mgCeO2-EDTA_NH3Elu-2D19-022610-LTQ2",
			"Maize-Embryo-49-Try-10mg-3rd5mgCeO2-Elu-2D19-040710-LTQ3",
			"Maize-Embryo-49-try-10mg-2nd-1mgCeO2-Elu-2D19-040110-LTQ2",
			"Maize-Embryo-49-try-10mg-3mgCeO2-Elu-2D19-032610-LTQ1", "Maize-Embryo-49-try-150ug-2D29-031910-LTQ1",
			"Maize-Embryo-50-try-10mg-3rd5mgCeO2-Elu-2D19-040810-LTQ1",
			"Maize-Embryo-50-try-12mg-3mgCeO2-2D19-032610-LTQ2",
			"Maize-Embryo-50-try-12mg-3mgCeO2-Elu2-2D19-032910-LTQ2", "Maize-Embryo-50-try-150ug-2D29-031910-LTQ2",
			"Maize-Embryo-51-Try-13mg-3mgCeO2-Elu-2D19-032910-LTQ3", "Maize-Embryo-51-Try-150ug-2D29-032210-LTQ3",
			"Maize-PeriAleu-21-Try-2DClean-250ug-500ugCeO2-2D9-071510-LTQ3",
			"Maize-PeriAleu-21-Try-C18SP-500ug-1mgCeO2-5pctTFA-PQD-2D9-071410",
			"Maize-PericarpAleurone-19-20-21-22-23-Try-100ug-1mgCeO2-2D9-042710-LTQ3",
			"Maize-PericarpAleurone-19-20-21-22-23-Try-1mg-1mgCeO2-2D9-042910-LTQ3",
			"Maize-PericarpAleurone-19-20-21-22-23-Try-250ug-1mgCeO2-2D9-042810-LTQ3",
			"Maize-PericarpAleurone-19-20-21-22-23-Try-500ug-1mgCeO2-2D9-050610-LTQ3",
			"Maize-PericarpAleurone-19-Try-150ug-2D29-043010-LTQ3",
			"Maize-PericarpAleurone-19-Try-300ug-2D29-b-040210-LTQ3",
			"Maize-PericarpAleurone-19-Try-5mg-5mgCeO2-Elu-2D19-051010-LTQ3",
			"Maize-PericarpAleurone-19-Try-7mg-2mgCeO2-Elu-2D19-021610-LTQ3",
			"Maize-PericarpAleurone-20-Try-150ug-2D29-050310-LTQ3",
			"Maize-PericarpAleurone-20-Try-150ug-2D29-050310-LTQ3",
			"Maize-PericarpAleurone-20-try-5mg-5mgCeO2-Elu-2D19-051310-LTQ2",
			"Maize-PericarpAleurone-20_21-try-3mg-1mgCeO2-Elu-2D19-021310-LTQ2",
			"Maize-PericarpAleurone-21-Try-2ndC18SepPak-20ug-2D9-071210-LTQ3",
			"Maize-PericarpAleurone-21-Try-2ndC18SepPak-20ug-PQD-2D9-071310-LTQ3",
			"Maize-PericarpAleurone-21-Try-3mg-3mgCeO2-Elu-2D19-050710-LTQ3",
			"Maize-PericarpAleurone-21-Try-C18SepPak-TMT0-100ug-2D29-070910-LTQ3",
			"Maize-PericarpAleurone-21-try-150ug-2D29-050310-LTQ1",
			"Maize-PericarpAleurone-21-try-C18SepPak-150ug-2D29-070910-LTQ1",
			"Maize-PericarpAleurone-22-5mg-5mgCeO2-Elu-2D19-051010-LTQ1",
			"Maize-PericarpAleurone-22-Try-2mg-2mgCeO2-Elu-50pct-2D19-030310-LTQ3",
			"Maize-PericarpAleurone-22-try-150ug-2D29-050310-LTQ2",
			"Maize-PericarpAleurone-22-try-2mg-2mgCeO2-Elu-50pct-2D19-030210-LTQ2",
			"Maize-PericarpAleurone-23-try-150ug-2D29-b-040210-LTQ2",
			"Maize-PericarpAleurone-23-try-5mg-5mgCeO2-Elu-2D19-051010-LTQ2",
			"Maize-PericarpAleurone-23-try-7mg-2mgCeO2-Elu-2D19-021610-LTQ2",
			"Maize-PericarpAleurone-24-try-215ug-250uMx30cm-043010-LTQ1",
			"Maize-PericarpAluerone-19-Try-300ug-2D29-020810-LTQ3",
			"Maize-PericarpAluerone-20-Try-300ug-250uMx30cm-2D29-020510-LTQ3",
			"Maize-PericarpAluerone-20-Try-3mg-1mgCeO2-Elu-2D9-021110-LTQ3",
			"Maize-PericarpAluerone-20-Try-5mg-2mgCeO2-Elu-2D9-020410-LTQ3",
			"Maize-PericarpAluerone-20-Try-5mg-2mgCeO2-Elu-5pct-2D2hr-020510-LTQ3",
			"Maize-PericarpAluerone-21-Try-300ug-250uMx30cm-2D29-020110-LTQ3",
			"Maize-PericarpAluerone-21-Try-4mg-2mgCeO2-Elu-2D19-012710-LTQ3",
			"Maize-PericarpAluerone-21-try-200ug-250uMx30cm-020110-LTQ1",
			"Maize-PericarpAluerone-22-Try-100ug-2D29-011410-LTQ3",
			"Maize-PericarpAluerone-22b-Try-150ug-250uMx30cm-2D29-012210-LTQ3",
			"Maize-PericarpAluerone-22b-Try-5mg-2mgCeO2-Elu-2D9-012510-LTQ3",
			"Maize-PericarpAluerone-23-Try-300ug-2D29-021310-LTQ3",
			"Maize-GermKernel-52-SDS-try-8mg-MCX-1mgCeO2-2D19-092210-LTQ1",
			"Maize-GermKernel-52-Try-150ug-2D29-082010-LTQ3",
			"Maize-GermKernel-52-try-10mg-MCX-1mgCeO2-2D29-083110-LTQ1",
			"Maize-GermKernel-52_53_54-55_56-try-20mg-SDS-MCX-1mgCeO2-2D29-082010-LTQ1",
			"Maize-GermKernel-52to56-Try-20mg-MCX-2nd500ugCeO2-2D19-082310-LTQ3",
			"Maize-GermKernel-52to56-Try-30mg-SDS-MCX-2nd1mgCeO2-2D19-082610-LTQ2",
			"Maize-GermKernel-52to56-Try-MCX-150ug-2D29-090610-LTQ3",
			"Maize-GermKernel-52to56-Try-MCX-150ug-2D29-090610-LTQ3",
			"Maize-GermKernel-53-SDS-Try-10mg-MCX-500ugCeO2-2D19-091510-LTQ2",
			"Maize-GermKernel-53-SDS-try-10mg-MCX-2nd500ugCeO2-2D19-092010-LTQ1",
			"Maize-GermKernel-53-Try-10mg-MCX-1mgCeO2-2D19-083110-LTQ2",
			"Maize-GermKernel-53-Try-SDS-MCX-150ug-2D29-091310-LTQ3", "Maize-GermKernel-53-try-150ug-2D29-082410-LTQ1",
			"Maize-GermKernel-54-SDS-Try-10mg-MCX-2nd500ugCeO2-2D19-092010-LTQ2",
			"Maize-GermKernel-54-SDS-Try-10mg-MCX-500ugCeO2-2D19-091310-LTQ2",
			"Maize-GermKernel-54-Try-150ug-2D29-082710-LTQ3", "Maize-GermKernel-54-Try-SDS-MCX-150ug-2D29-091010-LTQ3",
			"Maize-GermKernel-55-SDS-Try-10mg-MCX-500ugCeO2-2D9-092310-LTQ3",
			"Maize-GermKernel-55-Try-150ug-2D29-083010-LTQ3",
			"Maize-GermKernel-55-Try-9mg-MCX-500ugCeO2-2D9-102110-LTQ3",
			"Maize-GermKernel-56-SDS-Try-6mg-MCX-1mgCeO2-2D19-092210-LTQ2",
			"Maize-GermKernel-56-try-150ug-2D29-090310-LTQ1"};
	/**
	 * Parallel to specFileNamesOld by index; neither array is read anywhere in this class.
	 */
	private static double [] scaleFactorsOld = {983635.0, 457088.0, 1.028634E06, 299258.0, 982630.0, 715392.0, 689452.0,
			656309.0, 1.101893E06, 282990.0, 461373.0, 672642.0, 477407.0, 670775.0, 419649.0, 998430.0, 457447.0,
			668835.0, 473743.0, 716217.0, 415590.0, 1.040956E06, 461860.0, 673808.0, 396544.0, 1.381628E06, 1.216524E06,
			956421.0, 1.138164E06, 731131.0, 943162.0, 607741.0, 559728.0, 949337.0, 637200.0, 628490.0, 719761.0,
			471968.0, 20553.0, 1.115298E06, 644812.0, 325760.0, 1.144394E06, 269382.0, 389184.0, 1.076655E06, 358274.0,
			285490.0, 1.11426E06, 579829.0, 1.212772E06, 328470.0, 993534.0, 1.119651E06, 662850.0, 1.222221E06,
			381072.0, 1.106608E06, 319568.0, 27984.0, 319308.0, 378032.0, 704125.0, 950691.0, 724112.0, 565657.0,
			725854.0, 968902.0, 700656.0, 738782.0, 1.053807E06, 700773.0, 676306.0, 691333.0, 586052.0, 699361.0,
			521092.0, 1.116802E06, 260138.0, 734486.0, 253715.0, 503914.0, 350665.0, 1.08431E06, 206789.0, 495260.0,
			190800.0, 204171.0, 439967.0, 280512.0, 206870.0, 495604.0, 677781.0, 211817.0, 497488.0, 729452.0,
			597282.0, 534127.0, 425709.0, 724040.0, 571662.0, 1.078889E06, 270980.0, 323164.0, 295936.0, 294176.0,
			306544.0, 294571.0, 994493.0, 1.020419E06, 720125.0, 684165.0, 889993.0, 710048.0, 465507.0, 497674.0,
			315316.0, 298605.0, 791760.0, 1.084844E06, 684148.0, 700344.0, 497512.0, 644448.0, 622846.0, 479121.0,
			678342.0, 526789.0, 447247.0, 686056.0, 1.108211E06, 1.125284E06, 272861.0, 17570.0, 27946.0, 1.029418E06,
			475563.0, 680921.0, 1.006437E06, 1.071725E06, 308178.0, 1.064905E06, 529149.0, 1.073775E06, 536089.0,
			681141.0, 923025.0, 520443.0, 1.528708E06, 778528.0, 474592.0, 490575.0, 532542.0, 1.475602E06, 726774.0,
			480989.0, 474467.0, 1.385693E06, 1.505177E06, 354794.0, 1.473981E06, 318416.0, 504576.0, 674044.0};


	/**
	 * Constructor
	 * @param inputFileName {@link #inputEventFileName}
	 * @param proteinFileName {@link #proteinFileName}
	 * @param labels {@link #labels}
	 * @param outputFileName {@link #outputFileName}
	 * @param peptideDir {@link #peptideResultFiles}
	 * @param mapDirectory {@link #mapDirectory}
	 */
	public DetermineSourceSpecCounts(String inputFileName,String proteinFileName,
						String genericInputTable,
						int colNum,
						String peptideDir,
						String [] labels,
						String outputFileName,
						String mapDirectory)
	{
		// The event file takes priority: with it, both other inputs are dropped, so only one
		// load/write path runs in countSpectra.
		if (inputFileName != null && (proteinFileName != null || genericInputTable!=null))
		{
			ErrorThrower.ThrowWarning(101,
				"Should only specify an event file OR a proteome file OR a generic table.  We will ignore the proteome file/generic table");
			proteinFileName=null;
			genericInputTable=null;
		}
		if (inputFileName != null && !Utils.IsFile(inputFileName))
			ErrorThrower.ThrowError(1,inputFileName);
		this.inputEventFileName = inputFileName;

		// Between a protein file and a generic table, the protein file is kept.
		if (proteinFileName != null && genericInputTable!=null)
		{
			ErrorThrower.ThrowWarning(101,
				"Should only specify an event file OR a proteome file OR a generic table.  We will ignore the generic table");
			genericInputTable=null;
		}
		if (proteinFileName != null && !Utils.IsFile(proteinFileName))
			ErrorThrower.ThrowError(1,proteinFileName);
		this.proteinFileName = proteinFileName;

		if (genericInputTable != null && !Utils.IsFile(genericInputTable))
			ErrorThrower.ThrowError(1,genericInputTable);
		this.genericInputTable = genericInputTable;

		// The column check applies only when a generic table is used; colNum is stored regardless.
		if (genericInputTable != null && colNum < 0)
			ErrorThrower.ThrowError(4,
						"Column number must be non-negative: "+colNum);
		this.colNum=colNum;

		if (!Utils.IsDir(peptideDir))
			ErrorThrower.ThrowError(1,peptideDir);
		this.peptideResultFiles = Utils.ListDir(peptideDir);

		/** Include an 'other' slot at the end for unknowns */
		this.labels = new String[labels.length+1];
		this.mapFileNames = new String[labels.length];
		for (int i=0;i<labels.length;i++)
		{
			// Each -t value must be exactly LABEL:FILE, so a label or file path that contains a
			// colon is rejected.
			String [] bits = labels[i].split(":");
			if (bits.length != 2)
				ErrorThrower.ThrowError(4,"Must specify label as 'STR:FILE'");
			// Lower-cased so identifyPeptideSources can match against lower-cased spectrum keys.
			this.labels[i]=bits[0].toLowerCase();
			this.mapFileNames[i] = bits[1];
			if (!Utils.IsFile(this.mapFileNames[i]))
				ErrorThrower.ThrowError(1,this.mapFileNames[i]);
		}
		this.labels[labels.length] = "other";
		if (!Utils.IsDir(mapDirectory))
			ErrorThrower.ThrowError(1,mapDirectory);
		this.mapDirectory = mapDirectory;
		this.outputFileName = outputFileName;
	}

	/**
	 * Main execution method of this class
	 * @param args {@link #usageInfo}
	 */
	public static void main(String [] args)
	{
		String [] options = {"-i","-n","-t","-o","-p","-d","-r","-c" };
		boolean [] values = {true,true,true,true,true,true,true,true};
		Hashtable commandLineArgs = Utils.ParseCommandLineMulti(args, options, values);
		if (!commandLineArgs.containsKey("-n") || !commandLineArgs.containsKey("-t") ||
			!commandLineArgs.containsKey("-o")|| !commandLineArgs.containsKey("-d"))
		{
			System.out.println(usageInfo);
			ErrorThrower.ThrowError(2,
				"Must specify an output file (-o), an Inspect result directory (-n), at least one sample label (-t), and a direcotry containing filtered cluster maps (-d)");
		}
		if (!commandLineArgs.containsKey("-i") && !commandLineArgs.containsKey("-p")
					&& !commandLineArgs.containsKey("-r"))
		{
			System.out.println(usageInfo);
			ErrorThrower.ThrowError(2,
				"Must specify an input event file (-i) or a selected protein file (-p) or a generic table file (-r)");
		}

		// Pairwise test: any two of -i, -p and -r together are rejected before the constructor
		// sees them.
		if ((commandLineArgs.containsKey("-i") && commandLineArgs.containsKey("-p") ||
				commandLineArgs.containsKey("-i") && commandLineArgs.containsKey("-r") ||
				commandLineArgs.containsKey("-r") && commandLineArgs.containsKey("-p")))
		{
			System.out.println(usageInfo);
			ErrorThrower.ThrowError(2,
					"Must specify exactly one input event file (-i) or a selected protein file (-p) or a generic table file (-r)");
			}
		String inputFileName=null;
		if (commandLineArgs.containsKey("-i"))
			inputFileName=(String)((java.util.ArrayList)commandLineArgs.get("-i")).get(0);
		String proteinFileName=null;
		if (commandLineArgs.containsKey("-p"))
			proteinFileName=(String)((java.util.ArrayList)commandLineArgs.get("-p")).get(0);
		String genericFileName=null;
		if (commandLineArgs.containsKey("-r"))
			genericFileName=(String)((java.util.ArrayList)commandLineArgs.get("-r")).get(0);
		int colNum=0;
		if (commandLineArgs.containsKey("-c"))
			colNum=Integer.parseInt((String)((java.util.ArrayList)commandLineArgs.get("-c")).get(0));
		String peptideDir = (String)((java.util.ArrayList)commandLineArgs.get("-n")).get(0);
		// -t may be repeated; each occurrence is one LABEL:FILE pair.
		String [] labels = Utils.ConvertArraylistToStringArray(	(ArrayList)commandLineArgs.get("-t"));
		String outputFileName =(String) ((java.util.ArrayList)commandLineArgs.get("-o")).get(0);
		String mapDirectory = (String)((java.util.ArrayList)commandLineArgs.get("-d")).get(0);


		DetermineSourceSpecCounts d = new DetermineSourceSpecCounts(inputFileName,proteinFileName,
													genericFileName,colNum,peptideDir,
													labels,outputFileName,mapDirectory);
		d.countSpectra();
	}

	/*=================================================================================
	 * The main private methods
	 */
	/**
	 * Does the work for the whole class
	 * Loads relevant {@link #novelPeptideSourceHash} to keep track of
	 * how many spectra support the peptides in the events in {@link #inputEventFileName}
	 */
	private void countSpectra()
	{
		/** Load each peptide in each event into the spec count hash */
		if (this.inputEventFileName != null )
		{
			System.out.println("[1] - Load peptides of interest from events\n");
			loadEventPeptides();
			System.out.println(" - Total novel peptides in events: "+
							this.novelPeptideSourceHash.size());
		}
		else if (this.proteinFileName != null)
		{
			System.out.println("[1] - Load peptides of interest from selected proteins\n");
			loadProteinPeptides();
			System.out.println(" - Total peptides in selected proteins: "+
						this.novelPeptideSourceHash.size());
		}
		else
		{
			System.out.println("[1] - Load peptides of interest from generic table\n");
			loadGenericPeptides();
			System.out.println(" - Total peptides in generic table: "+
						this.novelPeptideSourceHash.size());
		}

		/** find out which peptides came from which source/experiment */
		System.out.println("[2] - Identify sources of peptides\n");
		// Must run after the load step, because only peptides already present as keys in
		// novelPeptideSourceHash are counted.
		identifyPeptideSources();

		/** print out the spectral counts for each event */
		if (this.inputEventFileName != null )
		{
			System.out.println("[3] - Write out events with sources\n");
			writeEventsWithSources();
		}
		else if (this.proteinFileName != null)
		{
			System.out.println("[3] - Write out proteins with sources\n");
			writeProteinsWithSources();
		}
		else
		{
			System.out.println("[3] - Write out generic table with sources\n");
			writeGenericWithSources();
		}

	}


	/**
	 * Writes out the generic table with the average spectral counts of
	 * the peptides in each row using {@link #novelPeptideSourceHash}
	 */
	private void writeGenericWithSources()
	{
		BufferedReader buf=Utils.openBufferedReader(this.genericInputTable);
		FileWriter f = Utils.openFileWriter(this.outputFileName);
		Utils.writeLine(f,this.outputFileName,
				"#Protein\tGene\tCoverage\tPeptides\tUniquePeptides\tSharedPeptides\tSources\t"+
				Utils.JoinStringArray(labels,"\t")+"\n");
		String line = Utils.readNextLine(buf, this.genericInputTable);
		while (line != null)
		{
			line = line.trim();
			if (line.length()==0 || line.charAt(0)=='#')
			{
				line = Utils.readNextLine(buf,this.genericInputTable);
				continue;
			}
			String [] eventBits = line.split("\t");
			/** peptides are in the input table -- given by colNum*/
			String [] pepList = null;
				// A row with fewer than colNum+1 tab fields throws ArrayIndexOutOfBoundsException.
				pepList = eventBits[colNum].split(",");
			/** For each source label, we have the total spectra */
			int [] specCounts = new int[labels.length];
			Set sources = new HashSet();
			for (int i=0;i<pepList.length;i++)
			{
				/** Try and find the peptide in the novel peptide source hash */
				String ann = Utils.GetUnModded(pepList[i]);
				// Every peptide was added during loading, so the lookup finds it as long as
				// GetUnModded gives the same key both times.
				int [] vals = (int[])this.novelPeptideSourceHash.get(ann);
				/** Add up the count contribution from each source */
				for (int j=0;j<vals.length;j++)
				{
					specCounts[j]+=vals[j];
					/** track the sources found for the event */
					sources.add(this.labels[j]);
				}
			}
			/** divide by the number of peptides to take average */
			for (int i=0;i<specCounts.length;i++)
				specCounts[i] /= pepList.length;
			if (sources.size()==0)
				ErrorThrower.ThrowWarningCustom(101,
					"No sources found for event: "+line);
			/** add the spectral counts to the line */
			String sEls = Utils.JoinIntArray(specCounts,"\t");
			// The header names fixed protein-table columns, but each row is echoed as read with
			// one count column per label appended.
			line += "\t"+sEls;
			Utils.writeLine(f, this.outputFileName, line+"\n");
			line = Utils.readNextLine(buf, this.genericInputTable);
		}
		Utils.closeBufferedReader(buf,this.genericInputTable);
		Utils.closeFileWriter(f, this.outputFileName);
	}


	/**
	 * Initialized {@link #novelPeptideSourceHash} to have an entry with default counts
	 * for each of the peptides in the generic-comma delimited table {@link #genericInputTable}
	 */
	private void loadGenericPeptides()
	{
		this.novelPeptideSourceHash = new Hashtable();
		BufferedReader buf=Utils.openBufferedReader(this.genericInputTable);
		String line = Utils.readNextLine(buf, this.genericInputTable);
		while (line != null)
		{
			line = line.trim();
			if (line.length()==0 || line.charAt(0)=='#')
			{
				line = Utils.readNextLine(buf, this.genericInputTable);
				continue;
			}
			String [] eventBits = line.split("\t");
			String [] pepList = null;
				pepList = eventBits[colNum].split(",");
			for (int i=0;i<pepList.length;i++)
			{
				String ann = Utils.GetUnModded(pepList[i]);
				// One slot per label plus "other"; a peptide repeated across rows is reset to
				// zeros, which is harmless because counting happens later.
				int [] vals = new int[labels.length];
				vals = Utils.initializeIntArray(vals, 0);
				this.novelPeptideSourceHash.put(ann, vals);
			}
			line = Utils.readNextLine(buf, this.genericInputTable);
		}
		Utils.closeBufferedReader(buf,this.genericInputTable);
	}


	/**
	 * Writes out the selected protein file (tab-delimited) of all
	 * peptides in each protein using {@link #novelPeptideSourceHash}
	 */
	private void writeProteinsWithSources()
	{
		BufferedReader buf=Utils.openBufferedReader(this.proteinFileName);
		FileWriter f = Utils.openFileWriter(this.outputFileName);
		Utils.writeLine(f,this.outputFileName,
				"#Protein\tGene\tCoverage\tPeptides\tUniquePeptides\tSharedPeptides\tSources\t"+
				Utils.JoinStringArray(labels,"\t")+"\n");
		String line = Utils.readNextLine(buf, this.proteinFileName);
		while (line != null)
		{
			line = line.trim();
			if (line.length()==0 || line.charAt(0)=='#')
			{
				line = Utils.readNextLine(buf,this.proteinFileName);
				continue;
			}
			String [] eventBits = line.split("\t");
			/** peptides are in the column at index 4 */
			String [] pepList = null;
				// Protein rows need at least five tab fields; the fifth holds the comma-separated
				// peptides.
				pepList = eventBits[4].split(",");
			/** For each source label, we have the total spectra */
			int [] specCounts = new int[labels.length];
			Set sources = new HashSet();
			for (int i=0;i<pepList.length;i++)
			{
				/** Try and find the peptide in the novel peptide source hash */
				String ann = Utils.GetUnModded(pepList[i]);
				int [] vals = (int[])this.novelPeptideSourceHash.get(ann);
				/** Add up the count contribution from each source */
				for (int j=0;j<vals.length;j++)
				{
					specCounts[j]+=vals[j];
					/** track the sources found for the event */
					sources.add(this.labels[j]);
				}
			}
			/** divide by the number of peptides to take average */
			for (int i=0;i<specCounts.length;i++)
				specCounts[i] /= pepList.length;
			if (sources.size()==0)
				ErrorThrower.ThrowWarningCustom(101,
					"No sources found for event: "+line);
			/** add the spectral counts to the line */
			String sEls = Utils.JoinIntArray(specCounts,"\t");
			line += "\t"+sEls;
			Utils.writeLine(f, this.outputFileName, line+"\n");
			line = Utils.readNextLine(buf, this.proteinFileName);
		}
		Utils.closeBufferedReader(buf,this.proteinFileName);
		Utils.closeFileWriter(f, this.outputFileName);
	}



	/**
	 * Initialized {@link #novelPeptideSourceHash} to have an entry with default counts
	 * for each of the peptides in the selected protein file {@link #proteinFileName}
	 */
	private void loadProteinPeptides()
	{
		this.novelPeptideSourceHash = new Hashtable();
		BufferedReader buf=Utils.openBufferedReader(this.proteinFileName);
		String line = Utils.readNextLine(buf, this.proteinFileName);
		while (line != null)
		{
			line = line.trim();
			if (line.length()==0 || line.charAt(0)=='#')
			{
				line = Utils.readNextLine(buf, this.proteinFileName);
				continue;
			}
			String [] eventBits = line.split("\t");
			String [] pepList = null;
				pepList = eventBits[4].split(",");
			for (int i=0;i<pepList.length;i++)
			{
				String ann = Utils.GetUnModded(pepList[i]);
				int [] vals = new int[labels.length];
				vals = Utils.initializeIntArray(vals, 0);
				this.novelPeptideSourceHash.put(ann, vals);
			}
			line = Utils.readNextLine(buf, this.proteinFileName);
		}
		Utils.closeBufferedReader(buf,this.proteinFileName);
	}


	/**
	 * Writes out the event file (tab-delimited) with the sources of the
	 * peptides in each event using {@link #novelPeptideSourceHash}
	 */
	private void writeEventsWithSources()
	{
		BufferedReader buf=null;
		FileWriter f=null;
		String line=null;
		try
		{
			buf = new BufferedReader(new FileReader(this.inputEventFileName));
			line = buf.readLine();
		}
		catch (IOException E)
		{
			ErrorThrower.ThrowError(5,inputEventFileName);
		}
		try
		{
			f = new FileWriter(this.outputFileName);
		}
		catch (IOException E)
		{
			ErrorThrower.ThrowError(5,outputFileName);
		}
		while (line != null)
		{
			line = line.trim();
			if (line.length()==0 || line.charAt(0)=='#')
			{
				try
				{
					line = buf.readLine();
				}
				catch (IOException E)
				{
					ErrorThrower.ThrowError(6,inputEventFileName);
				}
				continue;
			}
			String [] eventBits = line.split("\t");
			String [] pepList = null;
			// Five-field event rows keep peptides in the fourth field, other rows in the third;
			// each entry is PEPTIDE:extra and only the part before the colon is used.
			if (eventBits.length == 5)
				pepList = eventBits[3].split(",");
			else
				pepList = eventBits[2].split(",");
			Set sources = new HashSet();
			for (int i=0;i<pepList.length;i++)
			{
				String [] pepInfo = pepList[i].split(":");
				String ann = Utils.GetUnModded(pepInfo[0]);
				int [] vals = (int[])this.novelPeptideSourceHash.get(ann);
				for (int j=0;j<vals.length;j++)
					if (vals[j] > 0)
					{
						sources.add(this.labels[j]);
					}
			}
			if (sources.size()==0)
				ErrorThrower.ThrowWarningCustom(101,
					"No sources found for event: "+line);
			// The appended column lists source names only, with no counts, in HashSet order.
			String sEls = Utils.JoinHashSet(sources,",");
			line += "\t"+sEls;
			try
			{
				f.write(line+"\n");
			}
			catch (IOException E)
			{
				ErrorThrower.ThrowError(7,outputFileName);
			}
			try
			{
				line = buf.readLine();
			}
			catch (IOException E)
			{
				ErrorThrower.ThrowError(6,inputEventFileName);
			}
		}
		try
		{
			buf.close();
		}
		catch (IOException E)
		{
			ErrorThrower.ThrowError(8,inputEventFileName);
		}
		try
		{
			f.close();
		}
		catch (IOException E)
		{
			ErrorThrower.ThrowError(8,outputFileName);
		}
	}

	/**
	 * Fills out {@link #novelPeptideSourceHash} with the spectral counts of
	 * the matches in the {@link #peptideResultFiles}
	 */
	private void identifyPeptideSources()
	{
		boolean debug=false;
		/** For each Inspect result file */
		for (int i=0;i<this.peptideResultFiles.length;i++)
		{
			System.out.println(" - Loading peptide sources from "+this.peptideResultFiles[i]);
			Hashtable specHash = InspectAnnotation.LoadInspectAnnotationsIntoSpec2PeptideHash(
					this.peptideResultFiles[i]);
			Enumeration e = specHash.keys();
			/** for each spectrum annotated in the file */
			while (e.hasMoreElements())
			{
				String hashKey = (String)e.nextElement();
				String peptide = (String)specHash.get(hashKey);
				// Inspect annotations look like X.PEPTIDE.Y; only the middle part is compared with
				// the peptide keys.
				if (peptide.indexOf('.')>=0)
					peptide=peptide.split("[.]")[1];
				peptide = Utils.GetUnModded(peptide);
				/** only select peptides of interest */
				if (!this.novelPeptideSourceHash.containsKey(peptide))
					continue;
				else
					if (debug)
						System.out.println(hashKey+" -> "+peptide+" is in an event!");
				int [] vals = (int[])this.novelPeptideSourceHash.get(peptide);
				/** else, find the proper label for this spectrum */
				boolean found=false;
				// The last slot of labels is "other" and is never matched by name; it is reserved
				// for spectra whose key contains no user label.
				for (int j=0;j<this.labels.length-1 && !found;j++)
				{
					// Matching is a case-insensitive substring test in label order, so when one
					// label is contained in another the earlier one wins.
					if (hashKey.toLowerCase().indexOf(this.labels[j])>=0)
					{
						/** found the source label */
						if (debug)
							System.out.println(" source found: "+this.labels[j]);
						// Count the number of spectra found in the cluster file and add that in
						vals[j] += getSpecCount(hashKey,this.mapFileNames[j]);
						found=true;
						break;
					}
				}
				if (!found)
				{
					System.err.println("ERROR: No source match for "+hashKey);
					Utils.WaitForEnter();
					// Unknown sources add one spectrum, not a cluster spectral count, and the run
					// pauses for Enter on each such spectrum.
					vals[this.labels.length-1]++;
				}
				if (debug)
					Utils.WaitForEnter();
				// vals is the same array held in the map, so this put keeps the entry as it is.
				this.novelPeptideSourceHash.put(peptide,vals);
			}
		}
	}

	/**
	 * Returns the raw spectrum cluster key given the filtered spectrum key
	 * given in the form FILENAME@SCANNUM
	 * @param filteredHashKey {@link #getSpecCount(String, String)}
	 * @return the raw hash key (file@scannum) for the given filtered key
	 */
	private String getRawClusterKey(String filteredHashKey)
	{
		/* file, spec num */
		String [] bits = filteredHashKey.split("@");
		/** the filename is in format like Maize..RUN.SPEC.dta */
		String base = Utils.GetBaseNameNoExtension(bits[0]);
		String mapFileName = null;
		/** get the filter file based on the base name and run number */
		int scanNum = Integer.parseInt(bits[1]);
		// Embryo and pericarp filtered files pair two input files into one map: an odd file number
		// adds 20000 to the scan, then the number is halved, so file 7 scan 15 maps to file 3 scan
		// 20015.
		if (base.indexOf("Embryo")>=0 || base.indexOf("Pericarp")>=0)
		{
			/** special case for embryo and pericarp runs */
			String [] nameBits = base.split("[.]");
			// Expects the base name to be NAME.NUMBER...; a missing or non-numeric second dot
			// field throws NumberFormatException.
			int fileNum = Integer.parseInt(nameBits[1]);
			/* add 20000 for odd run number */
			if (fileNum%2==1)
				scanNum+=20000;
			/* new run number */
			fileNum/=2;
			mapFileName = this.mapDirectory+File.separator+nameBits[0]+"."+fileNum+".fil.map";
		}

		else if (base.indexOf("Maize-GermKernel_Clustered")>=0 &&
				base.indexOf("Maize-GermKernel_Clustered_Clustered")<0)
		{
			String [] nameBits = base.split("[.]");
			int fileNum = Integer.parseInt(nameBits[1]);
			mapFileName = this.mapDirectory+File.separator+nameBits[0]+"_Clustered."+fileNum+".fil.map";
		}
		else
			mapFileName = this.mapDirectory+File.separator+base+".map";

		BufferedReader buf = Utils.openBufferedReader(mapFileName);
		String line = Utils.readNextLine(buf, mapFileName);
		String lastFileName = null;
		int lastScan = -1;
		int lastIndex=-1;
		while (line != null)
		{
			line = line.trim();
			if (line.length() == 0 || line.charAt(0)=='#')
			{
				line = Utils.readNextLine(buf, mapFileName);
				continue;
			}
			String [] lineBits = line.split("\t");
			// The first column of the map is the filtered scan number, and the returned key is raw
			// file base name @ third column.
			if (Integer.parseInt(lineBits[0]) == scanNum)
			{
				Utils.closeBufferedReader(buf, mapFileName);
				return Utils.GetBaseName(lineBits[1])+"@"+lineBits[2];
			}
			// Remember the last data row so an unlisted scan can be extrapolated past the end of
			// the map.
			lastIndex = Integer.parseInt(lineBits[0]);
			lastFileName=lineBits[1];
			lastScan = Integer.parseInt(lineBits[2]);
			line = Utils.readNextLine(buf, mapFileName);

		}
		Utils.closeBufferedReader(buf, mapFileName);
		/* not listed: extrapolate from the last entry of the map file */
		if (lastScan + (scanNum-lastIndex) < 40000)
			return Utils.GetBaseName(lastFileName)+"@"+(lastScan + (scanNum-lastIndex));
		// Reached only when extrapolation reaches 40000 or more; the null return below is used by
		// getSpecCount only if ThrowErrorCustum returns.
		ErrorThrower.ThrowErrorCustum(100,
			"Unable to find filter map file for "+filteredHashKey);
		return null;

	}


	/**
	 * Opens the mapFile and looks for the raw cluster of the given
	 * hashKey in the form FILE@SPEC
	 * @param hashKey the filtered cluster to get the cluter spec count for
	 * @param mapFile the map file containing info about the raw spectrum
	 * counts for each raw cluster
	 * @return the number of raw spectrum counts in the raw cluster of the
	 * given hashkey
	 *
	 */
	private int getSpecCount(String hashKey, String mapFile)
	{
		// The label's spectrum-to-cluster file is keyed by raw cluster, so the filtered key must
		// be translated first.
		hashKey = getRawClusterKey(hashKey);
		String [] bits = hashKey.split("@");
		BufferedReader buf = Utils.openBufferedReader(mapFile);
		String line = Utils.readNextLine(buf, mapFile);
		while (line != null)
		{
			line = line.trim();
			if (line.length() == 0 || line.charAt(0)=='#')
			{
				line = Utils.readNextLine(buf, mapFile);
				continue;
			}
			int specCount=0;
			String [] lineBits = line.split("\t");
			// Only the scan part of the raw key is compared with the second column; the file part
			// is used just to pick the scale factor, so the first row with that scan number wins.
			if (lineBits[1].equals(bits[1]))
			{
				// Found the specCount data -- return it here
				int runIndex =Utils.findMatchingPrefix(Utils.GetBaseName(bits[0]), specFileNames);
				// Runs with no known prefix keep their unscaled count, with a warning.
				if (runIndex < 0)
				{
					ErrorThrower.ThrowWarningCustom(101,
							"Cannot find matching prefix for '"+bits[0]+"'");
					specCount+=Integer.parseInt(lineBits[3]);
				}
				else
				{
					// Each run's raw count is rescaled as if the run had NORMALIZED_SPEC_COUNT
					// spectra: a run with 7473551 gets factor 30000000/7473551 ≈ 4.01, so a raw
					// count of 3 adds about 12 after the double is truncated back to int by the
					// compound assignment.
					double scaleFactor = NORMALIZED_SPEC_COUNT / scaleFactors[runIndex];
					specCount+=scaleFactor * Integer.parseInt(lineBits[3]);
				}
				Utils.closeBufferedReader(buf, mapFile);
				return specCount;
			}
			line = Utils.readNextLine(buf, mapFile);
		}
		Utils.closeBufferedReader(buf, mapFile);
		// A raw cluster absent from the label's map file contributes nothing.
		return 0;
	}

	/**
	 * Initialized {@link #novelPeptideSourceHash} to have an entry with default counts
	 * for each of the peptides in the event file {@link #inputEventFileName}
	 */
	private void loadEventPeptides()
	{
		this.novelPeptideSourceHash = new Hashtable();
		BufferedReader buf=null;
		String line = null;
		try
		{
			buf = new BufferedReader(new FileReader(this.inputEventFileName));
			line = buf.readLine();
		}
		catch (IOException E)
		{
			ErrorThrower.ThrowError(5,this.inputEventFileName);
		}
		while (line != null)
		{
			line = line.trim();
			if (line.length()==0 || line.charAt(0)=='#')
			{
				try
				{
					line = buf.readLine();
				}
				catch (IOException E)
				{
					ErrorThrower.ThrowError(6,this.inputEventFileName);
				}
				continue;
			}
			String [] eventBits = line.split("\t");
			String [] pepList = null;
			// The field choice must stay identical to writeEventsWithSources, or the write step
			// would look up peptides that were never loaded.
			if (eventBits.length == 5)
				pepList = eventBits[3].split(",");
			else
				pepList = eventBits[2].split(",");
			for (int i=0;i<pepList.length;i++)
			{
				String [] pepInfo = pepList[i].split(":");
				String ann = Utils.GetUnModded(pepInfo[0]);
				int [] vals = new int[this.labels.length];
				vals = Utils.initializeIntArray(vals, 0);
				// Loading only creates zeroed keys; identifyPeptideSources fills in the counts.
				this.novelPeptideSourceHash.put(ann, vals);
			}
			try
			{
				line = buf.readLine();
			}
			catch (IOException E)
			{
				ErrorThrower.ThrowError(6,this.inputEventFileName);
			}
		}
		try
		{
			buf.close();
		}
		catch (IOException E)
		{
			ErrorThrower.ThrowError(8,this.inputEventFileName);
		}
	}

}
