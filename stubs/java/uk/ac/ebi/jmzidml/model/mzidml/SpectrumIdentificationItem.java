// Stand-in for uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationItem of the jmzIdentML
// library (EBI), which is not available here. One <SpectrumIdentificationItem>: a ranked
// peptide match to a spectrum with its attributes, its own cvParams (scores such as
// MS-GF:QValue) and its PeptideEvidenceRefs.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.ArrayList;
import java.util.List;

public class SpectrumIdentificationItem {

	private final String id;
	private final int rank;
	private final boolean passThreshold;
	private final int chargeState;
	private final Double calculatedMassToCharge;
	private final Double experimentalMassToCharge;
	private final String peptideRef;
	private final List<CvParam> cvParam = new ArrayList<CvParam>();
	private final List<PeptideEvidenceRef> peptideEvidenceRef = new ArrayList<PeptideEvidenceRef>();

	public SpectrumIdentificationItem(String id, int rank, boolean passThreshold, int chargeState,
			Double calculatedMassToCharge, Double experimentalMassToCharge, String peptideRef) {
		this.id = id;
		this.rank = rank;
		this.passThreshold = passThreshold;
		this.chargeState = chargeState;
		this.calculatedMassToCharge = calculatedMassToCharge;
		this.experimentalMassToCharge = experimentalMassToCharge;
		this.peptideRef = peptideRef;
	}

	public String getId() {
		return id;
	}

	public int getRank() {
		return rank;
	}

	public boolean isPassThreshold() {
		return passThreshold;
	}

	public int getChargeState() {
		return chargeState;
	}

	/** null when the optional calculatedMassToCharge attribute is absent. */
	public Double getCalculatedMassToCharge() {
		return calculatedMassToCharge;
	}

	public Double getExperimentalMassToCharge() {
		return experimentalMassToCharge;
	}

	/** The id of the matched Peptide (the peptide_ref attribute). */
	public String getPeptideRef() {
		return peptideRef;
	}

	/**
	 * The matched Peptide itself. mzIdentML 1.1 items hold only peptide_ref and this reader does
	 * not resolve references, so it is always null; look getPeptideRef() up among
	 * MzIdentMLUnmarshaller's Peptide collection.
	 */
	public Peptide getPeptide() {
		return null;
	}

	/** The cvParams that are direct children of this item, in file order (a live list). */
	public List<CvParam> getCvParam() {
		return cvParam;
	}

	/** The PeptideEvidenceRefs of this item, in file order (a live list). */
	public List<PeptideEvidenceRef> getPeptideEvidenceRef() {
		return peptideEvidenceRef;
	}
}
