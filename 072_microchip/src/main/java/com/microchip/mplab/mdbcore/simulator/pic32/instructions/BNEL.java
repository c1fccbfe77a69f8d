/*
 * Branch-likely counterpart of BNE: the same Register2 decode and NE test on the processor's Alu,
 * with isJumpLikelyInstruction set in the constructor.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class BNEL extends InstructionTypeJ
{
    public BNEL(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.Register2;
        isJumpLikelyInstruction = true;
    }

    @Override
    protected boolean CheckCondition()
    {
        final Alu alu = m_processor.getAlu();
        return alu.NE();
    }
}
