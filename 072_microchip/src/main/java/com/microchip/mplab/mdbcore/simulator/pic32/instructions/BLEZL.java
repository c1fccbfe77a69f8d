/*
 * Branch-likely counterpart of BLEZ, with the same signed RS decode and LEZ test; the constructor
 * also sets isJumpLikelyInstruction.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BLEZL extends InstructionTypeJ
{

    public BLEZL(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.RS_Offset_Signed;
        isJumpLikelyInstruction = true;

    }

    @Override
    protected boolean CheckCondition()
    {
        return m_processor.getAlu().LEZ();
    }

}
