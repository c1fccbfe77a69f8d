/*
 * Supplies the PICkit Basic output strings and window title from the PKBasicBundle resource
 * bundle.
 */
package com.microchip.mplab.mdbcore.snap;

import com.microchip.mplab.mdbcore.RealICETool.RIMessages;

import java.io.FileNotFoundException;

import org.openide.util.NbBundle;

/**
 * Messages for the PICkit Basic Tool
 *
 */
public class PKBasicMessages extends RIMessages {

    public PKBasicMessages(String ResourceBundleName) throws FileNotFoundException {
        // The base is built with an empty name, and its bundle is replaced right after.
        super("");
        OutputStringsBundle = NbBundle.getBundle("com/microchip/mplab/mdbcore/snap/PKBasicBundle");
        WindowTitle = OutputStringsBundle.getString("OUTPUTWIN_TITLE");
    }
}
