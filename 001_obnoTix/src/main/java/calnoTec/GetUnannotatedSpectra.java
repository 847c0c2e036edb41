/*
 * Writes out, in MGF format, every spectrum that has no accepted annotation in the result files.
 * The constructor turns the result, spectrum and output arguments into path arrays, and exits if
 * the result or spectrum path is invalid. getSpectra then reads each spectrum file scan by scan
 * and looks each scan up by its file's base name and its position in that file.
 */
package calnoTec;

import basicUtils.InspectAnnotation;
import basicUtils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

import org.systemsbiology.jrap.stax.Scan;

public class GetUnannotatedSpectra {

	public static String usageInfo =
		"calnoTec.GetUnannotatedSpectra\n" +
		"Usage: java -jar GetUnannotatedSpectra.jar\n" +
	 	" -r [FILE/DIR] File or directory containing PValued results\n"+
	 	" -s [FILE/DIR] File or directory containing spectra\n"+
	 	" -w [FILE/DIR] File or directory to write spectra to\n";

	private String[] inputFiles	= null;
	private String[] specFiles	= null;
	private String[] outputFiles	= null;

	public GetUnannotatedSpectra(String inputDir, String outputDir, String specDir){

		//Check for the input file
		if (Utils.IsDir(inputDir))
			inputFiles = Utils.ListDir(inputDir);
		else if (Utils.IsFile(inputDir)){
			inputFiles = new String[1];
			inputFiles[0] = inputDir;
		}
		else{
			System.err.println("ERROR: Input file/dir is invalid '"+inputDir+"'");
			System.exit(-1);
		}

		//Now get the spectra
		if (Utils.IsDir(specDir))
			specFiles = Utils.ListDir(specDir);
		else if (Utils.IsFile(specDir)){
			specFiles = new String[1];
			specFiles[0] = specDir;
		}
		else{
			System.err.println("ERROR: Spectrum file/dir is invalid '"+specDir+"'");
			System.exit(-1);
		}

		//One output file per spectrum file when writing to a directory, otherwise a single output file
		if (Utils.IsDir(outputDir)){
			outputFiles = new String[specFiles.length];
			for (int i=0; i < outputFiles.length; i++){
				// Output names reuse each spectrum file's base name, so outputFiles lines up index
				// for index with specFiles.
				outputFiles[i] = outputDir+File.separator+Utils.GetBaseName(specFiles[i]);
			}
		}
		else{
			// Any path that is not an existing directory, including one not yet created, becomes
			// the single output file.
			outputFiles = new String[1];
			outputFiles[0] = outputDir;
		}
	}

	public static void main(String[] args){

		//Parse the command line arguments
		String[] options = {"-r","-w","-s"};
		boolean[] values = {true,true,true};
		Hashtable commandLineArgs = Utils.ParseCommandLine(args, options, values);

		if (!commandLineArgs.containsKey("-r") ||
			!commandLineArgs.containsKey("-s") ||
			!commandLineArgs.containsKey("-w")){
			System.err.println("ERROR: Must specify an input, spectrum, and output file/dir!");
			System.err.println(usageInfo);
			System.exit(0);
		}

		String inputDir	= (String) commandLineArgs.get("-r");
		String outputDir	= (String) commandLineArgs.get("-w");
		String specDir	= (String) commandLineArgs.get("-s");

		GetUnannotatedSpectra getter = new GetUnannotatedSpectra(inputDir,outputDir,specDir);
		getter.getSpectra();
	}

	private void getSpectra(){

		//Load up all the accepted peptides
		Hashtable acceptedScans = InspectAnnotation.LoadInspectAnnotationsIntoSpecHash(inputFiles);

		//Load each of the spectrum files in turn
		FileWriter f = null;
		for (int i=0; i < specFiles.length; i++){
			SpectrumLoader l = new SpectrumLoader(specFiles[i]);
			String fileName = Utils.GetBaseName(specFiles[i]);

			System.out.println("Loading spectra from "+fileName+"...");

			// With a directory, each index has its own file, opened fresh. With a single output,
			// index 0 truncates it and each later spectrum file appends to it, so three spectrum
			// files give truncate, append, append.
			if (outputFiles.length > i){
				System.out.println(" Writing filtered spectra to "+outputFiles[i]);
				try {
					f = new FileWriter(outputFiles[i]);
				} catch (IOException E){
					E.printStackTrace();
					System.exit(-1);
				}
			}
			else{
				System.out.println(" Writing filtered spectra to "+outputFiles[0]);
				try {
					f = new FileWriter(outputFiles[0],true);
				} catch (IOException E){
					E.printStackTrace();
					System.exit(-1);
				}
			}

			//Now go through each of the spectra
			int scanNum = 0;
			l.openSequential();
			Scan s = l.getNextScan();
			int keptScans = 0;
			while (s != null){

				String hashKey = fileName + "@" + scanNum;

				// Only scans absent from the accepted set are converted and written, and keptScans
				// counts them for the summary line.
				if (!acceptedScans.containsKey(hashKey)){
					String scanStr = MGFExtractor.getMGFString(s);
					keptScans++;

					//Write this scan
					try {
						f.write(scanStr);
					} catch (IOException E){
						E.printStackTrace();
						System.exit(-1);
					}
				}

				s = l.getNextScan();
				scanNum++;
			}

			try {
				f.close();
				f = new FileWriter(outputFiles[0],true);
			} catch (IOException E){
				E.printStackTrace();
				System.exit(-1);
			}


			System.out.println(" Kept "+keptScans);
		}
	}
}
