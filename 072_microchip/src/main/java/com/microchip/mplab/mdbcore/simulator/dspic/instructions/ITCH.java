/*
 * Pops the shadow registers, then records data addresses 0x0, 0x2, 0x4 and 0x6 as destination
 * effective addresses. The first call sets the list and the next three add to it.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Pop Interrupt Context, Restore Them From Shadow Registers
 *
 */
public class ITCH extends Instruction30xxxx {

    public ITCH(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        pr.PopShadows();

        pr.SetDstEADirect(0x0);
        pr.AddDstEADirect(0x2);
        pr.AddDstEADirect(0x4);
        pr.AddDstEADirect(0x6);
    }
}
