/*
 * Holds one comparator update: which comparator it concerns, an event code from the constants
 * below, and a payload in one of four slots (SFR value, digital pin state, analog level or bit
 * flag). Each constructor fills the slot that matches its argument type and leaves the others at
 * 0, LOW or false, so cEventType decides which field carries meaning.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.Pin;

public class ComparatorUpdateEvent {
	
	/**
	 * Set by every constructor that takes no event argument; -1 lies outside the 0 to 14 range of
	 * the real event codes.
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
	
	/* Which comparator peripheral originated the event */
	public int cCompNumber;
	
	/* What kind of an event just occurred */
	public int cEventType;
	
	/* Value of an SFR during an SFR Update event */
	public long cSfrValue;
	
	/* Value of an input pin during an input change event */
	public Pin.PinState cPinValue;
	
	/* Value of an input pin during an input change event.
	  (Typically the analog voltage level) */
	public double cPinAnalogValue;
	
	/* Set bit value during an register SetBit event */
	public boolean cSetBit;
	
	
	/**
	 * With no arguments, the target is comparator 1, not 0, and the event type is unknown.
	 */
	public ComparatorUpdateEvent() {
		cCompNumber = 1;
		cEventType = COMP_EVENT_UNKNOWN;
		cSfrValue = 0;
		cPinValue = Pin.PinState.LOW;
		cPinAnalogValue = 0;
		cSetBit = false;
	}
	
	/**
	 * The event type stays unknown here, so a caller must assign cEventType before the event means
	 * anything.
	 */
	public ComparatorUpdateEvent(int compNumber) {
		super();
		cCompNumber = compNumber;
		cEventType = COMP_EVENT_UNKNOWN;
		cSfrValue = 0;
		cPinValue = Pin.PinState.LOW;
		cPinAnalogValue = 0;
		cSetBit = false;
	}
	
	public ComparatorUpdateEvent(int compNumber, int e) {
		cCompNumber = compNumber;
		cEventType = e;
		cSfrValue = 0;
		cPinValue = Pin.PinState.LOW;
		cPinAnalogValue = 0;
		cSetBit = false;
	}
	
	/**
	 * A plain int third argument resolves to this long overload rather than the double one,
	 * because long is the more specific widening. For example, (1, e, 5) fills cSfrValue with 5
	 * and leaves cPinAnalogValue at 0.
	 */
	public ComparatorUpdateEvent(int compNumber, int e, long sfrValue) {
		cCompNumber = compNumber;
		cEventType = e;
		cSfrValue = sfrValue;
		cPinValue = Pin.PinState.LOW;
		cPinAnalogValue = 0;
		cSetBit = false;
	}
	
	public ComparatorUpdateEvent(int compNumber, int e, Pin.PinState pinValue) {
		cCompNumber = compNumber;
		cEventType = e;
		cSfrValue = 0;
		cPinValue = pinValue;
		cPinAnalogValue = 0;
		cSetBit = false;
	}
	
	public ComparatorUpdateEvent(int compNumber, int e, double pinAnalogValue) {
		cCompNumber = compNumber;
		cEventType = e;
		cSfrValue = 0;
		cPinValue = Pin.PinState.LOW;
		cPinAnalogValue = pinAnalogValue;
		cSetBit = false;
	}
	
	/**
	 * The flag is also mirrored into cPinValue: true gives HIGH and false gives LOW, so either
	 * field reads the same state.
	 */
	public ComparatorUpdateEvent(int compNumber, int e, boolean setBit) {
		cCompNumber = compNumber;
		cEventType = e;
		cSfrValue = 0;
		cPinValue = setBit ? Pin.PinState.HIGH : Pin.PinState.LOW;
		cPinAnalogValue = 0;
		cSetBit = setBit;
	}
	
	
	
}
