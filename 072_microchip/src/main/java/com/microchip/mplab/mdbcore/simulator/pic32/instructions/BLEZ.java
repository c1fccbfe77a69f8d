/*
 * Branches when RS is less than or equal to zero, using the signed RS decode and the Alu's LEZ
 * flag.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BLEZ extends InstructionTypeJ
{

    public BLEZ(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.RS_Offset_Signed;
    }


    @Override
    protected boolean CheckCondition()
    {
        return m_processor.getAlu().LEZ();
    }

}
