/*
 * On Cooper parts, writes the literal k to PCLATH, whose bits GOTO reads for the upper
 * program-counter bits. Other parts skip it. Status is unaffected.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class MOVLP extends MidrangeInstruction {
    protected SFR PCLATH;

    public MOVLP(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 0;
        PCLATH = processor.getSFRSet().getSFR("PCLATH");
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        if (!processor.getIsCooper()) {
            // Do not signal error
            return;
        }
        long value = ((int)instruction.operands.get("k"));
        PCLATH.write(value);

        // The literal is also kept in dmDestData as the trace destination value.
        dmDestData = value;
    }
}
