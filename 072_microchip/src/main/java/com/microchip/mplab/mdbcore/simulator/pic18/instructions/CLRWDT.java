/*
 * Simulates the watchdog-clear instruction. It sets two RCON bits, tells processor observers that
 * the watchdog timer was cleared, and marks a trace status bit.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class CLRWDT extends PIC18Instruction
{
    protected final long RCON_MASK_TO = 1<<3;
    protected final long RCON_MASK_PD = 1<<2;

    protected SFR sfrRCON = null;

    public CLRWDT(SimulatorDataStore DS)
    {
        super(DS);
        // RCON is looked up once, at construction, so every execute writes the same SFR object.
        sfrRCON = processor.getSFRSet().getSFR("RCON");
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
	{
        // Bits 3 and 2 are ORed in and all other bits are kept, e.g. RCON 0x10 becomes 0x1C.
        sfrRCON.write(readSFR(sfrRCON) | RCON_MASK_TO | RCON_MASK_PD);

        processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.WATCHDOG_TIMER_CLEARED,null);
        setStatusBitForTrace(0x2000L);
	}
}
