/*
 * Carries one comparator update as a mutable record: an int event code taken from the constants
 * below, the comparator number, and one payload value (SFR value, digital pin state, analog level
 * or bit flag). Each constructor fills only the payload it takes and leaves the other fields at
 * neutral defaults, so a receiver must read the field that matches the event type. The SR latch's
 * COMP2 observer reads only cPinValue, mapping LOW to 0 and any other state to 1.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.Pin;

public class ComparatorUpdateEvent {
    /**
     * Codes are plain ints rather than an enum; -1 marks an event whose type was not given, and
     * the constructors without an event argument use it as their default.
     */
    public static final int COMP_EVENT_UNKNOWN = -1; // Event Type Enumerations
    public static final int COMP_EVENT_COMPCON_CHANGED = 0;
    public static final int COMP_EVENT_COMPCON1_CHANGED = 1;
    public static final int COMP_EVENT_VINM_CHANGED = 2;
    public static final int COMP_EVENT_VINP_CHANGED = 3;
    public static final int COMP_EVENT_VINP2_CHANGED = 4;
    public static final int COMP_EVENT_SRCON_CHANGED = 5;
    public static final int COMP_EVENT_SYNCC2OUT_CHANGED = 6;
    public static final int COMP_EVENT_INIT = 7;
    public static final int COMP_EVENT_TIMER1_CLOCK_EDGE = 8;
    public static final int COMP_EVENT_COMPCONAUX_CHANGED = 9;
    public static final int COMP_EVENT_COUT_CHANGED = 10;
    public static final int COMP_EVENT_COMPCON2_CHANGED = 11;
    public static final int COMP_EVENT_PIR_CHANGED = 12;
        
    public int cCompNumber; // Comparator The Event is for 1 or 2
    public int cEventType; // The enumeration for the type of event
    public long cSfrValue; // value of the assocaited SFR register
    public Pin.PinState cPinValue; // state of the Pin
    public double cPinAnalogValue; // analog value of the pin
    public boolean cSetBit; // Specifies a bit is set in SFR Field

    /**
     * Defaults to comparator 1 with an unknown type, zero SFR and analog values, a LOW pin and a
     * clear bit.
     */
    public ComparatorUpdateEvent() {
        this.cCompNumber = 1;
        this.cEventType = -1;
        this.cSfrValue = 0;
        this.cPinValue = Pin.PinState.LOW;
        this.cPinAnalogValue = 0;
        this.cSetBit = false;
    }
    
    public ComparatorUpdateEvent(int compNumber) {
        this.cCompNumber = compNumber;
        this.cEventType = -1;
        this.cSfrValue = 0;
        this.cPinValue = Pin.PinState.LOW;
        this.cPinAnalogValue = 0;
        this.cSetBit = false;
    }
    
    public ComparatorUpdateEvent(int compNumber, int event) {
        this.cCompNumber = compNumber;
        this.cEventType = event;
        this.cSfrValue = 0;
        this.cPinValue = Pin.PinState.LOW;
        this.cPinAnalogValue = 0;
        this.cSetBit = false;
    }
    
    public ComparatorUpdateEvent(int compNumber, int event, long sfrValue) {
        this.cCompNumber = compNumber;
        this.cEventType = event;
        this.cSfrValue = sfrValue;
        this.cPinValue = Pin.PinState.LOW;
        this.cPinAnalogValue = 0;
        this.cSetBit = false;
    }
    
    /**
     * A null pinState is stored as given; the SR latch observer would count it as high, since it
     * only tests for LOW.
     */
    public ComparatorUpdateEvent(int compNumber, int event, Pin.PinState pinState) {
        this.cCompNumber = compNumber;
        this.cEventType = event;
        this.cSfrValue = 0;
        this.cPinValue = pinState;
        this.cPinAnalogValue = 0;
        this.cSetBit = false;
    }
    
    public ComparatorUpdateEvent(int compNumber, int event, double pinAnalogValue) {
        this.cCompNumber = compNumber;
        this.cEventType = event;
        this.cSfrValue = 0;
        this.cPinValue = Pin.PinState.LOW;
        this.cPinAnalogValue = pinAnalogValue;
        this.cSetBit = false;
    }
    
    /**
     * Keeps cPinValue in step with the flag, so a receiver that reads only the pin state, as the
     * SR latch observer does, sees HIGH for true and LOW for false.
     */
    public ComparatorUpdateEvent(int compNumber, int event, boolean setBit) {
        this.cCompNumber = compNumber;
        this.cEventType = event;
        this.cSfrValue = 0;
        this.cPinValue = setBit ? Pin.PinState.HIGH : Pin.PinState.LOW;
        this.cPinAnalogValue = 0;
        this.cSetBit = setBit;
    }
}
