package com.microchip.mplab.mdbcore.RI4Tool.EtmItm;

import com.microchip.crownking.Pair;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;

import java.util.List;

/** Class contains data specific to different architectures.
 */
public abstract class ArchitectureInfo {
    /**
     * Only the exact string "true" disables emulation-memory writes; any other value keeps them.
     */
    protected boolean disableEmulMemWrites = false; // set via the disable.etm.emulwrites system property
    protected int bytesPerWord; // set in constructor
    /**
     * getDeviceData runs before subclasses initialise their fields, so bytesPerWord is ready when
     * subclass constructors run.
     */
    public ArchitectureInfo(EtmItmConfigure etmConfig){
        getDeviceData(etmConfig);
        if(System.getProperty("disable.etm.emulwrites","false").equals("true"))
            disableEmulMemWrites = true;
    }

    private void getDeviceData(EtmItmConfigure etmConfig) {
        bytesPerWord = etmConfig.getDeviceBytesPerWord();
    }

    /** Adds user supplied memory writes. */
    public abstract void setUserWrites(List<MemWordOperation> writes);

    /** Returns the memory writes to perform, grouped by memory type. */
    public abstract List<Pair<MemoryTypes.Type, List<MemWordOperation>>> getMemoryWrites() throws EtmException;
}
