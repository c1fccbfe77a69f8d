/*
 * Adds the current WREG value to the program counter and requests one extra cycle, but only on
 * processors where getIsCooper is true. The WREG read is then reported.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class BRW extends MidrangeInstruction {

    protected Register WREG;

    public BRW(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0x00L;

        // WREG comes from the SFR set or the NMMR set depending on getIsCooper.
        if (processor.getIsCooper())
        {
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        }
        else
        {
            WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
        }
    }

    @Override
    public void execute(DisAsm.Instruction instruction){

        if (!processor.getIsCooper()) return;

        // For example, PC 0x200 with W 0x05 gives 0x205.
        long newPC = progCounter.getPC() + WREG.read();


        progCounter.setPC(newPC);

        processor.requestExtraCycles(1);
        readNotificationManager.notify(WREG.getAddress());

    }

    
}
