/*
 * Simulates clearing the watchdog timer. It ORs two bits into STATUS with a privileged write,
 * records STATUS as the trace destination, and notifies processor observers that the watchdog
 * timer was cleared.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class CLRWDT extends BaselineInstruction{

    public CLRWDT(SimulatorDataStore DS){
        super(DS);
        // 24 is 0x18, the same two bits (8 and 0x10) that execute ORs into STATUS.
        statusAffected = 24L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        // CLRWDT
        //   0x0000 -> WDT, 0 -> WDT prescaler
        //         1 -> TO
        //         1 -> PD

        sfrSTATUS.privilegedWrite(sfrSTATUS.read() | 8L | 0x10L );
        setStatusBitForTrace(8192L);

        // STATUS is read again after the write, so the trace data holds the new value. For
        // example, 0x03 becomes 0x1B.
        dmDestAddress = sfrSTATUS.getAddress();
        dmDestData = sfrSTATUS.read();

        // The event is sent with a null payload, so observers get nothing beyond the event type.
        processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.WATCHDOG_TIMER_CLEARED, null);
    }

}
