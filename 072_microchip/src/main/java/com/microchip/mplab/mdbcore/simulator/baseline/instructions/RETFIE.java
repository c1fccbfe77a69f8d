package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineStack;

public class RETFIE extends BaselineInstruction {

    protected BaselineStack stack;
    protected SFR INTCON;

    /**
     * Creates the instruction.
     *
     * @param DS SimulatorDataStore Reference to simulator data store.
     */
    public RETFIE(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 0L;

        stack = processor.getStack();
        // INTCON stays null on parts without INTCON0, and execute then skips the GIE update.
        INTCON = processor.getSFRSet().getSFR("INTCON0");
    }

    /**
     * Return from interrupt. Stack is POPed and the top of the stack
     * replaces the contents of the PC. If INTCON0 exists, its GIE bit is set to 1.
     *
     */
    @Override
    public void execute(DisAsm.Instruction instruction) {

        // Set PC to contents of the stack.
        progCounter.setPC(stack.pop());
        // A return takes an extra cycle because the pipeline is refilled from the popped address.
        processor.requestExtraCycles(1);

        // Set GIE bit
        if (INTCON != null) {
            INTCON.setFieldValue("GIE", 1L);
            dmDestAddress = INTCON.getAddress();
            // The trace shows INTCON0 as read back after GIE is set, so any other field values are
            // included.
            dmDestData = INTCON.read();
        }
        setStatusBitForTrace(8192L);
    }
}
