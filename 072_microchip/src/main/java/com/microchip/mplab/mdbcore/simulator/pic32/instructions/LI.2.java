package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LI extends InstructionMIPS32 {

    public LI(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
    }
    
    @Override
    protected void FetchInit(long instWord) {
        long rx = getOperand(InstrutionField.rx); // read 3-bit (0-7) reg addresss
        m_ulLiteral = getOperand(InstrutionField.immediate); // 16-bit immediate
        // translate register addresses into real register file
        m_destRDIdx = Xlat(rx);
    }

    @Override
    protected boolean LoadAluOrMDU() {
        return true;
    }

    @Override
    public void execute(long instWord) {
        // Decoding happens here because this execute() bypasses the base-class cycle and decode
        // logic.
        FetchInit(instWord);
        m_processor.writeCoreReg(m_destRDIdx, m_ulLiteral);
        // The high half 0xFFFF0000 tags the trace address as a core register index rather than a
        // data memory address.
        setTraceData(0xFFFF0000L | m_destRDIdx, m_ulLiteral);
        setCompleted(true);
    }
}
