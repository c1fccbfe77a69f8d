/*
 * Loads output strings for MPLAB SNAP from one of two bundles chosen by tool type, then reads the
 * output window title from that bundle.
 */
package com.microchip.mplab.mdbcore.snap;

import com.microchip.mplab.mdbcore.RealICETool.RIMessages;
import com.microchip.mplab.mdbcore.pk4hybrid.Pk4HybridTooImpl;

import java.io.FileNotFoundException;

import org.openide.util.NbBundle;

/**
 * Messages for the MPLAB SNAP Tool (both PK4 and EDBG modes)
 *
 */
public class SnapMessages extends RIMessages {

    public SnapMessages(String ResourceBundleName, Pk4HybridTooImpl.toolType type) throws FileNotFoundException {
        super("");
        // pk4 mode uses Pk4Bundle; every other type, edbg included, uses AiceBundle. A null type
        // throws NullPointerException here.
        if (type.equals(Pk4HybridTooImpl.toolType.pk4)) {
            OutputStringsBundle = NbBundle.getBundle("com/microchip/mplab/mdbcore/snap/Pk4Bundle");
        } else {
            OutputStringsBundle = NbBundle.getBundle("com/microchip/mplab/mdbcore/snap/AiceBundle");
        }
        // Turns a null bundle into FileNotFoundException before the title lookup.
        if (OutputStringsBundle == null) {
            throw new FileNotFoundException();
        }
        WindowTitle = OutputStringsBundle.getString("OUTPUTWIN_TITLE");
    }
}
