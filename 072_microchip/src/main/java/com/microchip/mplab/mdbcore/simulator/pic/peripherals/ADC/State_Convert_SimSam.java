/*
 * Converts simultaneously sampled channels one at a time, highest index first, and calls
 * finishConversion after index 0.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

public class State_Convert_SimSam extends State_Convert_Base {

    public State_Convert_SimSam(ADC adc) {
        super(adc);
    }

    public void update() {
        if (adc.m_InstrPerConv-- > 0) {
            return;
        }
        adc.processConversionResult(adc.m_Samp[adc.m_nChannels - 1], adc.m_ADChan[adc.m_nChannels - 1]);
        --adc.m_nChannels;
        if (0 == adc.m_nChannels) {  // last step of simul sampling
            finishConversion();
        } else {
            // Without DMA, no counter changes per channel; finishConversion then decrements
            // m_SmpiCount once for the whole set.
            if (adc.hasDMA()) {
                --adc.m_DMASmpiCount;
            }
        }
        adc.setInstrPerConv(adc.m_ulNsecAfterConv + adc.m_ulNsecInaInstr);
    }

    public String getName() {
        return "State_Convert_SimSam";
    }
}
