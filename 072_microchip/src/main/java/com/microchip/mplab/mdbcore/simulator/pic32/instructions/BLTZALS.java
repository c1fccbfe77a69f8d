/*
 * Linking branch on RS below zero that sets delayslot_instructionsize to 2; unlike BGEZALS, its
 * constructor does not set isJumpLikelyInstruction.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BLTZALS extends InstructionTypeJLink
{
    public BLTZALS(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.RS_Offset_Signed;
        delayslot_instructionsize = 2;
    }

    @Override
    protected boolean CheckCondition()
    {
        return m_processor.getAlu().LZ();
    }
}
