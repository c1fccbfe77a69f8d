/*
 * Branches to calculateBranchTarget(n) when the OV bit of STATUS is clear, with one extra cycle
 * only when taken; a set OV leaves the program counter untouched.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class BNOV extends PIC18Instruction {

    public BNOV(SimulatorDataStore DS){
        super(DS);
    }

    public void execute(DisAsm.Instruction instruction) {
        if ((readSFR(sfrSTATUS) & OV) == 0) {
            progCounter.setPC(calculateBranchTarget(instruction.operands.get("n")));
            processor.requestExtraCycles(1);
        }
    }

}
