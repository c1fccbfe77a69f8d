/*
 * Branches when the two source registers differ, using the base decode selected by Register2 and
 * the NE flag of the processor's Alu as the condition.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class BNE extends InstructionTypeJ
{

    public BNE(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.Register2;
    }


    @Override
    protected boolean CheckCondition()
    {
        final Alu alu = m_processor.getAlu();
        return alu.NE();
    }

}
