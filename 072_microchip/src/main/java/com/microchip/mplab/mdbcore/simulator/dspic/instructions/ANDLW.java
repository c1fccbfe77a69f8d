/*
 * ANDs a decoded literal with WREG and unloads the ALU result. It then sets the direct destination
 * effective address from the decoded destination register.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * AND LiteralConst and WREG OR F
 */
public class ANDLW extends Instruction30xxxx {

    public ANDLW(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        DecodeLiteral(encoding[0]);
        pr.LoadAluLW(this);
        pr.GetAluPtr().And();
        pr.UnLoadAlu(this);
        pr.SetDstEADirect(GetDestRegLoc());
    }
}
