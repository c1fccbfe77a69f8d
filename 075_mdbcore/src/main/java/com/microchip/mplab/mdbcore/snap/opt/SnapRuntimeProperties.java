/*
 * Restricts programming entry to low voltage only.
 */
package com.microchip.mplab.mdbcore.snap.opt;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.pk4hybrid.opt.pk4hybridRuntimeProperties;

public class SnapRuntimeProperties extends pk4hybridRuntimeProperties {

    @Override
    protected String GetHighVoltagePGMEntrySupport(xPIC pic) {
        // only low voltage programming entry is supported.
        setProperty("programoptions.pgmentry.default", "low");
        // Each call also sets the default program-entry option to "low" before it reports that
        // high-voltage entry is unsupported.
        return "false";
    }

    @Override
    protected boolean supportsVPPFirst() {
        return false;
    }
}
