/*
 * On Cooper parts, loads the literal k into BSR; other parts return without effect. No status
 * flags change.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class MOVLB extends MidrangeInstruction {
    protected SFR BSR;

    public MOVLB(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 0;
        BSR = processor.getSFRSet().getSFR("BSR");
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        if (!processor.getIsCooper()) {
            // Do not signal error
            return;
        }
        long value = ((int)instruction.operands.get("k"));
        BSR.write(value);

        // The literal is also kept in dmDestData as the trace destination value.
        dmDestData = value;
    }
}
