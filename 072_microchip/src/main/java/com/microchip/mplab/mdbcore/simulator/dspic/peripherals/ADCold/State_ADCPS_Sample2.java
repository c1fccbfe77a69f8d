package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.State;

/**
 * Paired-channel ADC state: the second channel of the pair is sampling after the first conversion (sequential sampling). Each update counts down one instruction through ADCPS.doSample2.
 */
public class State_ADCPS_Sample2 implements State {

    private final ADCPS adc;

    public State_ADCPS_Sample2(ADCPS adc) {
        this.adc = adc;
    }

    @Override
    public String getName() {
        // Fixed name of this state, distinct from the other ADCPS state names.
        return "sample2";
    }

    @Override
    public void update() {
        // This state holds no timing of its own. The sequential-sampling countdown and the next
        // state are left to ADCPS.
        adc.doSample2();
    }
}
