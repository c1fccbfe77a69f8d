/*
 * Simulates a return that also loads a literal. It pops the return value, copies its bit 0 into
 * CORCON bit 0x04 and loads the decoded literal into the ALU. It then branches to the masked
 * return address and unloads the ALU result. Six cycles are requested.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class RETLW_lightning extends Instruction30xxxx {
    public RETLW_lightning(SimulatorDataStore DS) {
        super (DS);
    }    
    
    @Override
    public void execute(DisAsm.Instruction instruction) {

        long pc;
        long con;

        // Decodes the literal that LoadALUL1 loads below.
        DecodeLiteral(encoding[0]);

        pr.GetBRAPC();
        
        pc = pr.PopStack();
        con = pr.GetCORCON();

        if ((pc & 1) != 0){
            con |= 0x04;
        } else {
            con &= ~0x04;
        }

        pr.SetCORCON(con);
        pr.LoadALUL1(this);

        // set PC
        pc &= 0x7FFFFE;
        pc |= (getPCLoc() & 0x800000L);

        pr.branchWithoutDelay(pc);
        
        // Unloading happens after the branch has been set.
        pr.UnLoadAlu(this);
        
        pr.requestExtraCycles(getInstructionType());
    }
    
    @Override
    public InstructionType getInstructionType() {
        return InstructionType.SIX_CYCLE;
    }

}
