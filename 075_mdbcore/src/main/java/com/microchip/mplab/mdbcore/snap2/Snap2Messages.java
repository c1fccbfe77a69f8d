/*
 * Loads the Snap2 output-string bundle, choosing it by tool type: pk4 selects Pk4Bundle, and any
 * other type, such as edbg, selects AiceBundle. The window title is then read from the
 * OUTPUTWIN_TITLE key, which throws MissingResourceException if that key is absent.
 */
package com.microchip.mplab.mdbcore.snap2;

import com.microchip.mplab.mdbcore.RealICETool.RIMessages;
import com.microchip.mplab.mdbcore.pk4hybrid.Pk4HybridTooImpl;

import java.io.FileNotFoundException;

import org.openide.util.NbBundle;

/**
 * Messages for the Snap2 tool.
 */
public class Snap2Messages extends RIMessages {


    public Snap2Messages(String ResourceBundleName, Pk4HybridTooImpl.toolType type) throws FileNotFoundException {
        super("");
        if( type.equals(Pk4HybridTooImpl.toolType.pk4)){
            OutputStringsBundle = NbBundle.getBundle("com/microchip/mplab/mdbcore/snap2/Pk4Bundle");
        }else{
            OutputStringsBundle = NbBundle.getBundle("com/microchip/mplab/mdbcore/snap2/AiceBundle");
        }
        if (OutputStringsBundle == null)
            throw new FileNotFoundException();
        WindowTitle = OutputStringsBundle.getString("OUTPUTWIN_TITLE");
    }


}
