/*
 * A state whose update delegates entirely to ADC.reset.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

public class State_Reset implements State {
    private ADC adc;

    public State_Reset(ADC adc) {
        this.adc = adc;
    }

    public void update() {
        adc.reset();
    }

    public String getName() {
        return "reset";
    }
}
