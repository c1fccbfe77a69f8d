/*
 * Holds the flash write block size, erase block size and end address passed in at construction,
 * gives the mode name to the base model, and returns each value as a decimal string through
 * String.valueOf.
 */
package com.microchip.mplab.modules.mcc.modules.memory.v4;

import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

public class MemoryConfigurationModel extends DefaultModuleModel {
    private int writeFlashBlockSize;
    private int eraseFlashBlockSize;
    private int endFlash;

    public MemoryConfigurationModel(String modename, int writeFlashBlockSize, int eraseFlashBlockSize, int endFlash) {
        super(modename);
        this.writeFlashBlockSize = writeFlashBlockSize;
        this.eraseFlashBlockSize = eraseFlashBlockSize;
        this.endFlash = endFlash;
    }

    public String getWriteFlashBlockSize() {
		return String.valueOf(writeFlashBlockSize);
    }

    public String getEraseFlashBlockSize() {
        return String.valueOf(eraseFlashBlockSize);
    }

    /**
     * The end address is kept as an int, so a value read as hex comes back in decimal: 0x7FFF is
     * returned as "32767".
     */
    public String getEndFlash() {
        return String.valueOf(endFlash);
    }
}
