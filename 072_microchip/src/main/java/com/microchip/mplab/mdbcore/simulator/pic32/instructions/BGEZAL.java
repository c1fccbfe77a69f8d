/*
 * Linking branch taken when RS is at least zero; it extends InstructionTypeJLink and only selects
 * the signed RS decode, marks itself branch-likely and tests GEZ.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BGEZAL extends InstructionTypeJLink
{
    public BGEZAL(SimulatorDataStore.InstDesc instDesc)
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
