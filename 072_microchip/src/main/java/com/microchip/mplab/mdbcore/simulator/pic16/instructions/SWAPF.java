/*
 * Simulates swapping the two nibbles of a file register. The swapped byte goes to W or back to the
 * file via storeResult, and no status bits change.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class SWAPF extends MidrangeInstruction
{
    public SWAPF(SimulatorDataStore DS)
    {
        super(DS);
        statusAffected = 0x00000000;
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        long address = getActualAddress(instruction.operands.get("f").intValue());
        long value = readMemWord(address);

        dmSrcAddress = address;
        dmSrcData = value;

        setTraceSource_Status(address);

        // Example: 0xA5 gives (0x5<<4) | 0xA = 0x5A; bits above the low byte do not survive.
        long result = ((value & 0x0F) << 4) | ((value & 0xF0) >>> 4);

        storeResult(result & 0xFF, instruction.operands.get("d").intValue(), address);

        readNotificationManager.notify(address);
    }
}
