package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

/* LSLF #(f,d)                                            CHIP: Cooper only
    Operation:
        C <- F<MSB>; F<MSB> <- F<MSB-1>; ...; F<1> <- F<0>; F<0> <- 0
    Status Bits affected:
        C, Z
 */
public class LSLF extends MidrangeInstruction {

    public LSLF(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 5L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        // On a non-Cooper part the instruction does nothing: no register, status or PC change
        // happens here.
        if (!processor.getIsCooper()) {
            // Do not signal error
            return;
        }

        long address = getActualAddress((int) instruction.operands.get("f"));
        long originalValue = readMemWord(address);
        // Bit 7 is saved before the shift, because the 0xFF mask drops it from the result.
        long MSB = (originalValue & 0x80L) >>> 7;       //MSB
        // For example, 0x81 shifts to 0x02 and sets C to 1.
        long result = (originalValue << 1) & 0xFFL;     //Equivalent to F<MSB> <- F<MSB-1>; ...; F<1> <- F<0>; F<0> <- 0

        dmSrcAddress = address;
        dmSrcData = originalValue;
        setTraceSource_Status(dmSrcAddress);
        // Z is set from the result first, then C is overwritten, which matches statusAffected 5
        // covering C and Z.
        updateStatus(result);

        updateStatusWithNewCarry(MSB);          // C <- F<MSB>

        storeResult(result, (int) instruction.operands.get("d"),address);
        readNotificationManager.notify(address);
    }
}
