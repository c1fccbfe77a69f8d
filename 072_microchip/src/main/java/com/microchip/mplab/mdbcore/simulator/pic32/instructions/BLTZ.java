/*
 * Branches when RS is below zero, taking the decision from the Alu's LZ flag after the signed RS
 * decode.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BLTZ extends InstructionTypeJ
{

    public BLTZ(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.RS_Offset_Signed;
    }

    @Override
    protected boolean CheckCondition()
    {
        return m_processor.getAlu().LZ();
    }
}
