/*
 * Watches one ADCPC register, which configures two consecutive pairs starting at m_ANPair. Each
 * byte gives one pair a five-bit trigger source, an interrupt enable (bit 7) and a software
 * trigger (bit 5). Example: 0x20A3 gives the first pair source 3, interrupt enabled and a software
 * trigger, and gives the second pair source 0 and a software trigger.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.ADCold;

import com.microchip.mplab.mdbcore.simulator.SFR;

public class EventHandler_ADCPC_ADCPS implements SFR.SFRObserver
{
    ADCPS adc;
    int m_ANPair;

    public EventHandler_ADCPC_ADCPS(ADCPS adc_,int ANPair)
    {
        adc = adc_;
        m_ANPair = ANPair;
    }

    @Override
    public void update(SFR source, SFR.SFRObserver.SFREvent e, SFR.SFRObserver.SFREventSource eType)
    {
        long ADCPC = source.read();
        ADCPS.EADCTriggerType trigType;
        // trigger source select: bits 4..0 for the first pair member, bits 12..8 for the second
        trigType = adc.lookupTriggerType(ADCPC & 0x1fL);
        adc.setTriggerType(GetPair(),trigType);
        trigType = adc.lookupTriggerType((ADCPC >> 8) & 0x1fL);
        adc.setTriggerType(GetPair()+1,trigType);

        // interrupt enables
        adc.enInterrupt(GetPair(),(ADCPC & 0x80L)!=0);
        adc.enInterrupt(GetPair()+1,(ADCPC & 0x8000L)!=0);

        // software trigger bits
        if( (ADCPC & 0x20L) != 0 ){
            adc.SWTrigger(GetPair());
        }
        if( (ADCPC & 0x2000L) != 0 ){
            adc.SWTrigger(GetPair()+1);
        }
    }

    int GetPair()
    {
        return m_ANPair;
    }
}
