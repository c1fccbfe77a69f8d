/*
 * ORs W with a data-memory byte and stores the result to the register or to W as the d operand
 * chooses. It updates status and notifies readers of both source locations. W comes from the SFR
 * set on Cooper parts and from the NMMR set otherwise.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class IORWF extends MidrangeInstruction {
    protected Register WREG;

    public IORWF(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 4L;
        if (processor.getIsCooper())
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        else
            WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        long lValue = WREG.read();
        long rAddress = getActualAddress((int)instruction.operands.get("f"));
        long rValue = readMemWord(rAddress);

        // For W = 0x0F and f = 0xF0 the result is 0xFF; the result is zero only when both inputs
        // are zero.
        long result = (lValue | rValue) & 0xFFL;

        dmSrcAddress = WREG.getAddress();
        dmSrcData = lValue;
        setStatusBitForTrace(256L);
        updateStatus(result);
        storeResult(result, (int)instruction.operands.get("d"), rAddress);
        readNotificationManager.notify(rAddress);
        // Both operands were read, so observers of each address are notified after the store.
        readNotificationManager.notify(WREG.getAddress());
    }
}
