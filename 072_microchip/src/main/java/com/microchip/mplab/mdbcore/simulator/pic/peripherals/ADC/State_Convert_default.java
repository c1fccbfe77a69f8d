/*
 * Converts a single channel, index 0, once the instruction countdown expires, then finishes the
 * conversion.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

public class State_Convert_default extends State_Convert_Base {

    public State_Convert_default(ADC adc) {
        super(adc);
    }

    public void update() {
        // Proceeds only when the count is already zero or below before the decrement.
        if (adc.m_InstrPerConv-- > 0) {
            return;
        }
        adc.processConversionResult(adc.m_Samp[0], adc.m_ADChan[0]);
        finishConversion();
    }

    public String getName() {
        return "State_Convert_default";
    }
}
