/*
 * Watches ADCON and applies its bits to ADCPS: ADON drives the enable state, and its toggles drive
 * pin ownership; ORDER and EIE set the conversion order and the early interrupt; and a rising
 * GSWTRG fires a global software trigger. m_PreviousValue holds the last value seen so that edges
 * can be detected, so reset should seed it before the first update.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class EventHandler_ADCON_ADCPS implements SFR.SFRObserver
{
    ADCPS adc;

    long m_PreviousValue;

    public EventHandler_ADCON_ADCPS(ADCPS adc_)
    {
        adc = adc_;
    }

    @Override
    public void update(SFR source, SFR.SFRObserver.SFREvent e, SFR.SFRObserver.SFREventSource eType)
    {
        if( eType == SFR.SFRObserver.SFREventSource.EXTERNAL ){
            // if eType indicates ADCON was changed externally, simply re-initialize m_PreviousValue
            m_PreviousValue = source.read();
            return;
        }
        Configure();
        m_PreviousValue = source.read();
    }
    void Configure()
    {
        long ADCON = adc.getAdcon();
        // Bits that flipped since the last value seen. Example: previous 0x8000, new 0x8400 gives
        // change 0x0400, which is a GSWTRG rising edge and fires the trigger; writing 0x8400 again
        // gives change 0, so nothing fires.
        long change = m_PreviousValue ^ ADCON;

        // ADON is ADCON[15]
        boolean adON = (ADCON & 0x8000L) != 0;
        // Pin ownership is updated only when ADON actually toggles, not on every write.
        if( (change & 0x8000L) != 0 ){
            adc.updatePinOwnerShip(adON);
        }

        // order
        adc.setConversionOrder((ADCON & 0x40L)==0x40L);
        // EIE
        adc.setEarlyInt((ADCON & 0x80L)==0x80L);

        // ADON
        // AD1CON[15]
        adc.enableAdcPS((ADCON & 0x8000L) != 0);

        if(adON){
            // GSWTRG rising edge
            if( (change & ADCON & 0x400L) != 0 )
            {
                adc.globalSWTrigger();
            }
        }else{
            // Turning the module off also stops any conversion in progress and clears the sample
            // time.
            if(adc.isConverting() ){
                adc.abortConversion( );
            }
            adc.clearSampleTime( );
        }
    }

    public void reset()
    {
        m_PreviousValue = adc.getAdcon();
    }
}
