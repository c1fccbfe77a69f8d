/*
 * Simulates adding W to a file register. execute resolves operand f to an actual address, reads
 * that register and W, and reports both reads. It then fills the trace source fields, updates
 * status from the two operands and their sum, and stores the sum in W or f as d selects. When f
 * resolves to PCL, the program counter is first marked with change type 2.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class ADDWF extends BaselineInstruction{

    protected NMMR WREG;
    /**
     * Looked up by name once, in the constructor, so that each execute can compare its address
     * with the resolved operand.
     */
    protected SFR sfrPCL;

    public ADDWF(SimulatorDataStore DS){
        super(DS);
        statusAffected = 7L;
        WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
        sfrPCL = dataStore.getProcessor().getSFRSet().getSFR("PCL");
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        // ADDWF f, d
        //   W + f -> W or f
        long augendAddress = getActualAddress(instruction.operands.get("f").intValue());
        long augend = this.readFileMemWord(augendAddress);
        long addend = WREG.read();

        // The sum is not masked here. For example, 0xF0 + 0x20 gives 0x110, and both
        // updateStatusAddition and storeResult receive that whole value.
        long sum = augend + addend;

        // The check is made on the resolved address, not the raw operand f, and it happens
        // whatever d selects.
        if(augendAddress == sfrPCL.getAddress()){
            progCounter.setChangePCType(2);
        }

        readNotificationManager.notify(augendAddress);
        readNotificationManager.notify(WREG.getAddress());

        dmSrcAddress = augendAddress;
        dmSrcData = augend;
        setTraceSource_Status(augendAddress);

        updateStatusAddition(augend, addend, sum);
        storeResult(sum, instruction.operands.get("d").intValue(), getActualAddress(instruction.operands.get("f").intValue()));

    }

}
