/*
 * Branch-likely test of RS against zero: operands come from the base decode selected by RS_Offset,
 * and the branch is taken when the Alu reports EQZ.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BEQZL extends InstructionTypeJ
{

    public BEQZL(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.RS_Offset;
        isJumpLikelyInstruction = true;
    }

    @Override
    protected boolean CheckCondition()
    {
        return m_processor.getAlu().EQZ();
    }

}
