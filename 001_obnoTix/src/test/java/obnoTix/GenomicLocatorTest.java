/*
 * Checks that GenomicColumns parses a tab-separated location line into an Object[] of typed values
 * and writes it back unchanged. It also checks conversion of an old-format line into the current
 * columns, and that InsertInOrder keeps a list sorted by start, then end. Each test loads its rows
 * from the shared Line and then overwrites single columns.
 */
package obnoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import obnoTix.GenomicLocator.GenomicColumns;

import org.junit.Test;

public class GenomicLocatorTest {

	/**
	 * Fourteen fields; the '*' field loads as null, as the BestLocalFDR assertion shows.
	 */
	private static final String Line = "chr1\t100\t430\t1\tK.LGEHNIDVLEGNEQFINAAK.I\tGENE1\ttrue\tfalse\t2\t5\t4.0E-12\t*\t12\t130-400";

	@Test
	public void locationLineReadsAndWritesBackUnchanged() {
		Object[] Loc = GenomicColumns.LoadFromString(Line);
		assertEquals(Line, GenomicColumns.toString(Loc, "\t"));
		// the values have the types the callers cast them to, '*' being null
		assertEquals(Integer.valueOf(430), (Integer) Loc[GenomicColumns.End]);
		assertEquals(Boolean.TRUE, (Boolean) Loc[GenomicColumns.IsUnique]);
		assertEquals(Double.valueOf(4.0E-12), (Double) Loc[GenomicColumns.BestSpecProb]);
		assertNull(Loc[GenomicColumns.BestLocalFDR]);
		assertEquals("130-400", (String) Loc[GenomicColumns.Splices]);
		// a line that is not a location is refused, which SplitLocationsBySequence relies on
		assertNull(GenomicColumns.LoadFromString("chr1\t100\tnot a location"));
	}

	@Test
	public void oldFormatLineConvertsToCurrentColumns() {
		// The expected line moves the old fields into new places, fills absent columns with '*'
		// and turns strand '-' into 0.
		Object[] Loc = GenomicColumns.LoadFromOldFmtString("R.TSVDPLFK.Q\tAT1G01020.1\tchr1\t1200\t1224\t-\tfalse\t1\t0.25\t88");
		assertEquals("chr1\t1200\t1224\t0\tR.TSVDPLFK.Q\tAT1G01020.1\tfalse\t*\t*\t1\t*\t0.25\t88\t*", GenomicColumns.toString(Loc, "\t"));
	}

	@Test
	public void insertInOrderKeepsLocationsSortedByStartThenEnd() {
		ArrayList Locs = new ArrayList();
		// Ties included, this sorts to 100-130 (#2, then #4), 100-430 (#1), 500-527 (#0), 700-724
		// (#3).
		int[][] StartEnd = {{500, 527}, {100, 430}, {100, 130}, {700, 724}, {100, 130}};
		for (int i = 0; i < StartEnd.length; i++) {
			Object[] Loc = GenomicColumns.LoadFromString(Line);
			Loc[GenomicColumns.Start] = Integer.valueOf(StartEnd[i][0]);
			Loc[GenomicColumns.End] = Integer.valueOf(StartEnd[i][1]);
			// The scan number holds the arrival index, so the two identical 100-130 rows can be
			// told apart in the output.
			Loc[GenomicColumns.BestSpectrumScanNum] = Integer.valueOf(i);
			// The returned list is used, so the result is reassigned each time.
			Locs = GenomicColumns.InsertInOrder(Locs, Loc);
		}
		String Order = "";
		for (int i = 0; i < Locs.size(); i++) {
			Object[] Loc = (Object[]) Locs.get(i);
			Order += Loc[GenomicColumns.Start] + "-" + Loc[GenomicColumns.End] + "#" + Loc[GenomicColumns.BestSpectrumScanNum] + " ";
		}
		// equal locations keep the order they came in
		assertEquals("100-130#2 100-130#4 100-430#1 500-527#0 700-724#3 ", Order);
	}
}
