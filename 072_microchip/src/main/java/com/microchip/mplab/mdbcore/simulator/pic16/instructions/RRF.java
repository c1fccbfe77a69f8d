/*
 * Simulates rotating a file register right through the carry. The low 8 bits are shifted down, the
 * old C enters bit 7, the old bit 0 becomes the new C, and storeResult places the byte per operand
 * d.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class RRF extends MidrangeInstruction
{
    public RRF(SimulatorDataStore DS)
    {
        super(DS);
        statusAffected = 0x00000001;
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        long address = getActualAddress(instruction.operands.get("f").intValue());
        long originalValue = readMemWord(address);
        long destination = instruction.operands.get("d").intValue();
        // The carry is captured before STATUS is rewritten, so the value shifted into bit 7 is the
        // pre-instruction C.
        long currentC = sfrSTATUS.read() & 0x1;
        // The new carry is the source's bit 0, taken from a second read of the same address.
        long newC = readMemWord(address) & 0xFF & 0x1;

        dmSrcAddress = address;
        dmSrcData = originalValue;

        setTraceSource_Status(address);

        // Example: value 0x81 with C=1 gives 0x81>>>1 = 0x40, OR (1<<7) = 0xC0, and the new C is
        // 1.
        long result = ((originalValue & 0xFF) >>> 1) & 0xFF;
        result |= currentC << 7;

        updateStatusWithNewCarry(newC);

        storeResult(result, destination, address);

        readNotificationManager.notify(address);
        readNotificationManager.notify(sfrSTATUS.getAddress());
    }
}
