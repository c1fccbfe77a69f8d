/*
 * Simulates subtract with borrow: f - W - (1 - C). The borrow is folded into the subtrahend, so
 * updateStatusSubtraction and the stored low 8 bits both reflect it. Like SUBWF, storeResult picks
 * the destination from operand d. It does nothing when getIsCooper is false.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class SUBWFB extends MidrangeInstruction
{
    public SUBWFB(SimulatorDataStore DS)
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
        if (!processor.getIsCooper()) return;

        // C is read before updateStatusSubtraction rewrites STATUS, so the borrow comes from the
        // previous instruction.
        long c = sfrSTATUS.read() & 0x1;
        long minuendAddress = getActualAddress(instruction.operands.get("f").intValue());
        long minuend = readMemWord(minuendAddress);
        // Example: f=0x10 and W=0x05. With C=1 the subtrahend is 5 and the result 0x0B; with C=0
        // it is 6 and the result 0x0A.
        long subtrahend =  WREG.read() + 1 - c;
        long difference = minuend - subtrahend;

        dmSrcAddress = WREG.getAddress();
        // The trace source records W's own value, not the borrow-adjusted subtrahend.
        dmSrcData = WREG.read();

        setStatusBitForTrace(256L);

        updateStatusSubtraction(minuend, subtrahend, difference);

        storeResult(difference & 0xFF, instruction.operands.get("d").intValue(), minuendAddress);

        readNotificationManager.notify(WREG.getAddress());
        readNotificationManager.notify(minuendAddress);
        // STATUS is reported as read because C was an input, unlike SUBWF.
        readNotificationManager.notify(sfrSTATUS.getAddress());
    }

    protected Register WREG;
}
