package calnoTec;

import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.systemsbiology.jrap.stax.Scan;

/**
 * Removes scans from an MGF file and rewrites the MGF file with only the given scans
 *
 */
public class MGFExtractor {

  private String fileName;
  private BufferedReader fileReader;

  
  /**
   * Converts the given Scan object into a string representation of itself in MGF format
   * @param spectrum Scan to convert
   * @return String representation of the given Scan
   */
  public static String getMGFString(Scan spectrum){
  	
  	String ret = "BEGIN IONS\n";
  	ret += "PEPMASS=" + spectrum.getHeader().getPrecursorMz() + "\n";
  	double[][] data = spectrum.getMassIntensityList();
  	
  	// Row 0 of the mass-intensity list holds the masses and row 1 holds the intensities, and both
  	// rows have the same length. Each peak becomes one "mass intensity" line.
  	for (int i=0; i < data[0].length; i++){
  		ret += data[0][i] + " " + data[1][i] + "\n";
  	}
  	
  	ret += "END IONS\n";
  	return ret;
  }
  
	/**
	 * Extracts the given scans from the given MGF file and writes them out to the given filename
	 */
  public static void ExtractMGFSpectra(String OriginalSpectrumFile, String OutputFile, int[] ScansToKeep){
  	int CurrScan	= -1, ScansWritten	= 0;
  	boolean WriteThisScan	= false;

  	BufferedReader Buf	= null;
  	FileWriter Writer	= null;
  	String Line	= null;

  	//Try to open the files
  	try {
      Buf = new BufferedReader(new FileReader (OriginalSpectrumFile));
        Line	= Buf.readLine();

        //Handle the ouput file
  			Writer	= new FileWriter(OutputFile);

  	} catch (IOException E){E.printStackTrace(); return;}

  	while (Line != null){
  		if (Line.indexOf("BEGIN IONS") >= 0){
  			// Scans are counted from 0 by their BEGIN IONS markers, so the indexes in ScansToKeep
  			// are positions in the file, not scan numbers from the headers.
  			CurrScan++;
  			if (Utils.IntArrayContains(ScansToKeep,CurrScan)){
  				WriteThisScan	= true;
  				ScansWritten++;
  			}
  			else
  				WriteThisScan	= false;
  		}

  		//If this is a scan to write out, do it
  		if (WriteThisScan){
      	try {
      		Writer.write(Line+"\n");
      	}
        catch (IOException E){
      		E.printStackTrace();
      		return;
      	}
  		}

  		try {
  			Line	= Buf.readLine();
  		}
  		catch (IOException e){
	        e.printStackTrace();
	        return;
  		}
  	}

  	try {
  		Buf.close();
    	Writer.close();
  	}
  	catch (IOException E) {E.printStackTrace(); return;}

  	System.out.println("Wrote "+ScansWritten+" to "+OutputFile);
  } 
  
  /**
   * Opens an MGF file for sequential extraction of the spectra
   * @param fileName Name of the MGF file to open
   */
  public void openMGFExtractorSequential(String fileName){

    this.fileName = fileName;
    try {
      fileReader = new BufferedReader (new FileReader (this.fileName));
    } catch (java.io.IOException E){
      E.printStackTrace();
      System.exit(-1);
    }
  }

  public void closeMGFExtractorSequential(){
  	try {
  		fileReader.close();
  	} catch (java.io.IOException E){
      E.printStackTrace();
      System.exit(-1);
    }
  }

  /**
   * Returns the next scan in the open file as a string
   * @return String representation of the next scan
   */
  public String getNextScanString(){
  	if (fileReader == null){
  		System.err.println("ERROR: Must open file before attempting to read!!");
  		return null;
  	}
  	String line	= null;

  	try{
  		line	= fileReader.readLine();
  	} catch (java.io.IOException E){
      E.printStackTrace();
      return null;
    }
  	String ret	= "";

  	// Reads up to and including the first line that contains "END". Any other line with that text
  	// in it will also end the block.
  	while (line != null){
  		ret += (line+"\n");
  		if (line.indexOf("END") >= 0)
  			return ret;
  		try{
  	  		line	= fileReader.readLine();
  	  	} catch (java.io.IOException E){
  	      E.printStackTrace();
  	      return null;
  	    }
  	}

  	//Make sure we actually got something!
  	if (ret.compareTo("") == 0) return null;
  	return ret;
  }

	/**
	 * Keeps the scans at positions 108, 208, 218, 238, 376 and 395 of the fixed MGF file. The
	 * order of the indexes does not matter to the lookup.
	 */
	public static void main(String[] args) {
  	int[] ScansToKeep	= new int[6];
  	ScansToKeep[1]	= 208;
  	ScansToKeep[2]	= 218;
  	ScansToKeep[3]	= 238;
  	ScansToKeep[4]	= 376;
  	ScansToKeep[5]	= 395;
  	
  	ScansToKeep[0]	= 108;
  	// Given INPUT.mgf OUTPUT.mgf [SCAN ...], those replace the paths and the scans above.
  	if (args.length > 2) {
  		ScansToKeep = new int[args.length - 2];
  		for (int i = 2; i < args.length; i++)
  			ScansToKeep[i - 2] = Integer.parseInt(args[i]);
  	}
  	
  	String OutputFile = args.length > 1 ? args[1] : "/home/researcher/Projects/MSDeconv/3F12_DTT_IAA_insoln_ArgC_90min_msms_FT_021210_msdeconv.reduced.mgf";

  	ExtractMGFSpectra(args.length > 1 ? args[0] : "/home/researcher/Projects/MSDeconv/3F12_DTT_IAA_insoln_ArgC_90min_msms_FT_021210_msdeconv.mgf",OutputFile, ScansToKeep);
  }
}
