package org.systemsbiology.jrap.extension;

import org.systemsbiology.jrap.ScanHeader;

/**
 * Adds precursor intensity and activation method to ScanHeader.
 */
public class ExtScanHeader extends ScanHeader {

    /**
     * the intensity of the precursor ion
     */
    protected float precursorIntensity = -1;
    /**
     * Until a setter runs, precursorIntensity stays -1 and activationMethod stays null, marking a
     * scan that lacks them.
     */
    protected String activationMethod = null;

    /**
     * retrieves the precursor ion measured intensity
     *
     * @return FLOAT   precursor ion intensity
     */
    public float getPrecursorIntensity() {
        return precursorIntensity;
    }

    /**
     * @param precursorIntensity The precursorIntensity to set.
     */
    public void setPrecursorIntensity(float precursorIntensity) {
        this.precursorIntensity = precursorIntensity;
    }

    public String getActivationMethod() {
        return activationMethod;
    }

    /**
     * @param activationMethod the activation method.e.g CID, ETD e.t.c.
     */
    public void setActivationMethod(String activationMethod) {
        this.activationMethod = activationMethod;
    }

}
