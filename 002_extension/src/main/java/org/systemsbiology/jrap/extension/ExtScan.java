/*
 * Stores a scan's precursor intensity and activation method in its own ExtScanHeader, which
 * ExtSAX2ScanHandler fills from the precursor element's attributes.
 */
package org.systemsbiology.jrap.extension;

import org.systemsbiology.jrap.Scan;

public class ExtScan extends Scan {
    /**
     * Reads -1 intensity and null activation method until set; the accessors use the header's
     * protected fields directly, which the shared package allows.
     */
    protected ExtScanHeader header = new ExtScanHeader();


    public void            setPrecursorIntensity(   float newValue   )
    {
        header.precursorIntensity = newValue;
    }


    public float                   getPrecursorIntensity()
    {
        return header.precursorIntensity;
    }

    public String getActivationMethod() {
        return header.activationMethod;
    }
    public void                    setActivationMethod(String activationMethod)
    {
        header.activationMethod = activationMethod;
    }
}
