package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

/* LSRF #(f,d)                                     CHIP: Cooper only
    Operation:
        C <- F<0> ; Fd<MSB-1> <- F<MSB>; ...; F<1> <- F<2>; F<0> <- F<1>; F<MSB> <- 0
    Status Bits affected:
        C, Z
 */
public class LSRF extends MidrangeInstruction {

    public LSRF(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 5L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        // On a non-Cooper part the instruction does nothing, and no error or trace is produced.
        if (!processor.getIsCooper()) {
            // Do not signal error
            return;
        }

        long address = getActualAddress((int) instruction.operands.get("f"));
        long originalValue = readMemWord(address);
        // Bit 0 is captured before the shift, because the shift discards it and it becomes the new
        // carry.
        long LSB = originalValue & 0x01L;       //LSB

        // For example, 0x81 shifts to 0x40 and sets C to 1, and bit 7 of the result is always
        // zero.
        long result = (originalValue >>> 1) & 0xFFL;        //Equivalent to Fd<MSB-1> <- F<MSB>; ...; F<1> <- F<2>; F<0> <- F<1>; F<MSB> <- 0,
                                                            // and MSB=0 because result is a number in 8bit representation

        dmSrcAddress = address;
        dmSrcData = originalValue;
        setTraceSource_Status(dmSrcAddress);
        updateStatus(result);

        // C is written after updateStatus, so the carry taken from bit 0 is the final value.
        updateStatusWithNewCarry(LSB);   // C <- F<0>

        storeResult(result, (int) instruction.operands.get("d"),address);
        readNotificationManager.notify(address);
    }
}
