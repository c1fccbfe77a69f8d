/*
 * File-register XOR: DecodeFileOps reads the opcode word, LoadALUR fills the ALU and ExcOr
 * combines the operands.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class XORWF extends Instruction30xxxx {
    
    public XORWF(SimulatorDataStore DS) {
        super(DS);
    }
    
    @Override
    public void execute(DisAsm.Instruction instruction) {

        DecodeFileOps(encoding[0]);

        pr.LoadALUR(this);

        pr.GetAluPtr().ExcOr();

        pr.UnLoadAlu(this);

        // After UnLoadAlu writes back, the decoded destination register location becomes the
        // direct effective address.
        pr.SetDstEADirect(GetDestRegLoc());


    }
}
