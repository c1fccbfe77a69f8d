/*
 * Pairs a Pin with its edge detect choice, held as text and changed freely through setEdge.
 */
package com.microchip.mplab.module.int_16bit.v5.external_interrupts;

import com.microchip.mplab.modules.pcg.core.elements.Pin;

public class ExternalInterruptPin {

    private Pin pin;
    private String edge;

    public ExternalInterruptPin(Pin pin){
        // New wrappers start with "Positive".
        this(pin, "Positive");
    }
    public ExternalInterruptPin(Pin pin, String edge){
        this.pin = pin;
        this.edge = edge;
    }

    public Pin getPin(){
        return pin;
    }

    public String getEdge(){
        return edge;
    }

    public void setEdge(String edge){
        this.edge = edge;
    }
}
