/*
 * Simulates copying W into OPTION_REG. W is resolved once in the constructor, from the SFR set
 * when getIsCooper is true and from the NMMR set otherwise. execute performs the store with a
 * memory write at OPTION_REG's address rather than calling the register directly.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class OPTION extends MidrangeInstruction
{
    public OPTION(SimulatorDataStore DS)
    {
        super(DS);
        statusAffected = 0x00000000;

        if (processor.getIsCooper()) {
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        } else {
            WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
        }

        OPTION_REG = dataStore.getProcessor().getSFRSet().getSFR("OPTION_REG");
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        // Only W is reported as read; no status bits change.
        writeMemWord(OPTION_REG.getAddress(), WREG.read());
        readNotificationManager.notify(WREG.getAddress());
    }

    protected Register WREG;
    protected SFR OPTION_REG;
}
