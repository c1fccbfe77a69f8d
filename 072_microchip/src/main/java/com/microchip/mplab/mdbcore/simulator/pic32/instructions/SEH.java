/*
 * Simulates a halfword sign-extension instruction: it reads rt, extends its low 16 bits through
 * SignExtended.halfWord, writes rd and records trace data. It follows the same steps as SEB, with
 * a different extension helper.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.SignExtended;

public class SEH extends InstructionTypeR{
    
     public SEH(SimulatorDataStore.InstDesc instDesc){
        super(instDesc); 
     }
     
    /**
     * Implements:
     * 
     *    uint32 data = m_processor->getRegister (RT_ZERO);
     *    SE_halfWord(data);
     *    m_processor->setRegister (RD_ZERO, data);
     * 
     */
    @Override
    public void execute(long instWord1) {
        // Decoding runs on each call, so m_srcRTIdx and m_destRDIdx always match the current
        // instruction word.
        FetchInit_RT_RD_Rxx();
        long rtValue = m_processor.readCoreReg(m_srcRTIdx);
        long extendedValue = SignExtended.halfWord(rtValue);
        m_processor.writeCoreReg(m_destRDIdx, extendedValue);
        
        // rtValue is kept from before the write, so the trace shows the source value even when rd
        // and rt are the same register.
        setTraceData(m_srcRTIdx | 0xFFFF0000L, rtValue, 0, 0); //rt
        setTraceData(m_destRDIdx | 0xFFFF0000L, extendedValue); //rd
        setCompleted(true);
    }//execute
    
}
