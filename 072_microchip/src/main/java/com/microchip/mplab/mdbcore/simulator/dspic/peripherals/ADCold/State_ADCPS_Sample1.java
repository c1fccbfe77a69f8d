package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.State;

/**
 * Paired-channel ADC state: the first channel of the selected pair is sampling. Each update counts down one instruction through ADCPS.doSample1.
 */
public class State_ADCPS_Sample1 implements State {

    private final ADCPS adc;

    public State_ADCPS_Sample1(ADCPS adc) {
        this.adc = adc;
    }

    @Override
    public String getName() {
        // Fixed name of this state, distinct from the other ADCPS state names.
        return "sample1";
    }

    @Override
    public void update() {
        // Counting and moving to the next state are left to ADCPS; this state keeps only the
        // reference.
        adc.doSample1();
    }
}
