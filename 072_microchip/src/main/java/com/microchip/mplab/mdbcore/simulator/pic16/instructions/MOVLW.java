/*
 * Writes the literal k into W and records it as trace destination data, leaving the status flags
 * as they are. W is taken from the SFR set on Cooper parts and from the NMMR set otherwise.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class MOVLW extends MidrangeInstruction {
    protected Register WREG;

    public MOVLW(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 0;
        if (processor.getIsCooper())
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        else
            WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        WREG.write((int)instruction.operands.get("k"));
        // Marks 256L on the trace status bits; IORLW labels this value as the Z bit.
        setStatusBitForTrace(256L);
        dmDestData = ((int)instruction.operands.get("k"));
    }
}
