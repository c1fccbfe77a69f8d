/*
 * Simulates an instruction that reads a value through the processor's getPreviousSS for the rt
 * register index and writes it to the rd core register. It uses the base class's CP0Reg decoding.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RDPGPR extends InstructionTypeR {

    public RDPGPR(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        decodeType = DecodeType.CP0Reg;
    }

    @Override
    protected void Compute() {
        // GetSrcRTIdx selects which register to read, and GetDestRDIdx selects which register in
        // the current set receives it.
        long value = m_processor.getPreviousSS(GetSrcRTIdx());
        m_processor.writeCoreReg(GetDestRDIdx(), value);
    }
}
