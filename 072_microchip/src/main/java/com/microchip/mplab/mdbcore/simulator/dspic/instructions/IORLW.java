/*
 * Runs the ALU's IncOr on a literal decoded from the encoding and a working register, then records
 * the destination register as the direct effective address.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class IORLW extends Instruction30xxxx {

    public IORLW(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        DecodeLiteral(encoding[0]);

        pr.LoadAluLW(this);
        pr.GetAluPtr().IncOr();
        pr.UnLoadAlu(this);
        pr.SetDstEADirect(GetDestRegLoc());
    }
}
