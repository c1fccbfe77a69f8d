/*
 * Branches when RS is greater than or equal to zero, using the base decode selected by
 * RS_Offset_Signed and the Alu's GEZ flag as the condition.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class BGEZ extends InstructionTypeJ
{
    public BGEZ(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.RS_Offset_Signed;
    }

    @Override
    protected boolean CheckCondition()
    {
        final Alu alu = m_processor.getAlu();
        return alu.GEZ();
    }
}
