package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class WRPGPR extends InstructionTypeR {
    public WRPGPR(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        decodeType = DecodeType.CP0Reg;
    }

    /**
     * Reads the register indexed by the RT field and stores it into the previous shadow set
     * register chosen by RD.
     */
    @Override
    protected void Compute(){
        long val = m_processor.readCoreReg(GetSrcRTIdx());
        m_processor.setPreviousSS(GetDestRDIdx(),val);
    }
}
