/*
 * Baseline ADC peripheral that reuses the PIC16 ADC model and only passes its name on.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.ADC;

public class ADC extends com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADC.ADC {
    public ADC(String name) {
        super(name);
    }
}
