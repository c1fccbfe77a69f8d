/*
 * Like BGEZAL, a branch-likely GEZ test on RS with the signed RS decode, but the constructor also
 * sets delayslot_instructionsize to 2.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BGEZALS extends InstructionTypeJLink
{
    public BGEZALS(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.RS_Offset_Signed;
        isJumpLikelyInstruction = true;
        delayslot_instructionsize = 2;
    }

    @Override
    protected boolean CheckCondition()
    {
        return m_processor.getAlu().GEZ();
    }

}
