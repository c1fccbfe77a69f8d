/*
 * Simulates a compare-and-trap instruction. FetchInit decodes the word with
 * DecodeTrap16bitLiteral32SE, and LoadAluOrMDU passes this instruction to LoadAlu_RS_SA_Signed to
 * load the ALU. Compute reads only the ALU's NE result, so it depends on that load.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class TNEI extends InstructionTypeI {
    public TNEI(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        if_bit20to16 = "";
    }
   
    @Override
    protected void FetchInit(long instWord){
        IncRefCount();
        InitState();
        DecodeTrap16bitLiteral32SE(instWord,true);
    }
   
    @Override
    protected boolean LoadAluOrMDU(){
        m_processor.LoadAlu_RS_SA_Signed(this);
        return true;
    }
   
    @Override
    protected void Compute() {
        Alu alu = m_processor.getAlu();
        if(alu.NE()) {
            // Exception code 4 is raised only when NE is true; otherwise Compute changes nothing.
            m_processor.SetException(4);
        }
    }
}
