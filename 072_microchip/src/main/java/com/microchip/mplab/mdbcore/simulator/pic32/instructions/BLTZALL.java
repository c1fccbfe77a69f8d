/*
 * Linking, branch-likely variant of the LZ test on InstructionTypeJLink: the signed RS decode is
 * selected and isJumpLikelyInstruction is set in the constructor.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BLTZALL extends InstructionTypeJLink
{
    public BLTZALL(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.RS_Offset_Signed;
        isJumpLikelyInstruction = true;
    }

    @Override
    protected boolean CheckCondition()
    {
        return m_processor.getAlu().LZ();
    }
}
