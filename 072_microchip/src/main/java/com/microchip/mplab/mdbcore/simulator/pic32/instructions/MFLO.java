/*
 * Copies the MDU's LO register into a general register. FetchInit uses rd in MIPS32 mode and Xlat
 * of rx in MIPS16e mode.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

public class MFLO extends InstructionTypeR {

    public MFLO(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord) {
        if (m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32) {
            m_destRDIdx = getOperand(InstrutionField.rd);
        } else { // MIPS16e
            long rx = getOperand(InstrutionField.rx);
            m_destRDIdx = Xlat(rx);
        }
    }

    @Override
    public void execute(long instWord) {
        MDU mdu = m_processor.getMDU();
        long lo = mdu.getLO();
        // Unlike MFHI, this decodes on every execute with no decoded flag, so the ISA mode is
        // checked each time the instruction runs.
        FetchInit(instWord);
        m_processor.writeCoreReg(m_destRDIdx, lo);
        setTraceData(m_destRDIdx | 0xffff0000L, lo);
        setCompleted(true);
    }
}
