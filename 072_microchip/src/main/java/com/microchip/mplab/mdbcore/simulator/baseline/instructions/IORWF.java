/*
 * ORs W with a file register, keeping 8 bits, and stores the result in W or the register as d
 * selects. Only the register read is reported, and the register is recorded as the trace source.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class IORWF extends BaselineInstruction{

    protected NMMR WREG;

    public IORWF(SimulatorDataStore DS){
        super(DS);
        statusAffected = 4L;
        WREG = processor.getNMMRSet().getNMMR("WREG");
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        // IORWF f, d
        //   W .OR. f -> W or f
        long address = super.getActualAddress(instruction.operands.get("f").intValue());
        long value = super.readFileMemWord(address);
        // Both operands are masked to their low byte. For example, W=0x81 and f=0x42 give 0xC3.
        long result = ((WREG.read() & 0x000000ff) | (value & 0x000000ff));
        result = result & 0x000000ff;
        readNotificationManager.notify(address);

        dmSrcAddress = address;
        dmSrcData =  value;
        setTraceSource_Status(address);

        updateStatus(result);
        // The resolved address is reused, so when d selects f, the result returns to the register
        // that was read.
        storeResult(result, instruction.operands.get("d").intValue(), address);
    }

}
