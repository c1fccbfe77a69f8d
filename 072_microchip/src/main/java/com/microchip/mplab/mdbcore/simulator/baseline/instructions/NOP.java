package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class NOP extends BaselineInstruction {

    /**
     * Creates the instruction.
     *
     * @param DS SimulatorDataStore Reference to simulator data store.
     */
    public NOP(SimulatorDataStore DS) {
        // A no-operation changes no status bits, so statusAffected stays zero.
        super(DS);
        statusAffected = 0L;
    }

    /**
     * Does absolutely nothing.
     *
     */
    @Override
    public void execute(DisAsm.Instruction instruction) {
      // nop, no operation.
    }
}
