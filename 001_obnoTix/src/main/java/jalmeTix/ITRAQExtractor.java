/*
 * Appends iTRAQ reporter ion intensities to each identification line of an Inspect results file.
 * extract runs three passes in a fixed order. First, the results file is read once to collect the
 * identified scan numbers for each spectrum file base name. Second, each matching spectrum file in
 * the directory is streamed to pair alternating CID and PQD MS2 scans and to measure the reporter
 * peaks in the PQD scan of each pair. Third, the results file is read again and written out with
 * the reporter scan, the scan type and one intensity per reporter mass. The three hashtables
 * filled by the first two passes are the only state the passes share.
 */
package jalmeTix;

import basicUtils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.systemsbiology.jrap.stax.Scan;
import org.systemsbiology.jrap.stax.ScanHeader;

import calnoTec.SpectrumLoader;

/**
  **This class is used to extract raw reporter ion intensities for each peptide
  identified.  It will use the specified spectrum directory to retrieve each reporter
  ion from the appropriate scan (taking into account CID/PQD orders, etc) and append
  it to each line of the Inspect results.  Inspect results and spectra are required
  to ensure that only those CID/PQD pairs for which there is a identification will
  be used.
  **/
public class ITRAQExtractor  {
    public static final String UsageInfo = "jalmeTix.ITRAQExtractor, version 2010.6.22\n"+
    "Extracts the raw reporter ion intensities of one or more predefined\n"+
    "reporter ion types.\n"+
    "[REQUIRED]\n"+
    " -r [FILE] Inspect results file\n"+
    " -w [FILE] Output File\n"+
    " -d [FILE] Spectrum directory\n"+
    " -m [NUM] either 4 (4-plex) or 8 (8-plex)\n"+
    " -o [NUM] 0: CID precedes PQD, 1: PQD precedes CID\n";
    /**
     * Holds the expected type of the next MS2 scan; LoadIonHash flips between the two values after
     * each MS2 scan.
     */
    private enum ScanTypes { CID , PQD };
    /**
     * 0 means each CID scan is followed by its PQD mate, and 1 means the PQD scan comes first; the
     * constructor only accepts 0 or 1.
     */
    private int Order = -1;
    private int Plex = -1;
    private String SpectrumDir = null;
    private String InspectResults = null;
    private String OutputFile = null;
    /**
     * Maps a spectrum file base name to a table of identified scan number to its reporter
     * intensity array; the CID and PQD scans of one pair share the same array.
     */
    private Hashtable IonScanHash = null;
    /**
     * Maps a spectrum file base name to a table keyed by CID scan number whose value is the PQD
     * scan number of its pair.
     */
    private Hashtable CIDScanHash = null;
    /**
     * Maps a spectrum file base name to the list of scan numbers identified in the results file.
     */
    private Hashtable UsedScanHash = null;
    /**
     * Set only by main from the -v option.
     */
    private boolean Debug = false;
    /**
     * Reporter masses in the order of the output columns; GetReporterIons searches for each one
     * within 0.3 of these values.
     */
    private double[] FourPlex = {114.1112,115.1083,116.1116,117.115};
    private double[] EightPlex = {113.1079,114.1112,115.1083,116.1116,117.115,118.112,119.1154,121.1221};

    /**
     * Checks the arguments one by one and ends the process with status -1 on the first invalid
     * one. A constructed object therefore has an existing results file, an existing directory, a
     * plex of 4 or 8 and an order of 0 or 1; the output file name is not checked.
     */
    public ITRAQExtractor(String InspectFile, String OutputFile, int Plex, String SpectrumDir, int Order) {
        if(!Utils.IsFile(InspectFile)) {
            System.err.println("ERROR: "+InspectFile+" is not a valid input file name");
            System.exit(-1);
        }
        InspectResults = InspectFile;
        this.OutputFile = OutputFile;
        if(!Utils.IsDir(SpectrumDir)) {
            System.err.println("ERROR: "+SpectrumDir+" is not a valid directory");
            System.exit(-1);
        }
        this.SpectrumDir = SpectrumDir;
        if(Plex!=4 && Plex!=8) {
            System.out.println("ERROR: "+Plex+" is not a valid plex (must be either 4 or 8)");
            System.exit(-1);
        }
        this.Plex = Plex;
        if(Order!=0 && Order!=1) {
            System.out.println("ERROR: "+Order+" is not a valid spectrum order (must be either 0 or 1)");
            System.exit(-1);
        }
        this.Order = Order;
        if(Debug) PrintParams();
    }

