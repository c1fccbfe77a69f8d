/*
 * Branch-likely form of BGEZ: it selects the signed RS decode and takes the branch when the Alu's
 * GEZ flag holds for RS.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BGEZL extends InstructionTypeJ
{

    public BGEZL(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.RS_Offset_Signed;
        isJumpLikelyInstruction = true;
    }


    @Override
    protected boolean CheckCondition()
    {
        return m_processor.getAlu().GEZ();
    }
}
