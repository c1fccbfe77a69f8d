/*
 * Literal-form XOR: decodes a literal, loads it with LoadAluLW, combines via ExcOr, and unloads
 * the result.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class XORLW extends Instruction30xxxx {

    public XORLW(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        DecodeLiteral(encoding[0]);

        pr.LoadAluLW(this);

        pr.GetAluPtr().ExcOr();

        pr.UnLoadAlu(this);

        // Runs after UnLoadAlu, recording the decoded destination register as the direct effective
        // address.
        pr.SetDstEADirect(GetDestRegLoc());


    }
}
