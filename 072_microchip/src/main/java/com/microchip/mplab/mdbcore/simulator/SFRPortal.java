/*
 * An SFR whose writes act on individual bits instead of storing a value. init records the
 * descriptor's portal type, and write applies the CLR, SET or INV action to each bit written as
 * one. Reads, field access and bit tests throw UnsupportedOperationException, while the resets,
 * clearBit and invertBit do nothing.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.mdbcore.memory.Memory;

/**
 * Provides CLR, SET, INV portal functionality
 * 
 */
public class SFRPortal extends SFRDefault {

    @Override
    public void init(SimulatorDataStore.SFRDesc sfrDesc, Memory SFRM, SimulatorDataStore dataStore) {
        // super.init must run first so that sfrMem exists before write uses it.
        super.init(sfrDesc, SFRM, dataStore);
        portalType = sfrDesc.getPortalType();
    }

    public void clearBit(long bitNum) {
    }

    public long getFieldValue(String field) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void invertBit(long bitNum) {
    }

    public boolean isBitSet(long bitNum) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mclrReset() {
    }

    public void porReset() {
    }

    public long read() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setFieldValue(String field, long val) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Walks WordSize()*8 bits from bit 0, shifting newValue right each step. For example, with a
     * one-byte word, SET and newValue 0x05, setBit runs for bits 0 and 2.
     */
    public void write(long newValue) {
        int wordSize = sfrMem.GetMemoryModel().WordSize() * 8;

        for (int bitIndex = 0; bitIndex < wordSize; bitIndex++) {
            if ((newValue & 0x01) != 0) {
                switch(portalType) {
                    case CLR:
                        clearBit(bitIndex);
                        break;
                    case SET:
                        setBit(bitIndex);
                        break;
                    case INV:
                        invertBit(bitIndex);
                        break;
                }
            }
            newValue >>= 1;
        }
    }

    /**
     * Stays UNK, which matches no case in write, until init copies the descriptor's type.
     */
    protected SimulatorDataStore.PortalType portalType = SimulatorDataStore.PortalType.UNK;
}
