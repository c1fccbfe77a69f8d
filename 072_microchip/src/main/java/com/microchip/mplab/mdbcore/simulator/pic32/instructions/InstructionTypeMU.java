/*
 * R-type base that decodes two register fields by default; its FetchInit has only the two-register
 * path and a three-register fallback for any other decodeType, so the shift and CP0 forms are not
 * decoded here.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class InstructionTypeMU extends InstructionTypeR
{





    public InstructionTypeMU(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
          decodeType = DecodeType.Register2;

    }

    @Override
    protected void FetchInit(long instWord)
    {
        IncRefCount();
        InitState();
        if (decodeType == DecodeType.Register2) {
            Decode2RegLocs32(instWord);
        }
        else {
            Decode3RegLocs32(instWord);
        }

    }



}
