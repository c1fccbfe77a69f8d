/*
 * Keeps the last two values seen on the observed register, taken on every event whatever its type.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class EH_syskey implements SFR.SFRObserver {

    PIC32Processor processor;
    long value;
    long previousValue;

    public EH_syskey(PIC32Processor processor) {
        this.processor = processor;
    }

    @Override
    public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
        // Shifts the old reading back before taking the new one; the first event leaves
        // previousValue at 0.
        previousValue = value;
        value = generator.read();
    }
}
