/*
 * Points the document lookup at the persfr data file for a device architecture, picking the file
 * name from the architecture code.
 */
package com.microchip.mplab.mdbcore.PeripheralsAndSFRs;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;

public class PERSFRDocumentLocator extends MPLABDocumentLocator {

    String  persfrFileName = null;

    public PERSFRDocumentLocator(String arch) {
        super();
        setJar("persfr.jar");
        setJarPath("content/per");
        setEnvironment("CROWNKING");
        setEnvironmentPath("content/persfr");
        // Codes are compared exactly and case-sensitively, so "16exxx" matches nothing; an
        // unlisted code leaves the file name unset here, and a null arch throws
        // NullPointerException.
        if (arch.contentEquals("16c5x")){
            setFileName("pic12.persfr");
        } else if (  arch.contentEquals("30xxxx")
                   ||arch.contentEquals("33xxxx")
                   ||arch.contentEquals("24xxxx")) {
            setFileName("dspic.persfr");
        } else if (  arch.contentEquals("16xxxx")
                   ||arch.contentEquals("16Exxx")) {
            setFileName("pic16.persfr");
        } else if (arch.contentEquals("18xxxx")) {
            setFileName("pic18.persfr");
        } else if (arch.contentEquals("32xxxx")) {
            setFileName("pic32.persfr");
        }
    }
}
