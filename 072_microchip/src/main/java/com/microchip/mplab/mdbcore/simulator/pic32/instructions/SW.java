/*
 * Simulates a word store. FetchInit decodes base, rt and offset through a shared helper, and
 * storeMem writes the value as a RAM word.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SW extends StoreMem {

    public SW(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        addressMask = 0x3;
    }

    @Override
    protected void FetchInit(long instWord) {
        FetchInit_BASE_RT_OFFSET_Rxy(2);
    }

    @Override
    protected void storeMem(long address, long value) {
        m_processor.storeRamWord(address, value);
    }
}
