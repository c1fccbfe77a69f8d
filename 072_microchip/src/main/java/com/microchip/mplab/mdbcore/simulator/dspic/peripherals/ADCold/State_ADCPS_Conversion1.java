package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

import com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC.State;

/**
 * Paired-channel ADC state: the first channel of the selected pair is converting. Each update counts down one instruction through ADCPS.doConversion1.
 */
public class State_ADCPS_Conversion1 implements State {

    private final ADCPS adc;

    public State_ADCPS_Conversion1(ADCPS adc) {
        this.adc = adc;
    }

    @Override
    public String getName() {
        // Fixed name of this state, distinct from the other ADCPS state names.
        return "conversion1";
    }

    @Override
    public void update() {
        // This state holds no timing of its own. Counting and moving to the next state are left to
        // ADCPS.
        adc.doConversion1();
    }
}
