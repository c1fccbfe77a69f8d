package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;

/**
 * Address, mask and value used to set bits in a memory location
 */
public class BitSetInfo {
    public BitSetInfo(){}

    /**
     * Mask and SetVal are ints while Address is a long, so the bit pattern is limited to 32 bits.
     */
    public BitSetInfo(long Addr, int mask, int setval, MemoryTypes.Type MType) {
        this.Address = Addr;
        this.Mask = mask;
        this.SetVal = setval;
        this.Type = MType;
    }

    public long Address = 0x0000;
    public int Mask = 0x00;
    public int SetVal = 0x00;
    public MemoryTypes.Type Type;
}
