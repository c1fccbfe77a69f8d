package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 BREAK (Halt Execution)
 Description: Places processor in Break State
 Syntax:      BREAK #lit15
 Operands:    lit15 = 15-bit literal
 Status Affected: None
 */

public class BREAK extends Instruction30xxxx {

    public BREAK(SimulatorDataStore ds) {
        super(ds);
    }

    public void execute(DisAsm.Instruction instruction) {
        // Only halts the simulation; the literal operand is not decoded.
        pr.SetHalted(true);
    }
}
