/*
 * Simulates f - W. The difference goes to updateStatusSubtraction unmasked, and its low 8 bits are
 * stored via storeResult, which chooses W or the file register from operand d. Trace records W as
 * the source, and both the file register and W are reported as read.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class SUBWF extends MidrangeInstruction
{
    public SUBWF(SimulatorDataStore DS)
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
        long address = getActualAddress(instruction.operands.get("f").intValue());
        // f is the minuend and W the subtrahend, the reverse of the operand order in SUBLW.
        long minuend = readMemWord(address);
        long subtrahend = WREG.read();
        // Example: f=0x10 and W=0x20 give -0x10. The status update sees the negative value, and
        // 0xF0 is stored.
        long difference = minuend - subtrahend;

        dmSrcAddress = WREG.getAddress();
        dmSrcData = subtrahend;

        setStatusBitForTrace(256L);

        updateStatusSubtraction(minuend, subtrahend, difference);

        // The 0xFF mask keeps the stored result within one byte whatever the sign of the
        // difference.
        storeResult(difference & 0xFF, instruction.operands.get("d").intValue(), address);

        readNotificationManager.notify(address);
        readNotificationManager.notify(WREG.getAddress());
    }

    protected Register WREG;
}
