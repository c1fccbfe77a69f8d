/*
 * Runs a software reset when the observed register reads as 1: the processor is reset, then the
 * RCON SWR bit is set. Events other than a read are ignored.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.pic32.peripherals.SYSKEYLock;

public class EH_RSWRST implements SFR.SFRObserver{

    PIC32Processor processor;
    SYSKEYLock syskeyLock;

    public EH_RSWRST(PIC32Processor processor) {
        this.processor = processor;
        PeripheralSet periphSet = processor.getPeripheralSet();
        // Peripheral lookup by name; the cast assumes the "SYSKEYLOCK" entry is a SYSKEYLock.
        syskeyLock = (SYSKEYLock)periphSet.getPeripheral("SYSKEYLOCK");
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
        if (event == SFR.SFRObserver.SFREvent.SFR_READ){
            long value = generator.read();
            // reading 1 triggers a software reset
            if (value == 1){
                SFR rcon = processor.getSFRSet().getSFR("RCON");
                value = rcon.read();
                processor.reset();
                // SWR is written after processor.reset() returns, so it lands in the RCON state
                // that follows the reset.
                rcon.setFieldValue("SWR", 1);
            }
        }
    }
}
