/*
 * Reuses the PIC16 analog pin handler as is, passing the name through.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals;

public class AnalogPinHandler extends com.microchip.mplab.mdbcore.simulator.pic16.peripherals.AnalogPinHandler {
    public AnalogPinHandler(String name) {
        super(name);
    }
}
