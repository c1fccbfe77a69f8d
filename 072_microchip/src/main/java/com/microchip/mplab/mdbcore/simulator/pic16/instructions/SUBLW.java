/*
 * Simulates subtracting W from an 8-bit literal, keeping the result in W. The full-width
 * difference goes to updateStatusSubtraction for the three affected status bits (mask 0x7). Only
 * the low 8 bits are written back, with W recorded as both trace source and destination.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class SUBLW extends MidrangeInstruction
{
    public SUBLW(SimulatorDataStore DS)
    {
        super(DS);
        statusAffected = 0x00000007;

        if (processor.getIsCooper()) {
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        } else {
            WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
        }
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        long subtrahend = WREG.read();
        long minuend = instruction.operands.get("k").intValue();
        // Example: k=0x05 and W=0x07 give difference -2. Status sees -2, and W receives -2 & 0xFF
        // = 0xFE.
        long difference = minuend - subtrahend;

        // Save ahead of time in case it is also destination;
        dmSrcAddress = WREG.getAddress();
        dmSrcData = subtrahend;

        setTraceSource_Status(dmSrcAddress);

        // Status must be computed from the unmasked difference, so it runs before the mask below.
        updateStatusSubtraction(minuend, subtrahend, difference);

        // store the result
        difference &= 0xFF;
        WREG.write(difference);

        // The destination data is the masked value that was actually written.
        dmDestAddress = WREG.getAddress();
        dmDestData = difference;
        clearStatusBitForTrace(8192L);
        setStatusBitForTrace(256L);

        readNotificationManager.notify(WREG.getAddress());
    }

    protected Register WREG;
}
