/*
 * Reads mass-spectrometry spectra from mzXML, MGF, PKL, DTA, concatenated DTA and MS2 files, and
 * returns each one as a jrap Scan holding header fields and a two-row mass/intensity array. The
 * constructor fixes the format from the file extension. openSequential then opens either the jrap
 * sequential parser (for mzXML) or a RandomAccessFile, after which getNextScan returns one scan
 * per call until it returns null, and closeSequential releases the file. The text-format readers
 * share the file pointer r and the ScanNumber counter. The MS2 and CDTA readers seek back over the
 * line that starts the next scan so the following call reads it again. main and RunSanityCheck
 * drive the loader as a test harness.
 */
package calnoTec;

import basicUtils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Hashtable;

import org.systemsbiology.jrap.stax.MSXMLParser;
import org.systemsbiology.jrap.stax.MSXMLSequentialParser;
import org.systemsbiology.jrap.stax.Scan;
import org.systemsbiology.jrap.stax.ScanHeader;

/**
 * One loader serves one file. Its format is fixed at construction, and mode tracks the single way
 * it may be open at a time.
 */
public class SpectrumLoader {
    
    /**
     * Printed by main when -d is missing or names neither a file nor a directory.
     */
    public static final String UsageInfo = "calnoTec.SpectrumLoader\n" +
                "Testing platform for parsing files\n" +
                "[REQUIRED]\n" +
                "-d [DIR] directory containing spectrum files to test (e.g. Inspect/SystemTest/)\n";

	
	enum FileType {
		MZXML,
		MGF,
		PKL,
		DTA,
		CDTA,
		MS2
	}
	
	enum ParseMode {
		SEQ,
		RAND,
		NONE
	}
	
	private String fileName = null;
	/**
	 * Shared read position for every non-mzXML reader; each loadNext method continues from
	 * wherever the previous call left the file pointer.
	 */
	private RandomAccessFile r = null;
	/**
	 * Numbers the scans of PKL, DTA and MGF files, which carry no number of their own. Both open
	 * methods reset it to 0. MS2 and CDTA scans take their numbers from the file instead.
	 */
	int ScanNumber = 0;
	
	/**
	 * Used only in SEQ mode for mzXML; pRand is used only in RAND mode.
	 */
	private MSXMLSequentialParser p = null;
	private MSXMLParser pRand = null;
	private ParseMode mode = ParseMode.NONE;
	
	private FileType t;
	
	/**
	 * When true, loadNextMS2 prints the file position before each line read, and the fields of
	 * each S line.
	 */
	private boolean Debug = true;
	
	public SpectrumLoader(String fileName) {
		this.fileName = fileName;
		String extension = Utils.GetFileExtension(this.fileName);
		
		// The extension is compared case-insensitively against dotted extensions. A .txt file
		// counts as concatenated DTA only if its name contains "_dta.txt"; any other .txt file, or
		// any unknown extension, ends the process.
		if(extension.toLowerCase().compareTo(".mzxml") == 0)
			t = FileType.MZXML;
		else if(extension.toLowerCase().compareTo(".mgf") == 0)
			t = FileType.MGF;
		else if(extension.toLowerCase().compareTo(".pkl") == 0)
			t = FileType.PKL;
		else if(extension.toLowerCase().compareTo(".dta") == 0)
			t = FileType.DTA;
		else if(extension.toLowerCase().compareTo(".ms2") == 0)
			t = FileType.MS2;
		else if(extension.toLowerCase().compareTo(".txt") == 0 && this.fileName.indexOf("_dta.txt") >= 0)
			t = FileType.CDTA;
		else {
			System.err.println("ERROR: Unable to identify format of '" + this.fileName + "'");
			System.exit(-1);
		}
	}
	
	public Scan getNextScan() {
		// Only SEQ mode yields scans. In NONE or RAND mode the result is null, which callers
		// cannot tell apart from end of input.
		if(mode != ParseMode.SEQ) {
			System.err.println("ERROR: Cannot get next scan for non-sequential parse!");
			return null;
		}
		
		if(t == FileType.MZXML) {
			// hasNextScan reports the end of mzXML input; a jrap exception during the read also
			// comes back as null.
			if(!p.hasNextScan())
				return null;
			
			// Inside this branch only, this local Scan r hides the RandomAccessFile field r.
			Scan r = null;
			
			try {
				r = p.getNextScan();
				return r;
			}
			catch(Exception E) {
				E.printStackTrace();
				return null;
			}
		}
		else {
			// For text formats the field r stays null until openSequential has opened the file.
			if(r == null) {
				System.err.println("ERROR: Spectrum file has not been opened!");
				return null;
			}
			
			return loadNextNonMZXMLScan();
		}
	}
	
