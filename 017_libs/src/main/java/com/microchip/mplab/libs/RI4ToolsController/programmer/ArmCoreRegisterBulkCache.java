package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.lib.scripting.ArmRegisterHandler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class ArmCoreRegisterBulkCache extends ArmRegisterHandler {

    protected final int maxNumberOfRegisters = 96; // R0~R15 + others + double FP reg space (32-bit) 
    protected byte[] nmmrs = new byte[maxNumberOfRegisters * 4];
    protected boolean[] changedRegs = new boolean[maxNumberOfRegisters]; 
    protected boolean[] readRegs = new boolean[maxNumberOfRegisters];
    protected boolean[] watermarkRegs;

    public ArmCoreRegisterBulkCache() {
        super("CORTEX-M");       
    }

    // ---------------------------------------------------------------
    // ArmRegisterHandler methods
    // ---------------------------------------------------------------
    protected void setRegVal(int siliconIndex, byte[] buf) {
        // Writes only update the cache and mark the register as changed; the target is written
        // later when changes are committed.
        System.arraycopy(buf, 0, nmmrs, siliconIndex*4, buf.length);
        changedRegs[siliconIndex] = true;
    }

    /**
     * Returns the register's 32-bit value from the cache, fetching a block from the target first
     * if it has not been read since the last invalidation.
     */
    protected int getRegVal(int siliconIndex) {
        if (! readRegs[siliconIndex]) {
            // Indexes 0..18 come in one read of 19 registers (76 bytes).
            if (siliconIndex < 19) {            // first 19 core registers in one read
                refreshAll(0, 19);
            } else if (siliconIndex < 0x40 && siliconIndex != 0x21) { // double FP regs
                // Indexes 0x18..0x22 are fetched together as 11 registers, so one miss fills the
                // whole block.
                if (siliconIndex >= 0x18) { // block of 11 registers starting at 0x18
                    refreshAll(0x18, 11);
                } else {
                    refreshAll(siliconIndex, 1);
                }
            } else {                // reg 0x21 and 32 regs (0x40~0x5F)
                refreshAll(0x21, 1);
                refreshAll(0x40, 0x20);
            }
        }

        ByteBuffer bb = ByteBuffer.wrap(nmmrs);
        // Cache bytes are kept little-endian, so bytes 01 00 00 00 at index*4 read back as 1.
        bb.order(ByteOrder.LITTLE_ENDIAN);

        return bb.getInt(siliconIndex * 4);
    }    

    // due to lazy init, cache might be invalid after a CPU reset
    public void invalidateRegisterCache() {
        // Only the read flags are cleared; pending changed flags and cached bytes stay as they
        // are.
        for (int i = 0; i<maxNumberOfRegisters; i++) {
            readRegs[i] = false;
        }
    }


}
