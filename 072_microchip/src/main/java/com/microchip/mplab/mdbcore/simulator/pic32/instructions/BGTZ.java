/*
 * Branches when RS is strictly greater than zero, deciding with the Alu's GZ flag after the signed
 * RS decode chosen in the constructor.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BGTZ extends InstructionTypeJ
{

    public BGTZ(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.RS_Offset_Signed;
    }



    @Override
    protected boolean CheckCondition()
    {
        return m_processor.getAlu().GZ();
    }

}
