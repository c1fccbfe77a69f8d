/*
 * Simulates entering sleep. The processor is asked to switch to the SLEEP operating mode, then
 * STATUS is rewritten with a privileged write that clears bit 3 and sets bit 4.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class SLEEP extends MidrangeInstruction
{
    public SLEEP(SimulatorDataStore DS)
    {
        super(DS);
        // 0x18 covers bits 3 and 4, the two STATUS bits the write below changes.
        statusAffected = 0x00000018;
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        // The mode change is only requested here; the STATUS write still happens in this same
        // call.
        processor.requestOperatingMode(OperatingMode.SLEEP, null);

        // set Timeout bit and clear PD bit
        sfrSTATUS.privilegedWrite((sfrSTATUS.read() & 0xF7L) | 0x00000010);
    }
}
