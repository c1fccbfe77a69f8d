package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineStack;

public class RETURN extends BaselineInstruction {

    protected BaselineStack stack;

    /**
     * Creates the instruction.
     *
     * @param DS SimulatorDataStore Reference to simulator data store.
     */
    public RETURN(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 0L;

        // The stack is the processor's shared return stack, which CALL pushes and the return
        // instructions pop.
        stack = processor.getStack();
    }

    /**
     * Return from Subroutine
     * Loads the top of the stack into the PC - a non-conditional change of flow.
     *
     */
    @Override
    public void execute(DisAsm.Instruction instruction) {
        // Adjust program counter and insert extra cycle
        progCounter.setPC(stack.pop());
        // An empty or underflowing stack is handled by BaselineStack.pop, not here.
        processor.requestExtraCycles(1);
    }
}
