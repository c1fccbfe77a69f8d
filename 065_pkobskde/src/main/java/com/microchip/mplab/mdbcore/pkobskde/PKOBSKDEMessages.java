package com.microchip.mplab.mdbcore.pkobskde;

import com.microchip.mplab.mdbcore.PICKit3Tool.PICkit3Messages;

import java.io.FileNotFoundException;

/**
 * Message set of the starter-kit PICkit 3: the PICkit 3 output strings and dialogs (the kit has no
 * strings of its own); the name passed is not used.
 */
public class PKOBSKDEMessages extends PICkit3Messages {

    public PKOBSKDEMessages(String ResourceBundleName) throws FileNotFoundException {
        // Every string and dialog comes from PICkit3Messages; this class adds none of its own.
        super(ResourceBundleName);
    }
}
