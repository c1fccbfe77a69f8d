/*
 * ADDIU variant in which one translated register, rx, is both source and destination. FetchInit
 * sign-extends an 8-bit immediate for a 2-byte instruction and a 16-bit one otherwise. Compute is
 * inherited from ADDIU.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ADDIU8 extends ADDIU
{

    public static long getOP()
    {
        return MIPS16_OperationCode.getITypeOP("01001", "011", "01");
    }

    public ADDIU8(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }
    
    @Override
    protected void FetchInit(long instWord)
    {
        int rx = this.getOperand(InstrutionField.rx);
        int immediate = this.getOperand(InstrutionField.immediate);
        if (getPCIncrement() == 2) {
           this.Set8bitLiteralSE(immediate);
        } else
            this.Set16bitLiteralSE(immediate);
        SetDestRDIdx(this.Xlat(rx));
        SetSrcRSIdx(this.Xlat(rx));    // source is always rx
    }
    
}