	private Scan loadNextNonMZXMLScan() {
		// Dispatches on the type fixed by the constructor. MZXML has no text reader and falls
		// through to null, but getNextScan never sends it here.
		if(t == FileType.MGF)
			return loadNextMGFScan();
		else if(t == FileType.MS2)
			return loadNextMS2();
		else if(t == FileType.PKL)
			return loadNextPKL();
		else if(t == FileType.DTA)
			return loadNextDTA();
		else if(t == FileType.CDTA)
			return loadNextCDTA();
		
		return null;
	}
	
	/**
	 * PKL reader. The first non-blank line of a block holds parent mass, parent intensity and
	 * charge; each following line holds a mass and an intensity; a blank line closes the block.
	 * Leading blank lines are skipped, and the closing blank line is consumed, so the next call
	 * starts after it. At end of file the open block is returned, or null if no block was started.
	 */
	private Scan loadNextPKL() {
		String Line = null;
		try {
			Line = r.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		Scan ret = null;
		ArrayList PeakList = null, IntensityList =  null;
		boolean HeaderFound = false;
		
		while(Line != null) {
			Line = Line.trim();
			if(Line.length() == 0) {
				if(ret != null) {
					// Converts the parallel lists into the array Scan expects: row 0 holds masses,
					// row 1 holds intensities, and index i pairs them.
					double[][] MassIntensityList = new double[2][PeakList.size()];
					for(int i=0; i<PeakList.size(); ++i) {
						MassIntensityList[0][i] = ((Double)(PeakList.get(i))).doubleValue(); 
						MassIntensityList[1][i] = ((Double)(IntensityList.get(i))).doubleValue();
					}
					ret.setMassIntensityList(MassIntensityList);
					return ret;
				}
				else {
					try {
						Line = r.readLine();
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
				continue;
			}
			
			if(!HeaderFound) {
				ret = new Scan();
				ret.header = new ScanHeader();
				PeakList = new ArrayList();
				IntensityList =  new ArrayList();
				
				ret.header.setNum(ScanNumber);
				ScanNumber++;
				ret.header.setMsLevel(2);
				
				// Fields are split on a single space character, so they are expected exactly one
				// space apart.
				String[] Bits = Line.split(" ");
				float ParentMass = Float.parseFloat(Bits[0]);
				float ParentIntensity = Float.parseFloat(Bits[1]);
				int Charge = Integer.parseInt(Bits[2]);
				
				ret.header.setPrecursorCharge(Charge);
				ret.header.setPrecursorIntensity(ParentIntensity);
				// Converts parent mass to m/z by adding 1.0078 for each charge beyond the first
				// and then dividing by the charge. Example: mass 1001.0 at charge 2 gives (1001.0
				// + 1.0078) / 2 = 501.0039.
				ret.header.setPrecursorMz(((ParentMass + (Charge-1)*1.0078f)/Charge));
				HeaderFound = true;
			}
			else {
				if(ret == null)
					return null;
				
				String[] Bits = Line.split(" ");
				PeakList.add(new Double(Double.parseDouble(Bits[0])));
				IntensityList.add(new Double(Double.parseDouble(Bits[1])));
			}
			
			try {
				Line = r.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		if(ret == null)
			return ret;
		
		double[][] MassIntensityList = new double[2][PeakList.size()];
		for(int i=0; i<PeakList.size(); ++i) {
			MassIntensityList[0][i] = ((Double)(PeakList.get(i))).doubleValue(); 
			MassIntensityList[1][i] = ((Double)(IntensityList.get(i))).doubleValue();
		}
		ret.setMassIntensityList(MassIntensityList);
		return ret;
	}
	
	/**
	 * DTA reader, one spectrum per file. After blank and '#' lines are skipped, the first line
	 * holds parent mass and charge, and every later line is a peak, read until end of file. So the
	 * first call returns the whole spectrum, and the next call meets end of file and returns null.
	 */
	private Scan loadNextDTA() {
		String Line = null;
		try {
			Line = r.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		Scan ret = null;
		ArrayList PeakList = null, IntensityList =  null;
		boolean HeaderFound = false;
		
		while(Line != null) {
			Line = Line.trim();
			if(Line.length() == 0 || Line.charAt(0) == '#') {
				try {
					Line = r.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				continue;
			}
			
			if(!HeaderFound) {
				ret = new Scan();
				ret.header = new ScanHeader();
				PeakList = new ArrayList();
				IntensityList =  new ArrayList();
				
				ret.header.setNum(ScanNumber);
				ScanNumber++;
				ret.header.setMsLevel(2);
				
				String[] Bits = Line.split(" ");
				float ParentMass = Float.parseFloat(Bits[0]);
				int Charge = Integer.parseInt(Bits[1]);
				
				ret.header.setPrecursorCharge(Charge);
				// Uses the same conversion as PKL: mass 1500.0 at charge 3 gives (1500.0 + 2 *
				// 1.0078) / 3 ≈ 500.672.
				ret.header.setPrecursorMz(((ParentMass + (Charge-1)*1.0078f)/Charge));
				HeaderFound = true;
			}
			else {
				if(ret == null)
					return null;
				
				String[] Bits = Line.split(" ");
				PeakList.add(new Double(Double.parseDouble(Bits[0])));
				IntensityList.add(new Double(Double.parseDouble(Bits[1])));
			}
			
			try {
				Line = r.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		if(ret == null)
			return ret;
		
		double[][] MassIntensityList = new double[2][PeakList.size()];
		for(int i=0; i<PeakList.size(); ++i) {
			MassIntensityList[0][i] = ((Double)(PeakList.get(i))).doubleValue(); 
			MassIntensityList[1][i] = ((Double)(IntensityList.get(i))).doubleValue();
		}
		ret.setMassIntensityList(MassIntensityList);
		return ret;
	}

	private Scan loadNextMS2() {
		String Line = null;
		if(Debug)
			try {
				System.out.println("FilePos: " + r.getFilePointer());
			}
			catch(Exception E) {}
		
		String OrigLine = null;
		try {
			OrigLine = r.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		Scan ret = null;
		ArrayList PeakList = null, IntensityList =  null;
		
		while(OrigLine != null) {
			if(Debug)
				try {
					System.out.println("FilePos: " + r.getFilePointer());
				}
				catch(Exception E) {}
			
			Line = OrigLine.trim();
			if(Line.length() == 0 || Line.charAt(0) == '#') {
				try {
					OrigLine = r.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				continue;
			}
			
			if(Line.charAt(0) == 'H' || Line.charAt(0) == 'I' || Line.charAt(0) == 'D') {
				try {
					OrigLine = r.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				continue;
			}
			
			if(Line.charAt(0) == 'S') {
				if(ret != null) {
					if(Debug)
						System.out.println("Found a new S line!!");
					double[][] MassIntensityList = new double[2][PeakList.size()];
					for(int i=0; i<PeakList.size(); ++i) {
						MassIntensityList[0][i] = ((Double)(PeakList.get(i))).doubleValue(); 
						MassIntensityList[1][i] = ((Double)(IntensityList.get(i))).doubleValue();
					}
					ret.setMassIntensityList(MassIntensityList);
					
					// step back so the next call starts at this S line
					try {
						// RandomAccessFile.readLine yields one char per byte, so the length of the
						// untrimmed OrigLine is its byte count, and 2 more bytes are taken for the
						// line terminator. Without this seek, the S line that opens the next scan
						// would be lost. A failed seek ends the process.
						r.seek(r.getFilePointer() - OrigLine.length()-2);
					}
					catch(IOException E) {
						E.printStackTrace();
						System.exit(-1);
					}
					return ret;
				}
				else {
					ret = new Scan();
					ret.header = new ScanHeader();
					PeakList = new ArrayList();
					IntensityList =  new ArrayList();
					
					// Field 1 is the scan number and field 3 is the precursor m/z; any run of tabs
					// or spaces separates fields. Example: "S\t12\t12\t650.30" gives number 12 and
					// m/z 650.30.
					String[] Bits = Line.split("[ \t]+");
					if(Debug) {
						System.out.println("Line: " + Line);
						System.out.println("NumBits: " + Bits.length);
						System.out.println("Bits[1]: " + Bits[1]);
					}
					
					ret.header.setNum(Integer.parseInt(Bits[1]));
					ret.header.setPrecursorMz(Float.parseFloat(Bits[3]));
					ret.header.setMsLevel(2);
				}
			}
			else if(Line.charAt(0) == 'Z') {
				if(ret == null)
					return null;
				
				String[] Bits = Line.split("[ \t]+");
				// If a scan has several Z lines, it keeps the charge from the last one.
				ret.header.setPrecursorCharge(Integer.parseInt(Bits[1]));
			}
			else {
				if(ret == null)
					return null;
				
				String[] Bits = Line.split("[ \t]+");
				PeakList.add(new Double(Double.parseDouble(Bits[0])));
				IntensityList.add(new Double(Double.parseDouble(Bits[1])));
			}
			
			try {
				OrigLine = r.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		if(ret == null)
			return ret;
		
		double[][] MassIntensityList = new double[2][PeakList.size()];
		for(int i=0; i<PeakList.size(); ++i) {
			MassIntensityList[0][i] = ((Double)(PeakList.get(i))).doubleValue(); 
			MassIntensityList[1][i] = ((Double)(IntensityList.get(i))).doubleValue();
		}
		ret.setMassIntensityList(MassIntensityList);
		return ret;
	}
	
	/**
	 * Concatenated DTA reader. Each spectrum starts at a line beginning with '='. The next line
	 * holds parent mass and charge, and the remaining lines are peaks until the next '=' line or
	 * end of file.
	 */
	private Scan loadNextCDTA() {
		String Line = null, OrigLine = null;
		try {
			OrigLine = r.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		Scan ret = null;
		ArrayList PeakList = null, IntensityList =  null;
		boolean HeaderLine = false; // set after a '=' line; the next line holds parent mass and charge
		
		while(OrigLine != null) {
			Line = OrigLine.trim();
			if(Line.length() == 0 || Line.charAt(0) == '#') {
				try {
					OrigLine = r.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				continue;
			}
			
			if(Line.charAt(0) == '=') {
				if(ret != null) {
					// Need to check if we have already seen a header, and this is the next one
					// if this is the case, push back this last line read from the file (we've now finshed reading the first msg)
					double[][] MassIntensityList = new double[2][PeakList.size()];
					for(int i=0; i<PeakList.size(); ++i) {
						MassIntensityList[0][i] = ((Double)(PeakList.get(i))).doubleValue(); 
						MassIntensityList[1][i] = ((Double)(IntensityList.get(i))).doubleValue();
					}
					ret.setMassIntensityList(MassIntensityList);
					
					try {
						// Rewinds by the untrimmed line length plus 1 byte for the terminator, so
						// the next call reads this '=' line again and opens the next scan with it.
						// A failed seek ends the process.
						r.seek(r.getFilePointer() - OrigLine.length() - 1);
					}
					catch(IOException E) {
						E.printStackTrace();
						System.exit(-1);
					}
					return ret;
				}
				else {
					ret = new Scan();
					ret.header = new ScanHeader();
					PeakList = new ArrayList();
					IntensityList =  new ArrayList();
				
					// The scan number is the second '.'-separated piece of the '=' line. For
					// "=a.57.57.2.dta" the pieces are "=a", "57", "57", "2" and "dta", which gives
					// 57.
					String[] Bits = Line.split("[.]");
					ret.header.setNum(Integer.parseInt(Bits[1]));
					ret.header.setMsLevel(2);
					HeaderLine = true;
				}
			}
			else {
				if(ret == null)
					return null;
				
				if(HeaderLine) {
					String[] Bits = Line.split(" ");
					float ParentMass = Float.parseFloat(Bits[0]);
					int Charge = Integer.parseInt(Bits[1]);
					
					// Example: mass 2001.0 at charge 2 gives (2001.0 + 1.0078) / 2 = 1001.0039.
					float ParentMZ = (ParentMass + (Charge-1)*1.0078f)/Charge;
					ret.header.setPrecursorMz(ParentMZ);
					ret.header.setPrecursorCharge(Charge);
					HeaderLine = false;
				}
				else {
					String[] Bits = Line.split(" ");
					PeakList.add(new Double(Double.parseDouble(Bits[0])));
					IntensityList.add(new Double(Double.parseDouble(Bits[1])));
				}
			}
			
			try {
				OrigLine = r.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		if(ret == null)
			return ret;
		
		double[][] MassIntensityList = new double[2][PeakList.size()];
		for(int i=0; i<PeakList.size(); ++i) {
			MassIntensityList[0][i] = ((Double)(PeakList.get(i))).doubleValue(); 
			MassIntensityList[1][i] = ((Double)(IntensityList.get(i))).doubleValue();
		}
		ret.setMassIntensityList(MassIntensityList);
		return ret;
	}
	
	/**
	 * MGF reader. BEGIN IONS opens a scan numbered from ScanNumber, and END IONS returns it.
	 * PEPMASS, CHARGE and PRECURSOR_INTENSITY lines fill the header; each keyword is matched
	 * anywhere in the line and tested in that order, and any other line may be a peak. A
	 * non-blank, non-'#' line that comes before any BEGIN IONS ends the call with null.
	 */
	private Scan loadNextMGFScan() {
		String Line = null;
		try {
			Line = r.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		Scan ret = null;
		ArrayList PeakList = null, IntensityList =  null;
		
		while(Line != null) {
			Line = Line.trim();
			if(Line.length() == 0 || Line.charAt(0) == '#') {
				try {
					Line = r.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				continue;
			}
			
			// A second BEGIN IONS before END IONS starts a fresh scan and drops the unfinished
			// one, still using up a scan number.
			if(Line.compareTo("BEGIN IONS") == 0) {
				ret = new Scan();
				ret.header = new ScanHeader();
				PeakList = new ArrayList();
				IntensityList =  new ArrayList();
				
				ret.header.setNum(ScanNumber);
				ScanNumber++;
				ret.header.setMsLevel(2);
			}
			else if(Line.compareTo("END IONS") == 0) {
				if(ret == null)
					return null;
				
				// On a size mismatch the method returns null without building the array, which
				// also ends the loop in callers such as countScansMGF.
				if(PeakList.size() != IntensityList.size()) {
					System.err.println("ERROR: In Scan " + ret.header.getNum() + ", PeakList size(" + PeakList.size() + ") != IntensityList size (" + IntensityList.size() + ")!");
					return null;
				}
				
				double[][] MassIntensityList = new double[2][PeakList.size()];
				for(int i=0; i<PeakList.size(); ++i) {
					MassIntensityList[0][i] = ((Double)(PeakList.get(i))).doubleValue(); 
					MassIntensityList[1][i] = ((Double)(IntensityList.get(i))).doubleValue();
				}
				ret.setMassIntensityList(MassIntensityList);
				return ret;
			}
			else if(Line.indexOf("PEPMASS") >= 0) {
				if(ret == null)
					return null;
				String[] Bits = Line.split("=");
				// The text after '=' is split on a space: "PEPMASS=650.3 1200" gives m/z 650.3 and
				// intensity 1200.
				String[] PrecursorStuff = Bits[1].split(" ");
				ret.header.setPrecursorMz(Float.parseFloat(PrecursorStuff[0]));
				
				if(PrecursorStuff.length > 1) // optional precursor intensity after the mass
					ret.header.setPrecursorIntensity(Float.parseFloat(PrecursorStuff[1]));
			}
			else if(Line.indexOf("CHARGE") >= 0) {
				if(ret == null)
					return null;
								
				String[] Bits = Line.split("=");
				String C = Bits[1].trim();
				// Keeps only the first listed charge and removes a trailing '+': "CHARGE=2+ and
				// 3+" becomes "2+" and then 2.
				C = C.split(" ")[0];
				if(C.charAt(C.length()-1) == '+')
					C = C.substring(0, C.length()-1);
				ret.header.setPrecursorCharge(Integer.parseInt(C));
			}
			else if(Line.indexOf("PRECURSOR_INTENSITY") >= 0) {
				if(ret == null)
					return null;
				
				String[] Bits = Line.split("=");
				ret.header.setPrecursorIntensity(Float.parseFloat(Bits[1]));
			}
			else {
				if(ret == null)
					return null;
				
				// Lines with other than two space-separated tokens are skipped silently. A
				// two-token line that does not parse as numbers is skipped as well.
				String[] Bits = Line.split(" ");
				if(Bits.length == 2) { // !!! assuming there are no other possible fields other than PEPMASS/CHARGE/EXTENDED NON-OFFICIAL stuff
					try {
						double Mass = Double.parseDouble(Bits[0]);
						double Intensity = Double.parseDouble(Bits[1]);
						PeakList.add(new Double(Mass));
						IntensityList.add(new Double(Intensity));
					}
					catch(Exception E) { // Even if the MGF header is 'good', the peak didn't tokenize nicely
						E.printStackTrace();
					}
				}
			}
			
			try {
				Line = r.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		// If the file ends inside an open block, the partial scan is returned without the size
		// check made at END IONS.
		if(ret == null)
			return ret;
		
		double[][] MassIntensityList = new double[2][PeakList.size()];
		for(int i=0; i<PeakList.size(); ++i) {
			MassIntensityList[0][i] = ((Double)(PeakList.get(i))).doubleValue(); 
			MassIntensityList[1][i] = ((Double)(IntensityList.get(i))).doubleValue();
		}
		ret.setMassIntensityList(MassIntensityList);
		return ret;
	}
	
	/**
	 * Reads MGF scans straight from r and checks neither mode nor type, so the file must already
	 * be open in either mode. It consumes the file from the current position and leaves r at the
	 * end, after which getNextScan returns null. Counting stops at the first null, including a
	 * null caused by a read error.
	 */
	public int countScansMGF() {
		int scanCount = 0;
		Scan currScan = loadNextMGFScan();
		while(currScan != null) {
			++scanCount;
			currScan = loadNextMGFScan();
		}
		return scanCount;
	}
	
	/**
	 * Both open methods require mode NONE, and for text formats they restart ScanNumber at 0.
	 */
	public boolean openSequential() {
		if(mode != ParseMode.NONE) {
			System.err.println("ERROR: SpectrumLoader is already open in another mode!");
			return false;
		}
		
		mode = ParseMode.SEQ;
		
		if(t == FileType.MZXML) {
			p = new MSXMLSequentialParser();
			try {
				p.open(fileName);
			}
			catch(Exception E) {
				E.printStackTrace();
				return false;
			}
		}
		else {
			ScanNumber = 0;
			try {
				r = new RandomAccessFile(fileName, "r");
			}
			catch(IOException E) {
				E.printStackTrace();
				return false;
			}
		}	
		return true;
	}
	
	/**
	 * Pairs with openSequential. Afterwards mode is NONE, so the loader can be opened again in
	 * either mode.
	 */
	public boolean closeSequential() {
		if(mode != ParseMode.SEQ) {
			System.err.println("ERROR: Cannot close the non-sequential file");
			return false;
		}
		
		mode = ParseMode.NONE;
		
		if(t == FileType.MZXML) {
			p.close();
		}
		else {
			try {
				r.close();
			}
			catch(IOException E) {
				E.printStackTrace();
				return false;
			}
		}
		
		return true;
	}

	/**
	 * mzXML gets a jrap MSXMLParser and other formats get a RandomAccessFile. getNextScan refuses
	 * this mode, while countScansMGF still works because it reads r directly.
	 */
	public boolean openRandomAccess() {
		if(mode != ParseMode.NONE) {
			System.err.println("ERROR: SpectrumLoader is already open in another mode!");
			return false;
		}
		
		mode = ParseMode.RAND;
		
		if(t == FileType.MZXML) {
			pRand = new MSXMLParser(fileName);
		}
		else {
			ScanNumber = 0;
			try {
				r = new RandomAccessFile(fileName, "r");
			}
			catch(IOException E) {
				E.printStackTrace();
				return false;
			}
		}	
		return true;
	}
	
	public boolean closeRandomAcces() {
		if(mode != ParseMode.RAND) {
			System.err.println("ERROR: Cannot close the non-sequential file");
			return false;
		}
		
		mode = ParseMode.NONE;
		
		if(t == FileType.MZXML) {
			// For mzXML, dropping the parser reference is the only release done here.
			pRand = null;
		}
		else {
			try {
				r.close();
			}
			catch(IOException E) {
				E.printStackTrace();
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Reads every scan in order and returns false at the first peak with a negative mass, an
	 * intensity of zero or less, or a mass not above the one before it; for example, masses 100.1
	 * then 100.1 fail. Scans whose header reports zero peaks are printed, skipped and left out of
	 * the count. A failure to open ends the process.
	 */
	public static boolean RunSanityCheck(String FileName) {
		// Check to make sure all masses are positive, and all peak masses are increasing
		// check format while you are at it
		SpectrumLoader sLoader = new SpectrumLoader(FileName);
		if(!sLoader.openSequential()) {
			System.err.println("ERROR: Cannot open file " + FileName);
			System.exit(-1);
		}
		
		int ScanCount = 0;
		Scan CurrScan = sLoader.getNextScan();
		
		while(CurrScan != null) {
			if(CurrScan.getHeader().getPeaksCount() == 0) {
				System.out.println("Scan " + CurrScan.getHeader().getNum() + " has 0 peaks!");
				CurrScan = sLoader.getNextScan();
				continue;
			}
			
			double[][] Peaks = CurrScan.getMassIntensityList();
			// Peaks[0] holds masses and Peaks[1] holds intensities, at matching indices.
			for(int i=0; i<Peaks[0].length; ++i) {
				if(Peaks[0][i] < 0) {
					System.err.println("ERROR: Peak mass for scan " + CurrScan.getHeader().getNum() + " is " + Peaks[0][i]);
					return false;
				}
				if(Peaks[1][i] <= 0) {
					System.err.println("ERROR: Intensity for scan " + CurrScan.getHeader().getNum() + " is " + Peaks[1][i]);
					return false;
				}
				if(i > 0 && Peaks[0][i] <= Peaks[0][i-1]) {
					System.err.println("ERROR: Peak masses for scan " + CurrScan.getHeader().getNum() + " are " + Peaks[0][i-1] + " and " + Peaks[0][i]);
					return false;
				}
			}
			
			CurrScan = sLoader.getNextScan();
			++ScanCount;
		}
		
		System.out.println("Checked " + ScanCount + " scans..."); 
		return true;
	}
	
	/**
	 * Test driver. If -d names a file, it runs the sanity check on it. If -d names a directory, it
	 * loads each entry with Utils.WaitForEnter before and after, and prints the number, precursor
	 * m/z and charge of every scan at MS level 2 or above.
	 */
	public static void main(String[] args) {
		String[] options = new String[1];
		boolean[] values = new boolean[1];
		
		options[0] = "-d";
		values[0] = true;
		
		Hashtable CommandLineArgs = Utils.ParseCommandLine(args, options, values);
		
		if(!CommandLineArgs.containsKey("-d")) {
			System.err.println("ERROR: You must specify an input directory");
			System.out.println(UsageInfo);
			return;
		}
		
		String Dir = (String) CommandLineArgs.get("-d");
		File D = new File(Dir);
		
		if(D.isFile()) {
			System.out.println("Running sanity check on " + Dir);
			if(!RunSanityCheck(Dir))
				System.out.println("FAILED!");
			else
				System.out.println("SUCCESS!");
			return;
		}
		else if(!D.isDirectory()) {
			System.err.println("ERROR: Input '" + Dir + "' is not a valid directory!");
			System.out.println(UsageInfo);
			return;
		}
		
		System.out.println("TESTING...");
		
		// Each entry goes to the constructor, so a file with an unrecognised extension ends the
		// whole run.
		String[] TestFiles = D.list();
		for(int i=0; i<TestFiles.length; ++i) {
			System.out.println("Test File: " + TestFiles[i]);
			Utils.WaitForEnter();
			
			String FullName = D.getAbsolutePath() + File.separator + TestFiles[i];
			SpectrumLoader S = new SpectrumLoader(FullName);
			S.openSequential();
			
			Scan sc = S.getNextScan();
			
			int ScanCount = 0;
			while(sc != null) {
				// The text readers always set MS level 2, so this filter can only drop mzXML scans
				// below level 2.
				if(sc.header.getMsLevel() >= 2) {
					System.out.println(sc.header.getNum() + " " + sc.header.getPrecursorMz() + " " + sc.header.getPrecursorCharge());
					++ScanCount;
				}
				sc = S.getNextScan();
			}
		
			System.out.println("Total Scans: " + ScanCount);
			Utils.WaitForEnter();
			S.closeSequential();
		}
	}
}
