/*
 * Carries one message between comparator components: the comparator number, an event-type code and
 * a single payload. Depending on the constructor, the payload is a register value, a digital
 * level, an analog value or a bit flag. Fields a constructor does not set get the defaults 0, LOW
 * or false, so a handler reading the wrong payload sees a neutral value rather than null.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.Pin;

public class ComparatorUpdateEvent {

    /**
     * Of these codes, the handlers here react to INIT, COMPCON_CHANGED, RCON_CHANGED and
     * COUT_CHANGED; any other code goes to their default branch.
     */
    public static final int COMP_EVENT_UNKNOWN = -1;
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

    public static final int COMP_EVENT_VREF_CHANGED = 13;
    public static final int COMP_EVENT_VRCON_CHANGED = 14;
    public static final int COMP_EVENT_VREFP_CHANGED = 15;
    public static final int COMP_EVENT_VREFM_CHANGED = 16;

    public static final int COMP_EVENT_AVDD_CHANGED = 17;
    public static final int COMP_EVENT_AVSS_CHANGED = 18;
    public static final int COMP_EVENT_RCON_CHANGED = 19;

    public static final int COMP_EVENT_WAKEUP = 20;

    /**
     * The fields are public and mutable; handlers read them directly from the event they receive.
     */
    public int cCompNumber;
    public int cEventType;
    public long cSfrValue;
    public Pin.PinState cPinValue;
    public double cPinAnalogValue;
    public boolean cSetBit;

    public ComparatorUpdateEvent() {
        // A comparator number of 1 is the default when none is given.
        cCompNumber = 1;
        cEventType = COMP_EVENT_UNKNOWN;
        cSfrValue = 0;
        cPinValue = Pin.PinState.LOW;
        cPinAnalogValue = 0;
        cSetBit = false;
    }

    public ComparatorUpdateEvent(int compNumber) {
        cCompNumber = compNumber;
        cEventType = COMP_EVENT_UNKNOWN;
        cSfrValue = 0;
        cPinValue = Pin.PinState.LOW;
        cPinAnalogValue = 0;
        cSetBit = false;
    }

    public ComparatorUpdateEvent(int compNumber, int event) {
        cCompNumber = compNumber;
        cEventType = event;
        cSfrValue = 0;
        cPinValue = Pin.PinState.LOW;
        cPinAnalogValue = 0;
        cSetBit = false;
    }

    public ComparatorUpdateEvent(int compNumber, int event, long sfrValue) {
        cCompNumber = compNumber;
        cEventType = event;
        cSfrValue = sfrValue;
        cPinValue = Pin.PinState.LOW;
        cPinAnalogValue = 0;
        cSetBit = false;
    }

    /**
     * Output-change events use this form; both handlers read the new level from cPinValue.
     */
    public ComparatorUpdateEvent(int compNumber, int event, Pin.PinState pinState) {
        cCompNumber = compNumber;
        cEventType = event;
        cSfrValue = 0;
        cPinValue = pinState;
        cPinAnalogValue = 0;
        cSetBit = false;
    }

    public ComparatorUpdateEvent(int compNumber, int event, double pinAnalogValue) {
        cCompNumber = compNumber;
        cEventType = event;
        cSfrValue = 0;
        cPinValue = Pin.PinState.LOW;
        cPinAnalogValue = pinAnalogValue;
        cSetBit = false;
    }

    public ComparatorUpdateEvent(int compNumber, int event, boolean setBit) {
        cCompNumber = compNumber;
        cEventType = event;
        cSfrValue = 0;
        // The flag is mirrored into cPinValue, so a handler that reads the pin level sees HIGH for
        // true and LOW for false.
        cPinValue = (setBit) ? Pin.PinState.HIGH : Pin.PinState.LOW;
        cPinAnalogValue = 0;
        cSetBit = setBit;
    }
}
