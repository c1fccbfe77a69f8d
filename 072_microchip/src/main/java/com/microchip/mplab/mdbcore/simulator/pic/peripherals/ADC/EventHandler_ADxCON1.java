package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.SFR;

/**
 * Compares ADON (0x8000) and bits 0x2 and 0x4 with the last value seen. From that it decides
 * whether to start sampling, start a conversion or power down.
 */
public class EventHandler_ADxCON1 implements SFR.SFRObserver
{
  ADC adc;
  long previousValue;

  public EventHandler_ADxCON1(ADC adc)
  {
    this.adc = adc;
  }

    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source)
    {

        // An external write only resyncs the last value seen, so the next internal write compares
        // against it and nothing starts.
        if(source == SFREventSource.EXTERNAL)
        {
            // when store external modif of ADxCON1 is done, do not trigger conversion
            previousValue = adc.getAdcon1();
            return;
        }


        long newAdcon1 = adc.getAdcon1();
        adc.onAdCon1Changed();

        // ADON bits of previous and current value
        long oldAdon = previousValue & 0x8000;
        long newAdon = newAdcon1 & 0x8000;

        // ADON is off both before and after, so there is nothing to act on.
        if (oldAdon == 0 && newAdon == 0) // no change, quit
        {
            previousValue = newAdcon1;
            return;
        }
        // ADON state has changed ?
        if (oldAdon != newAdon)
            adc.updatePinOwnerShip(newAdon != 0);

        //Now the ADON is powering the ADC peripherals, analyze the ribbon of options
        if (newAdon != 0)  // are Power ON
        {
            if (oldAdon != 0) // were ON ( one of SAMP, ASAM, SSRC change)
            { // now bit sequence check
                // SAMP (0x2) falling while powered starts a conversion when bits 0xE0 are zero.
                // Otherwise SAMP is set back to 1.
                if ((previousValue & 2) != 0 && (newAdcon1 & 2) == 0) // now SAMP == 0
                { // it got off while ON already (SAMP: 1->0 ), this is the START conversion
                    if ((newAdcon1 & 0xE0) == 0)
                    {
                        adc.startConversion(0);      // DONE/SAMP will be forced on by converting state
                    }
                    else
                    {
                        newAdcon1 |= 2;
                        adc.setAdcon1(newAdcon1);
                    }
                    previousValue = adc.getAdcon1();
                    return;
                }
                // bits 0x6 got set while idle: start sampling
                long newAdcon1Flags = newAdcon1 & 6;
                // Sampling starts only when no state is active, so a sample or conversion already
                // running is not restarted.
                if ((previousValue & 6) == 0 && newAdcon1Flags != 0 && adc.getCurrentState() == null)
                {
                    adc.startSampling(0);
                }
            }
            else
            {   // ADON was 0, now switched ON: if any of bits 0x6 is set, startSampling
                adc.setBufIdx();                    // if set and selected, will detect Samp 0->1  and   0 -> transfer buf
                adc.checkWarnings(newAdcon1);
                if ((newAdcon1 & 6) != 0)
                {
                    adc.startSampling(0);
                }
            }
        }
        else  // OFF (is ON == 0) ... Form SAMP = 1 force off, vector to the convert bypass
        {   // SAMP: 1->0 force SAMP off immediately; generates a new start to convert
            // Powering off clears SAMP and the post-sample time, aborts any conversion and parks
            // the machine in WAIT_SAM.
            if ((previousValue & 2) != 0)
            {
                newAdcon1 &= ~2L;
                adc.m_ulNsecAfterSamp =0;
                adc.setAdcon1(newAdcon1);
            }
            if (adc.isConverting())
            {
                ((State_Convert_Base)adc.currentState).abortConversion();
            }
            adc.setCurrentState(ADC.ADCState.WAIT_SAM);
        }


        // The register is reread because the branches above may have written it.
        previousValue = adc.getAdcon1();

    }

    public void reset()
    {
        previousValue = adc.getAdcon1();
    }
}
