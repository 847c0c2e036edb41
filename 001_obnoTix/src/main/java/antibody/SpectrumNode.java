package antibody;

import basicUtils.InspectAnnotation;

/**
 * One spectrum of the Valens run: its PRM spectrum and, when the DB search identified it, the
 * search result.
 */
public class SpectrumNode
{
	private PRMSpectrum PRMSpec;
	private InspectAnnotation DBAnnotation = null;

	public SpectrumNode(PRMSpectrum Spectrum)
	{
		this.PRMSpec = Spectrum;
	}

	public PRMSpectrum GetPRMSpectrum()
	{
		return PRMSpec;
	}

	public void SetPRMSpectrum(PRMSpectrum Spectrum)
	{
		// Alignments hold the node rather than the spectrum, so they see the replacement.
		this.PRMSpec = Spectrum;
	}

	public void setDBAnnotation(InspectAnnotation Ann)
	{
		this.DBAnnotation = Ann;
	}

	/**
	 * The DB search result bound to this spectrum, or null.
	 */
	public InspectAnnotation GetInspectAnnotation()
	{
		return DBAnnotation;
	}

	/**
	 * The peptide of the DB search result without modifications (MSAlignmentAnnotation's
	 * UnModdedAnn when it is one, else its Annotation), or null when the spectrum has none.
	 */
	public String getDBAnnotation()
	{
		if (DBAnnotation == null)
			return null;
		// The unmodified peptide is preferred when the annotation is an MSAlignmentAnnotation,
		// which is why this check comes before the plain Annotation.
		if (DBAnnotation instanceof MSAlignmentAnnotation)
			return ((MSAlignmentAnnotation)DBAnnotation).UnModdedAnn;
		return DBAnnotation.Annotation;
	}

	public void DebugPrint()
	{
		// PrecursorMass is scaled, so dividing by 1000 prints Daltons.
		String Line = "SpectrumNode "+PRMSpec.FileName+":"+PRMSpec.ScanNumber+" mass "+(PRMSpec.PrecursorMass/1000.0)+
			" annotation "+getDBAnnotation()+" PRMs:";
		for (int i=0; i<PRMSpec.PRMs.length; i++)
			Line += " "+PRMSpec.PRMs[i]+"("+PRMSpec.PRMScores[i]+")";
		System.out.println(Line);
	}
}
