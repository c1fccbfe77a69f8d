/*
 * Copies a coprocessor 0 register into a general register over two cycles.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.CoProcessor0;

public class MFC0 extends InstructionTypeR {

    public MFC0(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        // CP0Reg decoding lets the rd field select the CP0 register and the rs field supply
        // readControlReg's second argument.
        decodeType = InstructionTypeR.DecodeType.CP0Reg;
        // Compute writes the GPR itself, so the generic result write-back is turned off.
        m_bWriteResultToReg = false;
        instructionCyclesNeeded = 2;
    }

    @Override
    protected void Compute() {
        // Write the value of the selected CP0 register
        // into the specified GPR
        CoProcessor0 coProc0 = m_processor.getCoProcessor0();
        long regValue = coProc0.readControlReg(GetDestRDIdx(), GetSrcRSIdx());
        m_processor.writeCoreReg(GetSrcRTIdx(), regValue);
        // The written GPR index is ORed with 0xffff0000 to log it as a register write in the
        // trace.
        setTraceData(GetSrcRTIdx() | 0xffff0000L, regValue);
    }

}
