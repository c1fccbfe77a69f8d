/*
 * Keeps the analog or digital state of port pins in step with an analog-select register. The last
 * character of the register's name picks the port, and only RA to RE are handled. For each of the
 * eight low bits allowed by the register's access mask, a set bit makes the matching pin analog
 * and a clear bit makes it digital, while masked-out bits leave their pins alone.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;

import java.util.Arrays;
import java.util.List;

public class EventHandler_ANSEL_PORTx implements SFRObserver {
    ADC adc;
    PinSet pinSet;
    
    public EventHandler_ANSEL_PORTx( ADC adc ) {
        this.adc = adc;
        pinSet = adc.getProcessor().getPinSet();
    }
    
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
        String sfrName = generator.getName();
        String port_pin_type = "R";
        // e.g. a register name ending in C yields RC, so pins RC0 to RC7 are candidates.
        port_pin_type += sfrName.charAt( sfrName.length() - 1 );
        if( port_pin_names.contains(port_pin_type)) {
            updatePins( generator, port_pin_type );
        }
        
    }
    
    void updatePins( SFR generator, String port_pin_type ) {
        long mask = generator.getAccessMask();
        long value = generator.read();

        for( int index=0; index < 8; index++ ) {
            // only modify pins from the fields used by this register
            if( ((mask >> index) & 1) == 1 ) {

                String port_pin_name = port_pin_type + index;
                Pin pin = pinSet.getPin(port_pin_name);
                // Pins the pin set does not have are skipped.
                if( pin != null ) {
                    if( ((value >> index) & 1) == 1 ) {
                        pin.setADState(Pin.ADState.ANALOG);
                    } else {
                        pin.setADState(Pin.ADState.DIGITAL);
                    }
                } 
            }
        }
    }
    
    List<String> port_pin_names = Arrays.asList("RA","RB","RC","RD","RE" );
}
