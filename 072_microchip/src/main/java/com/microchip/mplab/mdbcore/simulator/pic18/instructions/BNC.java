/*
 * Branches to calculateBranchTarget(n) when the C bit of STATUS is clear, with one extra cycle
 * only when taken; a set C leaves the program counter untouched.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class BNC extends PIC18Instruction {

    public BNC(SimulatorDataStore DS){
        super(DS);
    }

    public void execute(DisAsm.Instruction instruction) {
        if ((readSFR(sfrSTATUS) & C) == 0) {
            progCounter.setPC(calculateBranchTarget(instruction.operands.get("n")));
            processor.requestExtraCycles(1);
        }
    }

}
