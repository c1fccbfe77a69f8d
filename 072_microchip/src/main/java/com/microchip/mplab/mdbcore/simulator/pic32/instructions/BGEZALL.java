/*
 * Linking branch that tests GEZ on RS with the signed RS decode; unlike BGEZAL, its constructor
 * does not set isJumpLikelyInstruction.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BGEZALL extends InstructionTypeJLink
{
    public BGEZALL(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.RS_Offset_Signed;
    }

    @Override
    protected boolean CheckCondition()
    {
        return m_processor.getAlu().GEZ();
    }

}
