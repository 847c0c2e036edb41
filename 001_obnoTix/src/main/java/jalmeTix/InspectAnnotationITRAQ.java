package jalmeTix;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import errorUtils.ErrorThrower;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * An Inspect result row with the 4-plex iTRAQ reporter-ion intensities that ITRAQExtractor
 * appends to it. ITRAQExtractor adds the columns ReporterScan, ScanType and one column per
 * reporter m/z to the header line, so the intensities are found by those m/z headers.
 */
public class InspectAnnotationITRAQ extends InspectAnnotation {
	
	// the 4-plex reporter m/z values, as ITRAQExtractor writes them in the header line
	public static String[] ITRAQColumnHeaders = {"114.1112", "115.1083", "116.1116", "117.115"};
	
	// one intensity per entry of ITRAQColumnHeaders, in the same order
	public double[] ITRAQIntensities;
	
	public InspectAnnotationITRAQ(String FileLine, String[] columnHeaders) {
		super(FileLine, columnHeaders);
		// The -1 limit keeps trailing empty fields, so column numbers found in the headers still
		// index this array when the last columns are blank.
		String[] Elements = FileLine.split("\t", -1);
		// This is allocated before the early return, so a rejected row still has zero intensities
		// rather than a null array.
		ITRAQIntensities = new double[ITRAQColumnHeaders.length];
		if (this.Length == 0) return;	// a row InspectAnnotation rejected; the loader drops it
		for (int i=0;i<ITRAQColumnHeaders.length;i++) {
			// Reporter columns are found by header name, not by position, so they may sit anywhere
			// in the row.
			int col = Utils.FindStringInArray(this.columnHeaders, ITRAQColumnHeaders[i]);
			if (col < 0) ErrorThrower.ThrowError(16, ITRAQColumnHeaders[i]);
			ITRAQIntensities[i] = Double.parseDouble(Elements[col]);
		}
	}
	
	/**
	 * Scales the intensities to fractions of their sum, so that every spectrum weighs the same in
	 * a peptide's average. Example: 100, 200, 300, 400 become 0.1, 0.2, 0.3, 0.4.
	 */
	public void NormalizeIntensities() {
		double Sum = 0;
		for (int i=0;i<ITRAQIntensities.length;i++) Sum += ITRAQIntensities[i];
		for (int i=0;i<ITRAQIntensities.length;i++) ITRAQIntensities[i] /= Sum;
	}
	
	/**
	 * Reads every result row of a file written by ITRAQExtractor. Lines starting with '#' set the
	 * column headers for the rows after them; rows InspectAnnotation rejects (Length 0) are
	 * dropped. Returns null if the file cannot be read.
	 */
	public static InspectAnnotationITRAQ[] LoadInspectResultsFile(String File) {
		String Line;
		BufferedReader Reader;
		try {
			Reader = new BufferedReader(new FileReader(File));
			Line = Reader.readLine();
		} catch (Exception E) {
			System.err.println(E.getMessage());
			return null;
		}
		ArrayList Annotations = new ArrayList();
		String[] columnHeaders = null;
		while (Line != null) {
			// The '#' is cut off before splitting so the first header name lines up with column 0.
			// Rows before the first '#' line get null headers.
			if (Line.length() > 0 && Line.charAt(0) == '#')
				columnHeaders = Line.substring(1).split("\t");
			else if (Line.length() > 0) {
				InspectAnnotationITRAQ NewAnnotation = new InspectAnnotationITRAQ(Line, columnHeaders);
				if (NewAnnotation.Length > 0) {
					NewAnnotation.OriginalFileName = File;
					Annotations.add(NewAnnotation);
				}
			}
			// A read error part way through returns null, and the rows already read are dropped as
			// well.
			try {
				Line = Reader.readLine();
			} catch (Exception E) {
				System.err.println(E.getMessage());
				return null;
			}
		}
		Utils.closeBufferedReader(Reader, File);
		InspectAnnotationITRAQ[] Ret = new InspectAnnotationITRAQ[Annotations.size()];
		for (int i=0;i<Ret.length;i++) Ret[i] = (InspectAnnotationITRAQ) Annotations.get(i);
		return Ret;
	}
}
