package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;

import java.util.Arrays;

/**
 * Transfer info for Arm M7 memory. Unlike the AVR variant, the config bit type is set after
 * construction and stays null until setConfigBitType is called.
 */
public class ArmM7TransferInfo extends TransferInfo {

    public enum ConfigBitType {
        GPNVM,
        LOCK
    };

    protected ConfigBitType configBitType;

    /**
     * Constructor
     *
     * @param StartAddress The start address of the data
     * @param EndAddress The end address of the data
     * @param MemType The memory type to which this data correspond
     * @param Buf The buffer with the data
     */
    public ArmM7TransferInfo(long StartAddress, long EndAddress, MemoryTypes.Type MemType, byte[] Buf) {
        super(StartAddress, EndAddress, MemType, Buf);
    }

    /**
     * Constructor
     *
     * @param StartAddress The start address of the data
     * @param EndAddress The end address of the data
     * @param MemType The memory type to which this data correspond
     * @param Buf The buffer with the data
     * @param Mask The Mask with the bits to be cared of
     */
    public ArmM7TransferInfo(long StartAddress, long EndAddress, MemoryTypes.Type MemType, byte[] Buf, long Mask) {
        super(StartAddress, EndAddress, MemType, Buf, Mask);
    }

    public ConfigBitType getConfigBitType() {
        return configBitType;
    }

    public void setConfigBitType(ConfigBitType configBitType) {
        this.configBitType = configBitType;
    }



    @Override
    public ArmM7TransferInfo Clone() {
        byte[] newBuf = null;

        if (Data != null && Data.length > 0) {
            newBuf = Arrays.copyOf(Data, Data.length);
        }
        ArmM7TransferInfo res = new ArmM7TransferInfo(StartAddr, EndAddr, Type, newBuf, Mask);
        res.configBitType = this.configBitType;
        return res;
    }
}
