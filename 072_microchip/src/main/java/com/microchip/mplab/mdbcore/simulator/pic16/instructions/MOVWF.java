/*
 * Stores W into the data-memory byte addressed by f, then notifies readers that W was read. No
 * status bits change and no arithmetic is done.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class MOVWF extends MidrangeInstruction {
    protected Register WREG;

    public MOVWF(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 0;
        if (processor.getIsCooper())
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        else
            WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        // getActualAddress turns the f operand into the data address used for the write, as in the
        // other file-register instructions.
        long address = getActualAddress((int)instruction.operands.get("f"));
        long value = WREG.read();
        writeMemWord(address, value);
        readNotificationManager.notify(WREG.getAddress());
    }
}
