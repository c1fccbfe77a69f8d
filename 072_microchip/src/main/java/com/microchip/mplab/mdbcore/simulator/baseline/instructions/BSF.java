/*
 * Sets one bit of a file register by ORing in the BIT_MASKS entry for b, then writes the value
 * back. The read is reported and recorded as the trace source. If the resolved register is PCL,
 * the program counter is first marked with change type 2.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class BSF extends BaselineInstruction{
    /**
     * Resolved by name once, in the constructor. Its address is what execute compares against.
     */
    protected SFR sfrPCL;
 
    public BSF(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0;
        sfrPCL = dataStore.getProcessor().getSFRSet().getSFR("PCL");
    }
 
    @Override
    public void execute(DisAsm.Instruction instruction){
        // BSF f, b
        //   1 -> f[b]
        int bit = instruction.operands.get("b").intValue();
        long address = super.getActualAddress(instruction.operands.get("f").intValue());
        long value = super.readFileMemWord(address);

        // The resolved address is compared, not the raw operand f.
        if(address == sfrPCL.getAddress()){
            progCounter.setChangePCType(2);
        }

        readNotificationManager.notify(address);

        dmSrcAddress = address;
        dmSrcData = value;
        setTraceSource_Status(address);

        // Only the bits in BIT_MASKS[bit] are forced on; the rest of value passes through
        // unchanged.
        long result =  value | BIT_MASKS[bit];
        this.writeFileMemWord(address, result);
    }
}
