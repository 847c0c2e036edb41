package antibody;

import basicUtils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Makes the PRM spectra of a spectrum file with the PRM generator (PepNovo).
 */
public class GenerateAllPRMs
{
	/**
	 * Runs the PRM generator on SpectrumFile. It is started as
	 * <pre>
	 * PepNovoExec -file SPECTRUMFILE -model_dir MODELDIR -model ACTIVATION -digest DIGEST
	 *             -pm_tolerance PMTOL -fragment_tolerance FRAGTOL [-PTMs C+MASS]
	 * </pre>
	 * (ACTIVATION is CID; -PTMs only when CysteineMass is given) and must print the
	 * PRM spectra in the .prm format (see PRMSpectrum.LoadAllPRMSpectrum) on its standard
	 * output, which goes to OutputFile; its standard error goes to ErrFile.
	 * @param Verbosity 1 or more prints the command line
	 * @param Overwrite when false an existing OutputFile is kept and nothing is run
	 * @return true when OutputFile was kept or the generator ended with status 0
	 */
	public static boolean RunPepNovo(String SpectrumFile, String OutputFile, String ErrFile, String PepNovoExec,
									 double PMTolerance, double FragTolerance, String ModelDir, String CysteineMass,
									 String Digest, Utils.activationType Activation, int Verbosity, boolean Overwrite)
	{
		// Only a regular file counts as existing; a directory of that name does not.
		if (!Overwrite && new File(OutputFile).isFile())
		{
			System.out.println("Keeping existing PRM file "+OutputFile);
			return true;
		}

		ArrayList Command = new ArrayList();
		Command.add(PepNovoExec);
		Command.add("-file");
		Command.add(SpectrumFile);
		Command.add("-model_dir");
		Command.add(ModelDir);
		Command.add("-model");
		// The enum constant's name is the model name passed to the generator.
		Command.add(Activation.toString());
		Command.add("-digest");
		Command.add(Digest);
		Command.add("-pm_tolerance");
		Command.add(Double.toString(PMTolerance));
		Command.add("-fragment_tolerance");
		Command.add(Double.toString(FragTolerance));
		if (CysteineMass != null)
		{
			Command.add("-PTMs");
			// One argument, e.g. "C+57.021" for a CysteineMass of "57.021".
			Command.add("C+"+CysteineMass);
		}

		// Each option and value is its own argument, with no shell in between, so paths with
		// spaces pass intact.
		String[] Args = Utils.ConvertArraylistToStringArray(Command);
		if (Verbosity >= 1)
			System.out.println("Running: "+Utils.JoinStringArray(Args, " "));

		try
		{
			// Both redirect files are created or truncated, so a failed run leaves a partial or
			// empty OutputFile.
			Process Proc = new ProcessBuilder(Args).redirectOutput(new File(OutputFile)).redirectError(new File(ErrFile)).start();
			// Waits with no time limit.
			int Status = Proc.waitFor();
			if (Status != 0)
			{
				System.err.println("ERROR: "+PepNovoExec+" ended with status "+Status+" on "+SpectrumFile+", see "+ErrFile);
				return false;
			}
		}
		catch (Exception E)
		{
			System.err.println("ERROR: Unable to run "+PepNovoExec+": "+E.getLocalizedMessage());
			return false;
		}
		return true;
	}
}