    public void PrintParams() {
        System.out.println("Input File   : "+InspectResults);
        System.out.println("Output File  : "+OutputFile);
        System.out.println("Spectrum Dir : "+SpectrumDir);
        System.out.println("Reporter Ions: "+Plex+"-plex");
        if(Order==0) System.out.println("Order        : CID->PQD");
        else System.out.println("Order        : PQD->CID");
    }

    /**
     * The calls must stay in this order: LoadIonHash reads UsedScanHash to choose files and scans,
     * and WriteUpdatedFile reads the two tables that LoadIonHash fills.
     */
    public void extract() {
        System.out.println("Loading used scan numbers...");
        PopulateUsedScanHash();
        System.out.println("Loading CID/PQD scan pairs...");
        LoadIonHash();
        System.out.println("Writing updated results...");
        WriteUpdatedFile();
    }

    /**
     * Copies the results file line by line into the output file, extending header lines with
     * column names and data lines with the reporter scan, the scan type and the intensities. Any
     * I/O error ends the process.
     */
    private void WriteUpdatedFile() {
        FileWriter w = null;
        String Line = null;
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader(InspectResults));
            w = new FileWriter(OutputFile);
            Line = r.readLine();
        } catch(IOException E){E.printStackTrace();System.exit(-1);}
        while(Line!=null) {
            Line = Line.trim();
            // Blank lines are skipped and are not copied to the output.
            if(Line.length()==0) {
                try{
                    Line = r.readLine();
                } catch(IOException E){E.printStackTrace();System.exit(-1);}
                continue;
            }
            if(Line.charAt(0)=='#') {
                try {
                    //if was comment, just add new headers and keep going
                    w.write(Line+"\tReporterScan\tScanType");
                    // One column per reporter mass, labelled with the mass itself, matching the
                    // order of the values GetReporterIons returns.
                    for(int i=0;i<Plex;i++) {
                        if(Plex==4) w.write("\t"+FourPlex[i]);
                        if(Plex==8) w.write("\t"+EightPlex[i]);
                    }
                    w.write("\n");
                    Line = r.readLine();
                } catch(IOException E){E.printStackTrace();System.exit(-1);}
                continue;
            }
            //else tote up the numbers and add to end of line
            String[] Bits = Line.split("\t");
            // Column 0 holds the spectrum file path and column 1 the scan number. Only the base
            // name is kept, so it must equal a file name listed in the spectrum directory.
            String FileName = Utils.GetBaseName(Bits[0]);
            int ScanNumber = Integer.parseInt(Bits[1]);
            // Every identified line must have ions, or the run ends; a scan has ions only if
            // LoadIonHash found it in a CID/PQD pair.
            if(!IonScanHash.containsKey(FileName)) {
                System.err.println("ERROR: We found a file with no ions '"+FileName);
                System.exit(-1);
            }
            Hashtable Scans = (Hashtable) IonScanHash.get(FileName);
            if(!Scans.containsKey(new Integer(ScanNumber))) {
                System.err.println("ERROR: We found a scan with no ions '"+FileName+":"+ScanNumber+"'");
                System.exit(-1);
            }
            double[] Ions = (double[]) Scans.get(new Integer(ScanNumber));
            int PQDScan = ScanNumber;
            Hashtable ScanHash = (Hashtable) CIDScanHash.get(FileName);
            // CID scan numbers are the keys of the pair table, so a match marks a CID
            // identification whose reporter scan is its PQD mate; otherwise the identified scan is
            // itself the PQD scan. For example, with order 0, MS2 scans 5 (CID) and 6 (PQD) give
            // the pair 5 to 6, so scan 5 gets "6 CID", scan 6 gets "6 PQD", and both carry the
            // ions of scan 6.
            if(ScanHash.containsKey(new Integer(ScanNumber))) {
                PQDScan =(Integer) ScanHash.get(new Integer(ScanNumber));
                Line = Line+"\t"+PQDScan+"\tCID";
            } else {
                Line = Line+"\t"+PQDScan+"\tPQD";
            }
            for(int i=0;i<Ions.length;i++) {
                Line = Line+"\t"+Ions[i];
            }
            Line = Line+"\n";
            try{
                w.write(Line);
                Line = r.readLine();
            } catch(IOException E){E.printStackTrace();System.exit(-1);}
        }
        try{
            r.close();
            w.close();
        } catch(IOException E){E.printStackTrace();System.exit(-1);}
    }

    /**
     * Builds a list of identified scan numbers for each file, reading the same two columns that
     * WriteUpdatedFile reads and skipping blank and '#' lines.
     */
    private void PopulateUsedScanHash() {
        UsedScanHash = new Hashtable();
        String Line = null;
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader(InspectResults));
            Line = r.readLine();
        } catch(IOException E){E.printStackTrace();System.exit(-1);}
        while(Line!=null) {
            Line = Line.trim();
            if(Line.length()==0 || Line.charAt(0)=='#') {
                try{
                    Line = r.readLine();
                } catch(IOException E){E.printStackTrace();System.exit(-1);}
                continue;
            }
            //else add to list
            String[] Bits = Line.split("\t");
            String FileName = Utils.GetBaseName(Bits[0]);
            int ScanNumber = Integer.parseInt(Bits[1]);
            ArrayList ScanList =null;
            if(UsedScanHash.containsKey(FileName)) {
                ScanList = (ArrayList) UsedScanHash.get(FileName);
            } else {
                ScanList = new ArrayList();
            }
            // The list returned by Utils.InsertInAscendingOrder is stored back under the file
            // name, which also registers a newly created list.
            ScanList = Utils.InsertInAscendingOrder(ScanList,ScanNumber);
            UsedScanHash.put(FileName,ScanList);
            try{Line = r.readLine();} catch(IOException E){E.printStackTrace();System.exit(-1);}
        }
    }

    /**
     * Streams each spectrum file whose name appears in UsedScanHash and treats its MS2 scans as
     * alternating CID and PQD members of a pair, in the order set by Order. For each pair where
     * either scan was identified, it reads the reporter ions from the PQD scan, stores that array
     * under each identified scan number, and records the CID number mapped to the PQD number in
     * the pair table.
     */
    private void LoadIonHash() {
        // PrevScan and the expected scan type are declared outside the file loop, so they carry
        // over from one file to the next.
        Scan PrevScan = null;
        ScanTypes CurrScanType = ScanTypes.CID;
        if(Order==1) CurrScanType = ScanTypes.PQD;
        IonScanHash = new Hashtable();
        CIDScanHash = new Hashtable();
        File Dir = new File(SpectrumDir);
        String[] FileList = Dir.list();
        for(int i=0;i<FileList.length;i++) {
            String CurrBaseName = FileList[i];
            String CurrFullName = SpectrumDir+File.separator+CurrBaseName;
            // A loader is created for every listed file, but only files with identified scans are
            // opened and read.
            SpectrumLoader l = new SpectrumLoader(CurrFullName);
            if(UsedScanHash.containsKey(CurrBaseName)) {
                Hashtable IonList = new Hashtable();
                ArrayList ScanList = (ArrayList)UsedScanHash.get(CurrBaseName);
                Hashtable ScanPairList = new Hashtable();
                try{
                    l.openSequential();
                } catch(Exception E){E.printStackTrace();System.exit(-1);}
                Scan currScan = l.getNextScan();
                while(currScan!=null) {
                    if(currScan.header.getMsLevel()==2) {
                        int ScanNumber = currScan.header.getNum();
                        // Order 0: a CID scan is only remembered here; its pair is handled when
                        // the next MS2 scan, its PQD mate, arrives.
                        if(Order==0) {
                            if(CurrScanType==ScanTypes.CID){
                                PrevScan = currScan;
                            } else {
                                double[] Ions = null;
                                // Ions are read at most once per pair: if the PQD scan was
                                // identified, its array is reused for the CID scan below.
                                if(Utils.IntegerArrayListContains(ScanList,ScanNumber)) {
                                    Ions = GetReporterIons(currScan);
                                    if(Debug) {System.out.println("PQDScan: "+ScanNumber+", IONS: "+Utils.DoubleArrayToString(Ions));Utils.WaitForEnter();}
                                    IonList.put(new Integer(ScanNumber),Ions);
                                    ScanPairList.put(new Integer(PrevScan.header.getNum()),new Integer(ScanNumber));
                                }
                                if(Utils.IntegerArrayListContains(ScanList,PrevScan.header.getNum())) {
                                    if(Ions==null){
                                        Ions = GetReporterIons(currScan);
                                        ScanPairList.put(new Integer(PrevScan.header.getNum()),new Integer(ScanNumber));
                                    }
                                    if(Debug) {System.out.println("CIDScan: "+PrevScan.header.getNum()+", IONS: "+Utils.DoubleArrayToString(Ions));Utils.WaitForEnter();}
                                    IonList.put(new Integer(PrevScan.header.getNum()),Ions);
                                }
                                PrevScan = currScan;
                            }
                        } else {
                            // Order 1: the current scan is the CID and PrevScan is its PQD mate,
                            // so the ions come from PrevScan and the pair is still keyed by the
                            // CID number.
                            if(CurrScanType==ScanTypes.CID){
                                double[] Ions = null;
                                if(Utils.IntegerArrayListContains(ScanList,ScanNumber)) {
                                    Ions = GetReporterIons(PrevScan);
                                    IonList.put(new Integer(ScanNumber),Ions);
                                    ScanPairList.put(new Integer(ScanNumber),new Integer(PrevScan.header.getNum()));
                                }
                                if(Utils.IntegerArrayListContains(ScanList,PrevScan.header.getNum())) {
                                    if(Ions==null) {
                                        Ions = GetReporterIons(PrevScan);
                                        ScanPairList.put(new Integer(ScanNumber),new Integer(PrevScan.header.getNum()));
                                    }
                                    IonList.put(new Integer(PrevScan.header.getNum()),Ions);
                                }
                                PrevScan = currScan;
                            } else {
                                PrevScan = currScan;
                            }
                        }
                        // The type is flipped after every MS2 scan, so pairing depends on strict
                        // alternation between MS1 scans.
                        if(CurrScanType==ScanTypes.CID) CurrScanType = ScanTypes.PQD;
                        else CurrScanType = ScanTypes.CID;
                    } else if(currScan.header.getMsLevel()==1) {
                        //if we found a MS1 scan in the midst of our CID/PQD juggling and were
                        //expecting a CID fragmentation, then the last CID didn't match
                        //with a PQD scan.  Discard that spectrum.
                        if(Order==0 && CurrScanType!=ScanTypes.CID) {
                            System.err.println("WARNING: We have a lone CID scan ("+PrevScan.header.getNum()+"without a mate!!");
                            Utils.WaitForEnter();
                            CurrScanType=ScanTypes.CID;
                        } else if(Order==1 && CurrScanType!=ScanTypes.PQD) {
                            // For order 1, the same reset applies when a PQD scan was not followed
                            // by a CID scan before the next MS1 scan.
                            System.err.println("WARNING: We have a lone PQD scan ("+PrevScan.header.getNum()+"without a mate!!");
                            Utils.WaitForEnter();
                            CurrScanType = ScanTypes.PQD;
                        }
                    }
                    currScan = l.getNextScan();
                }
                // The tables are stored even when empty, so WriteUpdatedFile finds a table for
                // every identified file that is present in the directory.
                IonScanHash.put(CurrBaseName,IonList);
                CIDScanHash.put(CurrBaseName,ScanPairList);
                try{
                    l.closeSequential();
                } catch(Exception E){E.printStackTrace();System.exit(-1);}
            } else {
                if(Debug) System.out.println("Skipping spectrum file "+CurrBaseName);
            }
        }
    }

    /**
     * Returns one intensity per reporter mass, in the order of FourPlex or EightPlex. Each value
     * comes from the closest peak within 0.3, or is 0 when no peak lies in that window.
     */
    private double[] GetReporterIons(Scan CurrScan) {
        double[] Ret = null;
        Ret = new double[Plex];
        for(int i=0;i<Plex;i++) {
            if(Plex==4) {
                double[] Peak = GetPeak(CurrScan,FourPlex[i],0.3);
                if(Peak!=null) Ret[i] = Peak[1];
                else Ret[i]=0;
            }
            if(Plex==8) {
                double[] Peak = GetPeak(CurrScan,EightPlex[i],0.3);
                if(Peak!=null) Ret[i] = Peak[1];
                else Ret[i]=0;
            }
        }
        return Ret;
    }

    /**
     * Finds the peak closest to Mass whose error is strictly below Tolerance and returns its m/z
     * and intensity, or null if there is none. Row 0 of the peak list holds masses and row 1 holds
     * intensities.
     */
    private double[] GetPeak(Scan CurrScan, double Mass, double Tolerance) {
        if(Debug) System.out.println("Getting peak near "+Mass+" for "+CurrScan.header.getNum());
        double[][] PeakList = CurrScan.getMassIntensityList();
        if(Debug) System.out.println("Total peaks: "+PeakList[0].length);
        if(PeakList==null) {
            System.err.println("Unable to retrieve peak list for "+CurrScan.header.getNum());
            Utils.WaitForEnter();
        }
        int ClosestIndex = -1;
        double ClosestError = Double.MAX_VALUE;
        for(int i=0;i<PeakList[0].length;i++) {
            if(Math.abs(Mass-PeakList[0][i])<Tolerance) {
                if(Math.abs(Mass-PeakList[0][i])<ClosestError){
                    ClosestError = Math.abs(Mass-PeakList[0][i]);
                    ClosestIndex = i;
                }
            }
            // The loop stops once a mass passes the window, which relies on masses being in
            // ascending order. For example, at 114.1112 with peaks 113.9, 114.05, 114.2 and 114.5,
            // the errors 0.2111 and then 0.0612 are kept, 0.0888 is not closer, and 114.5 ends the
            // loop, so 114.05 is returned.
            if(PeakList[0][i]>Mass+Tolerance) {
                break;
            }
        }
        if(ClosestIndex==-1) return null;
        double[] Ret = new double[2];
        Ret[0] = PeakList[0][ClosestIndex];
        Ret[1] = PeakList[1][ClosestIndex];
        if(Debug) System.out.println("Found intensity of "+Ret[1]);
        return Ret;
    }

    /**
     * Prints every mass and intensity pair of a scan, one pair per line.
     */
    private void DebugPrintScan(Scan S) {
        double[][] PeakList = S.getMassIntensityList();
        for(int i=0;i<PeakList[0].length;i++) {
            System.out.println(PeakList[0][i]+" "+PeakList[1][i]);
        }
    }

    /**
     * Prints the main header fields of a scan, then calls Utils.WaitForEnter.
     */
    private void PrintScanHeader(ScanHeader S) {
        System.out.println("ScanNumber: "+S.getNum());
        System.out.println("MSLevel: "+S.getMsLevel());
        System.out.println("ParentMZ: "+S.getPrecursorMz());
        System.out.println("PeakCount: "+S.getPeaksCount());
        Utils.WaitForEnter();
    }

    private void DebugPrintCIDHash() {
        Enumeration Keys = IonScanHash.keys();
        while(Keys.hasMoreElements()) {
            String FileName = (String) Keys.nextElement();
            Hashtable ScanList =(Hashtable) IonScanHash.get(FileName);
            Enumeration ScanNums = ScanList.keys();
            while(ScanNums.hasMoreElements()) {
                int CIDScan = ((Integer) Keys.nextElement()).intValue();
                int PQDScan = ((Integer) CIDScanHash.get(new Integer(CIDScan))).intValue();
                System.out.println("CID: "+CIDScan+" = PQD: "+PQDScan);
            }
        }
    }

    /**
     * Reads the options with Utils.ParseCommandLine, where -v takes no value and every other
     * option takes one. All options except -v are required, and -m and -o must parse as integers
     * before the constructor checks their ranges.
     */
    public static void main(String[] args) {
        String[] options = {"-r","-d","-m","-o","-w","-v"};
        boolean[] takesValue = {true,true,true,true,true,false};
        Hashtable CommandLineArgs = Utils.ParseCommandLine(args,options,takesValue);
        if(!CommandLineArgs.containsKey("-r") || !CommandLineArgs.containsKey("-d") || !CommandLineArgs.containsKey("-m") ||
            !CommandLineArgs.containsKey("-o") || !CommandLineArgs.containsKey("-w") ) {
            System.err.println("ERROR: Must specify an input file, spectrum directory, output directory, 'plexi'hood, and order!");
            System.err.println(UsageInfo);
            System.exit(-1);
        }
        String InputFile = (String) CommandLineArgs.get("-r");
        String OutputFile = (String) CommandLineArgs.get("-w");
        String SpectrumDir = (String) CommandLineArgs.get("-d");
        int Plex = Integer.parseInt((String) CommandLineArgs.get("-m"));
        int Order = Integer.parseInt((String) CommandLineArgs.get("-o"));
        ITRAQExtractor e = new ITRAQExtractor(InputFile, OutputFile,Plex,SpectrumDir,Order);
        // Debug is set only after the constructor has returned, so it affects extract and the
        // methods that extract calls.
        if(CommandLineArgs.containsKey("-v")) e.Debug = true;
        e.extract();
    }
}
