package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;

import java.util.Arrays;

/**
 * Transfer info for AVR configuration memory, tagged as fuse or lock bits.
 */
public class AVRConfigTransferInfo extends TransferInfo {

    public enum ConfigBitType {
        FUSE,
        LOCK
    };

    private ConfigBitType configBitType;

    /**
     * Constructor
     *
     * @param startAddress The start address of the data
     * @param endAddress The end address of the data
     * @param memType The memory type to which this data correspond
     * @param configBitType The type of config bit
     * @param buf The buffer with the data
     */
    public AVRConfigTransferInfo(long startAddress, long endAddress, MemoryTypes.Type memType, ConfigBitType configBitType, byte[] buf) {
        super(startAddress, endAddress, memType, buf);
        this.configBitType = configBitType;
    }

    /**
     * Constructor
     *
     * @param startAddress The start address of the data
     * @param endAddress The end address of the data
     * @param memType The memory type to which this data correspond
     * @param configBitType The type of config bit
     * @param buf The buffer with the data
     * @param mask The mask with the bits to be cared of
     */
    public AVRConfigTransferInfo(long startAddress, long endAddress, MemoryTypes.Type memType, ConfigBitType configBitType, byte[] buf, long mask) {
        super(startAddress, endAddress, memType, buf, mask);
        this.configBitType = configBitType;
    }

    public ConfigBitType getConfigBitType() {
        return configBitType;
    }


    @Override
    public AVRConfigTransferInfo Clone() {
        byte[] newBuf = null;

        if (Data != null && Data.length > 0) {
            newBuf = Arrays.copyOf(Data, Data.length);
        }
        return new AVRConfigTransferInfo(StartAddr, EndAddr, Type, configBitType, newBuf, Mask);
    }
}
