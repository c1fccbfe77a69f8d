/*
 * Forwards CCP5 peripheral events to the converter tagged with TriggerSource.CCP5, passing the
 * generator and event object through unchanged. Only PERIPH_EVENT notifications are passed on;
 * every other event type is dropped.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Peripheral.PeripheralObserver;
import com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld.ADC.TriggerSource;

public class EventHandler_Periph_CCP5 implements PeripheralObserver {
    ADC adc;
    
    EventHandler_Periph_CCP5( ADC adc ) {
        this.adc = adc;
    }
    
    @Override
    public void notify( Peripheral generator, PeripheralEvent event, Object eventObject ) {
        if( event == PeripheralEvent.PERIPH_EVENT ) {
            adc.notify(generator, event, eventObject, TriggerSource.CCP5);
        }
    }
}
