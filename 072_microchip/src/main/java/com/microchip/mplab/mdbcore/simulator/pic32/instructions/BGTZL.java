/*
 * Branch-likely counterpart of BGTZ: same signed RS decode and GZ test, with
 * isJumpLikelyInstruction set in the constructor.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BGTZL extends InstructionTypeJ
{

    public BGTZL(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.RS_Offset_Signed;
        isJumpLikelyInstruction = true;
    }

    @Override
    protected boolean CheckCondition()
    {
        return m_processor.getAlu().GZ();
    }

}
