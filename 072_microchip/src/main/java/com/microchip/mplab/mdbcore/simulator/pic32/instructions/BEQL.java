/*
 * Branch-likely form of BEQ with no FetchInit of its own, so its operands come from the base
 * decode selected by Register2, and it branches when the Alu reports Equal.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class BEQL extends InstructionTypeJ
{

    public BEQL(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.Register2;
        isJumpLikelyInstruction = true;
    }

    @Override
    protected boolean CheckCondition()
    {
        final Alu alu = m_processor.getAlu();
        return alu.Equal();
    }
}
