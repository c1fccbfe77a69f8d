/*
 * A placeholder state whose update always throws; only its name is usable.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.ADC;

public class State_WaitSam implements State {

    public void update() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getName() {
        return "wait_sam";
    }
    
}
