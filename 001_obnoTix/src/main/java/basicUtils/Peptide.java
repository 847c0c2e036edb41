/*
 * Holds one peptide sequence together with the annotations that support it and links to variant
 * forms of the same peptide. A sequence counts as modified when any character lies outside A–Z;
 * modified peptides start without an unmodified link, which AddRelatedPeptide fills in when it is
 * given an unmodified variant, while unmodified ones link to themselves.
 */
package basicUtils;

import java.util.ArrayList;

public class Peptide {

	protected ArrayList SupportingSpectra;
	protected String Sequence;
	protected boolean ModifiedFlag;
	protected Peptide[] RelatedPeptides;
	protected Peptide UnModdedVersion;		// points to the version of this peptide without any modifications

	/**
	 * Keeps only characters from A to Z, so "AC+57DK" gives "ACDK"; an unmodified sequence is
	 * returned as is.
	 */
	public String GetUnModifiedPeptideString() {
		if (!ModifiedFlag) {
			return Sequence;
		}
		StringBuffer Buf = new StringBuffer();
		for (int i=0; i<Sequence.length(); i++) {
			if (Sequence.charAt(i) >= 'A' && Sequence.charAt(i) <= 'Z') {
				Buf.append(Sequence.charAt(i));
			}
		}
		return Buf.toString();
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Constructor
	 */
	public Peptide(InspectAnnotation Ann) {
		this.SupportingSpectra = new ArrayList();
		this.SupportingSpectra.add(Ann);
		this.Sequence = Ann.Annotation;
		for (int i=0; i<Sequence.length(); i++) {
			// Any lowercase letter, digit or symbol marks the peptide as modified; the scan stops
			// at the first such character.
			if (this.Sequence.charAt(i) < 'A' || this.Sequence.charAt(i) > 'Z') {
				this.ModifiedFlag = true;
				break;
			}
		}
		if (!this.ModifiedFlag) {  // If it is an unmodified peptide, point to itself
			this.UnModdedVersion = this;
		}
	}
	
	/**
	 * Adds an annotation which supports this peptide
	 */
	public void AddAnnotation(InspectAnnotation Ann) {
		this.SupportingSpectra.add(Ann);
	}
	
	/**
	 * Adds an altered version of this peptide
	 */
	public void AddRelatedPeptide(Peptide NewPep) {
		// Only an unmodified variant replaces the unmodified link; modified variants are just
		// added to the related list.
		if (!NewPep.ModifiedFlag) {
			this.UnModdedVersion = NewPep;
		}
		Peptide[] NewRelated;
		if (this.RelatedPeptides != null) {
			// Grows the array by one slot per call, copying the existing entries, so related
			// peptides keep insertion order.
			NewRelated = new Peptide[this.RelatedPeptides.length + 1];
			for (int i=0; i<this.RelatedPeptides.length; i++) {
				NewRelated[i] = this.RelatedPeptides[i];
			}
			NewRelated[this.RelatedPeptides.length] = NewPep;
		}
		else {
			NewRelated = new Peptide[1];
			NewRelated[0] = NewPep;
		}
		this.RelatedPeptides = NewRelated;
	}
	
	public String GetSequence() {
		return this.Sequence;
	}
	
	public int GetNumSupportingSpectra() {
		return this.SupportingSpectra.size();
	}
	
	public ArrayList GetSupportingSpectra() {
		// Returns the list held by this object, so changes made by the caller change this
		// peptide's supporting spectra.
		return this.SupportingSpectra;
	}
	
	public Peptide[] GetRelatedPeptides() {
		return this.RelatedPeptides;
	}
	
	public Peptide GetUnModifiedPeptide() {
		return this.UnModdedVersion;
	}
	
}
