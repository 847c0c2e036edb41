/*
 * Turns one jrap Scan into text in two peak-list formats. The PKL writer emits a line of precursor
 * m/z, intensity and charge, then one mass-intensity pair per line, then a closing blank line. The
 * MGF writer puts optional precursor fields and the scan number before the same pairs, all inside
 * BEGIN IONS and END IONS.
 */
package calnoTec;

import org.systemsbiology.jrap.stax.Scan;

public class SpectrumWriter {
  public static String WriteScanAsPKL(Scan currScan) {
    String Ret = "";

    Ret += currScan.header.getPrecursorMz() + " " + currScan.header.getPrecursorIntensity() + " " + currScan.header.getPrecursorCharge() + "\n";
    
    double[][] peakList = currScan.getMassIntensityList();
    // Row 0 of the list holds masses and row 1 intensities, paired by index.
    for (int i = 0; i < peakList[0].length; i++) {
      Ret += peakList[0][i] + " " + peakList[1][i] + "\n";
    }
    
    Ret += "\n";
    
    return(Ret);
  }
  
public static String WriteScanAsMGF(Scan currScan) {
  String Ret = "BEGIN IONS\n";

  if (currScan.header.getPrecursorIntensity() > 0) {
     Ret += "PRECURSOR_INTENSITY=" + currScan.header.getPrecursorIntensity() + "\n";
  }
  if (currScan.header.getPrecursorMz() > 0) {
     Ret += "PEPMASS=" + currScan.header.getPrecursorMz() + "\n";
  }
  if (currScan.header.getPrecursorCharge() > 0) {
     Ret += "CHARGE=" + currScan.header.getPrecursorCharge() + "\n";
  }
  Ret += "SCAN=" + currScan.header.getNum() + "\n";
  
  double[][] peakList = currScan.getMassIntensityList();
  for (int i = 0; i < peakList[0].length; i++) {
      Ret += peakList[0][i] + " " + peakList[1][i] + "\n";
  }
  
  Ret += "END IONS\n";
  
  return(Ret);
}
}
