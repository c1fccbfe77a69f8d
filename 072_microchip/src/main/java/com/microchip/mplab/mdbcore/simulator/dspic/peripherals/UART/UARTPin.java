/*
 * Names the UART's transmit and receive pins, each with a string key that key() returns.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.UART;

public enum UARTPin {

    TX("TX"),
    RX("RX");
    ;
    private String key;
    
     UARTPin(String key){
        this.key=key;
    }
    
    public String key(){
        return key;
    }    
}
