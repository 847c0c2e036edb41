package org.systemsbiology.jrap.extension;

import org.systemsbiology.jrap.SAX2ScanHandler;
import org.xml.sax.Attributes;

/**
 * override some methods in SAX2ScanHandler to handle the precursorIntensity attribute
 */
public class ExtSAX2ScanHandler extends SAX2ScanHandler {

    @Override
    public ExtScan getScan() {
        // The cast assumes tmpScan was built as an ExtScan, as newScan returns; any other Scan
        // type throws ClassCastException here.
        return (ExtScan) tmpScan;
    }

    @Override
    public ExtScan newScan() {
        return new ExtScan();
    }


    /**
     * in addition to handle variables defined in the base class, also handle <code>precursorIntensity</code> and
     * <code>activationMethod</code> parameters
     *
     * @param attrs the attributes of the precursor element
     */
    @Override
    protected void addScanPrecursorAttributes(Attributes attrs) {
        // Base precursor fields are read first, then the two extra attributes are stored on the
        // same scan.
        super.addScanPrecursorAttributes(attrs);


        ((ExtScan) tmpScan).setPrecursorIntensity(getFloatAttribute(attrs, "precursorIntensity"));
        ((ExtScan) tmpScan).setActivationMethod(getStringAttribute(attrs, "activationMethod"));
    }

}
