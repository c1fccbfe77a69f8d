/*
 * ORs two fixed bits into STATUS through privilegedWrite and records the resulting STATUS as the
 * trace destination. It then notifies processor observers that the watchdog timer was cleared,
 * with a null payload.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class CLRWDT extends MidrangeInstruction {

    public CLRWDT(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0x18L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
    	long newValue = sfrSTATUS.read();
    	newValue |= 0x08L | 0x10L;
        sfrSTATUS.privilegedWrite(newValue);
        
        dmDestAddress = sfrSTATUS.getAddress();
        // STATUS is read back rather than reusing newValue, so the trace shows what the register
        // holds after the write.
        dmDestData = sfrSTATUS.read();
        
        setStatusBitForTrace(8192L);

        processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.WATCHDOG_TIMER_CLEARED, null);
    }

}
