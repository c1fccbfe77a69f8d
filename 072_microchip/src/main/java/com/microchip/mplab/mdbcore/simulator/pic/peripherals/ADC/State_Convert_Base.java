/*
 * Finishing and aborting an ADC conversion in the simulator, shared by the concrete convert
 * states, which call finishConversion once their channel conversions are done. finishConversion
 * sets bit 0 of ADCON1 and counts down a per-sample interrupt counter. When that counter runs out,
 * it reloads the counter and may toggle buffer-half bit 0x80 of ADCON2. It then returns the ADC to
 * WAIT_SAM and restarts sampling if either bit of mask 6 in ADCON1 is set.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

public abstract class State_Convert_Base implements State {

    protected ADC adc;

    public State_Convert_Base(ADC adc) {
        this.adc = adc;
    }

    /**
     * ADCON1 is read once here and written back in the DMA branch or when the counter runs out.
     * The later restart check uses this local copy.
     */
    void finishConversion() {
        long adcon1 = adc.getAdcon1();
        adc.converting(false);
        // Restores the channel count that the multi-channel convert states decrement down to zero.
        adc.m_nChannels = adc.m_nChannels_Init;
        if (adc.hasDMA()) {
            adc.DMAAddressUpdate();
            adcon1 |= 1L;
            adc.setAdcon1(adcon1);
            // With DMA, bit 0 is set after every conversion, but the ADCON2 update waits until
            // m_DMASmpiCount reaches zero or below.
            --adc.m_DMASmpiCount;
            if (adc.m_DMASmpiCount <= 0) {
                long adcon2 = adc.getAdcon2();
                adc.m_DMASmpiCount = adc.m_SmpiCount_Init;
                if (0L != (adcon1 & 0x1000L) && 0L != (adcon2 & 2L)) {
                    // Caps the count so count times channels is at most 8. For example, a count of
                    // 4 with 4 channels gives 16, so the count becomes 8/4 = 2; with 3 channels,
                    // integer division gives 2.
                    if (adc.m_DMASmpiCount * adc.m_nChannels_Init > 8)
                        adc.m_DMASmpiCount = 8/ adc.m_nChannels_Init;
                    adc.m_ConversionCount = 0;
                    // Flips bit 0x80 each time the counter runs out, so successive batches
                    // alternate between its two values.
                    if (0L != (adcon2 & 0x80L)) {
                        adcon2 &= ~0x80L;
                    } else {
                        adcon2 |= 0x80L;
                    }
                } else {
                    adcon2 &= ~0x80L;
                }
                adc.setAdcon2(adcon2);
                adc.setMux(adcon2, 1);
            }
        } else {
            --adc.m_SmpiCount;
            if (adc.m_SmpiCount <= 0) {
                adcon1 |= 1L;
                adc.setAdcon1(adcon1);
                adc.m_SmpiCount = adc.m_SmpiCount_Init;
                long adcon2 = adc.getAdcon2();
                // Without DMA, bit 0x80 and m_bufX change together: bit clear means index 0, bit
                // set means index 8.
                if (0L != (adcon2 & 2L)) {
                    if (0L != (adcon2 & 0x80L)) {
                        adcon2 &= ~0x80L;
                        adc.m_bufX = 0;
                    } else {
                        adcon2 |= 0x80L;
                        adc.m_bufX = 8;
                    }
                } else {
                    adc.m_bufX = 0;
                    adcon2 &= ~0x80L;
                }
                adc.setAdcon2(adcon2);
                adc.setMux(adcon2, 1);
                // Without DMA, the interrupt request is raised only when the counter runs out.
                adc.setIntReq_afterFinishConversion();
            }
        }
        adc.setCurrentState(ADC.ADCState.WAIT_SAM);
        /* we need to auto-sample another value */
        if ((adcon1 & 6L) != 0) {
            adc.startSampling(adc.m_ulNsecAfterConv + adc.m_ulNsecInaInstr);
        }
        // Cleared after use so leftover nanoseconds are not carried into a later conversion.
        adc.m_ulNsecAfterConv = 0;
    }

    /**
     * Clears bit 1 of ADCON1 and drops the leftover time. Unlike finishConversion, it leaves bit 0
     * and the counters untouched.
     */
    void abortConversion() {
        long adc1 = adc.getAdcon1();
        adc.converting(false);
        adc1 &= ~2L;
        adc.setAdcon1(adc1);
        adc.m_ulNsecAfterConv = 0;
        adc.setBufIdx();
        adc.setCurrentState(ADC.ADCState.WAIT_SAM);
    }
}
