/*
 * Always jumps to calculateUnconditionalBranchTarget(n) and always requests one extra cycle; no
 * status bit is read or changed.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class BRA extends PIC18Instruction {

    public BRA(SimulatorDataStore DS){
        super(DS);
    }

    public void execute(DisAsm.Instruction instruction) {
        progCounter.setPC(calculateUnconditionalBranchTarget(instruction.operands.get("n")));
        processor.requestExtraCycles(1);
    }

}
