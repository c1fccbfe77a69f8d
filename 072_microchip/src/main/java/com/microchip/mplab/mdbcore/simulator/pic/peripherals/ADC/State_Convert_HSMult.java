/*
 * Converts one channel per countdown in high-speed multi-channel mode, from index m_nChannels-1
 * down to 0, then calls finishConversion when none remain.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

public class State_Convert_HSMult extends State_Convert_Base {

    public State_Convert_HSMult(ADC adc) {
        super(adc);
    }

    public void update() {
        // Post-decrement: with a count of 2, the first two calls return and the third proceeds,
        // leaving the count at -1.
        if (adc.m_InstrPerConv-- > 0) {
            return;
        }
        adc.processConversionResult(adc.m_Samp[adc.m_nChannels - 1], adc.m_ADChan[adc.m_nChannels - 1]);
        --adc.m_nChannels;
        if (0 == adc.m_nChannels) {  // last step of simul sampling
            finishConversion();
        } else {
            if (adc.hasDMA()) {
                --adc.m_DMASmpiCount;
            } else {
                --adc.m_SmpiCount;
            }
        }
        // When one channel is left, bit 1 of ADCON1 is cleared, but only if bit 2 is clear.
        if (adc.m_nChannels == 1) {   // last step of high speed mode
            long adc1 = adc.getAdcon1();
            if (0L == (adc1 & 4L)) {   // internal sampling
                adc1 &= ~2L;
                adc.setAdcon1(adc1);
            }
        }
        // Reloads the countdown for the next channel, using the carried-over time.
        adc.setInstrPerConv(adc.m_ulNsecAfterConv + adc.m_ulNsecInaInstr);
    }

    public String getName() {
        return "State_Convert_HSMult";
    }
}
