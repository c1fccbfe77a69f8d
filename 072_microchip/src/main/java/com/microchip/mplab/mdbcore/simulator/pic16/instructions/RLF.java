/*
 * Simulates rotating a file register left through the carry. The low 8 bits are shifted up, the
 * old C enters bit 0, the old bit 7 becomes the new C, and storeResult sends the byte to W or back
 * to the file per operand d.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class RLF extends MidrangeInstruction
{
    public RLF(SimulatorDataStore DS)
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
        // C is read before updateStatusWithNewCarry runs, so the rotate uses the carry from before
        // this instruction.
        long currentC = sfrSTATUS.read() & 0x1;
        long newC = (originalValue & 0xFF) >>> 7;

        dmSrcAddress = address;
        dmSrcData = originalValue;

        setTraceSource_Status(address);

        // Example: value 0x81 with C=0 gives (0x81<<1)&0xFF = 0x02, OR 0 = 0x02, and the new C is
        // 0x81>>>7 = 1.
        long result = (originalValue & 0xFF) << 1 & 0xFF;
        result |= currentC;

        // STATUS is updated before the result is stored, so if the destination is STATUS itself,
        // storeResult's write comes last.
        updateStatusWithNewCarry(newC);

        storeResult(result, destination, address);

        readNotificationManager.notify(address);
        readNotificationManager.notify(sfrSTATUS.getAddress());
    }
}
