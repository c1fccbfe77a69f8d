package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class ASRF extends MidrangeInstruction {

    public ASRF(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0x05L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction){

        // On non-Cooper processors the instruction does nothing.
        if (!processor.getIsCooper()) 
	{
            return;
        }

        long address = getActualAddress(instruction.operands.get("f").intValue());

        //get the original register value
        long originalValue = readMemWord(address);

        dmSrcAddress = address;
        dmSrcData = originalValue;

        setTraceSource_Status(address);
       
        // grab the MSB and LSB of the original value
        long MSB = (originalValue & 0x80);
        long LSB = (originalValue & 1);

        //shift right and OR in the MSB
        long result = (originalValue >>> 1) | MSB;

        // Keeping bit 7 makes this an arithmetic shift. 0x81 becomes 0xC0 with carry 1, and 0x02
        // becomes 0x01 with carry 0.
        updateStatus(result);

        //replace the carry bit with the shifted-out LSB
        long newSTATUS = ((sfrSTATUS.read() >> 1) << 1) | LSB;

        // STATUS is read after updateStatus, so whatever that left is kept except bit 0.
        sfrSTATUS.write(newSTATUS & 0xFF);

        storeResult(result, instruction.operands.get("d").intValue(), address);
       
        readNotificationManager.notify(address);


    }

    
}
