package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class MOVLW extends BaselineInstruction {
    
    protected NMMR WREG;

    /**
     * Creates the instruction.
     *
     * @param DS SimulatorDataStore Reference to simulator data store.
     */
    public MOVLW(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 0L;

        // Get handles to all of the NMMR's that we'll need.
        WREG = processor.getNMMRSet().getNMMR("WREG");
    }

    /**
     * Moves literal value to the WREG register.
     *
     */
    @Override
    public void execute(DisAsm.Instruction instruction) {

        // The literal is masked to 8 bits, so an operand such as 0x1FF loads 0xFF into WREG.
        long result = instruction.operands.get("k").intValue() & 0xFF;

        // Write the result to the working register.
        WREG.write(result);

        // Marks the trace entry as a destination write, alongside the destination address and data
        // set below.
        setStatusBitForTrace(256L);
        dmDestAddress = WREG.getAddress();
        dmDestData = result;
    }
}
