/*
 * Counts down the sampling time and then starts a conversion. startConversion chooses the
 * simultaneous, high-speed sequential or single-channel convert state from ADCON1 bit 3 and the
 * ADC mode.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

public class State_Sample implements State {

    ADC adc;

    public State_Sample(ADC adc) {
        this.adc = adc;
    }

    public void update() {
        // Pre-decrement, unlike the convert states: a count of 1 proceeds on the first call.
        adc.m_InstrPerSamp--;
        if (adc.m_InstrPerSamp > 0) {
            return;
        }
        startConversion(adc.m_ulNsecAfterSamp + adc.m_ulNsecInaInstr);
        adc.m_ulNsecAfterSamp = 0;
    }

    public String getName() {
        return "sampe";
    }

    public void startConversion(long ulNsecFromPrevOp) {
        long adc1 = adc.getAdcon1();
        // start new conversion
        if ((adc1 & 8L) != 0) {
            adc1 &= ~2L;
            for (int i = 0; i < adc.m_nChannels_Init; i++) {
                adc.readData(adc.m_nChannels_Init - 1 - i);
            }
            adc.setCurrentState(ADC.ADCState.CONVERT_MultCh_simSampling);
            adc.setInstrPerConv(ulNsecFromPrevOp); // convert instr
        } else if (adc.isHS() && adc.m_nChannels_Init > 1) {
            // Clamps the channels converted this round to the counter reload value. For example, 4
            // channels with a reload of 2 converts only 2.
            if (adc.m_nChannels_Init > adc.m_SmpiCount_Init) {
                adc.m_nChannels = adc.m_SmpiCount_Init;
            }
            adc1 |= 2L;
            // Reads in reverse order, from the last index to 0.
            for (int i = 0; i < adc.m_nChannels; i++) {
                adc.readData(adc.m_nChannels - 1 - i);
            }
            adc.setCurrentState(ADC.ADCState.CONVERT_MultCh_seqSampling);
            adc.setInstrPerConv(ulNsecFromPrevOp); // convert instr
        } else {
            adc1 &= ~2L;
            adc.readData(0);
            adc.setCurrentState(ADC.ADCState.CONVERT_DEFAULT);
            adc.setInstrPerConv(ulNsecFromPrevOp);
        }
        adc.converting(true);  // convert instr
        // Clears bit 0 at the start of every conversion; finishConversion sets it again.
        adc1 &= ~1L;
        adc.setAdcon1(adc1);
    }
}
