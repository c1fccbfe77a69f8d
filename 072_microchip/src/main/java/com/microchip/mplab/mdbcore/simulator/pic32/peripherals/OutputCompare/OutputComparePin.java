/*
 * Lists the output compare pins with a key and an owner regex: OCFx belongs to instances A or B,
 * and OCx to instances 1 through 9.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.OutputCompare;

/**
 * Output Compare Pins
 */
public enum OutputComparePin {
    OCFx("OCFx","^(A|B)$"),
    OCx("OCx","^(1|2|3|4|5|6|7|8|9)$");
    
    private String key;
    private String owner;
    
    OutputComparePin(String key, String owner) {
        this.key = key;
        this.owner = owner;
    }
    
    public String key(){
        return this.key;
    }
    
    public String owner(){
        return this.owner;
    }
}
