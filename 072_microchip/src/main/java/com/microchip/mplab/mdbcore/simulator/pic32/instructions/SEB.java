/*
 * Simulates a byte sign-extension instruction: it reads rt, extends its low byte through
 * SignExtended.byteValue, writes the result to rd and records trace data for both registers.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.SignExtended;

public class SEB extends InstructionTypeR {
    public SEB(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        // Register3 is chosen as this instruction's R-type decode layout.
        decodeType = InstructionTypeR.DecodeType.Register3;
    }
    
    /**
     *  Implements:
     *          
     *      uint32 data = m_processor->getRegister (RT_ZERO);
     *      SE_byte(data);
     *      m_processor->setRegister (RD_ZERO, data);
     */    
    @Override
    public void execute(long instWord1) {
        // Operand decoding runs on every execute call here; there is no decoded flag as in SAVE.
        // The rt and rd index fields are therefore always fresh before the read.
        FetchInit_RT_RD_Rxx();
        long rtValue = m_processor.readCoreReg(m_srcRTIdx);
        long extendedValue = SignExtended.byteValue(rtValue);
        m_processor.writeCoreReg(m_destRDIdx, extendedValue);

        // Trace entries for rt and rd are recorded after the write, with the rt entry holding the
        // value read before the write.
        setTraceData(m_srcRTIdx | 0xFFFF0000L, rtValue, 0xFFFFFFFF, 0xFFFFFFFF); // rt
        setTraceData(m_destRDIdx | 0xFFFF0000L, extendedValue); // rd
        setCompleted(true);
    }//execute
    
}
