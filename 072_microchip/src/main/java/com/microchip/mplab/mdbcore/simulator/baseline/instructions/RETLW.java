package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineStack;

public class RETLW extends BaselineInstruction {

    protected NMMR WREG;
    protected BaselineStack stack;

    /**
     * Creates the instruction.
     *
     * @param DS SimulatorDataStore Reference to simulator data store.
     */
    public RETLW(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 0L;

        WREG = processor.getNMMRSet().getNMMR("WREG");
        stack = processor.getStack();
    }

    /**
     * Return with literal in WREG.
     * Loads WREG with an immediate 8-bit literal and then POPs the PC
     * from the stack.
     *
     */
    @Override
    public void execute(DisAsm.Instruction instruction) {

        // Update the trace information to show the source of the
        //    operation is the operand.
        long value = (instruction.operands.get("k").intValue() & 0xFF);

        dmSrcAddress = 0;
        dmSrcData = value;

        // The status flag is cleared before it is set, so only the destination-write marker
        // remains.
        clearStatusBitForTrace(2048L);
        setStatusBitForTrace(256L);

        // Perform the operation
        WREG.write(value);

        // Update the trace information to show the operation's final destination.
        dmDestAddress = WREG.getAddress();
        // This is the raw operand, not the masked value written to WREG, so a literal above 0xFF
        // would differ in the trace.
        dmDestData = instruction.operands.get("k").intValue();

        // Display the new data in the trace.
        clearStatusBitForTrace(8192L);
        setStatusBitForTrace(256L);

        // Update the program counter
        progCounter.setPC(stack.pop());
        // The pop costs one extra cycle, as in RETURN and RETFIE.
        processor.requestExtraCycles(1);
    }
}
