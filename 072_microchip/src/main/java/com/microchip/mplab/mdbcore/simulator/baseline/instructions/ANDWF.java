/*
 * ANDs W with a file register and stores the result in W or the register, as d selects. Both
 * operands are reported as read, and the register is recorded as the trace source.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class ANDWF extends BaselineInstruction{

    protected NMMR WREG;

    public ANDWF(SimulatorDataStore DS){
        super(DS);
        statusAffected = 4L;   //  0000 0100
        WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        // ANDWF f, d
        // AND W with f
        long address = super.getActualAddress(instruction.operands.get("f").intValue());
        long value = super.readFileMemWord(address);
        // Neither operand is masked here. For example, W=0xF0 and f=0x3C give 0x30.
        long  result =  (WREG.read() & value ) ;
        readNotificationManager.notify(address);
        readNotificationManager.notify(WREG.getAddress());

        dmSrcAddress = address;
        dmSrcData = value;
        setTraceSource_Status(address);

        updateStatus(result);
        // The already resolved address is passed, so when d selects f, the result goes back to the
        // same register that was read.
        storeResult(result, instruction.operands.get("d").intValue(), address) ;
    }

}
