package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator;

//Gate used to synchronise the comparators: while the gate of a comparator
//is closed, its update events are ignored.

//A gate can be in any of the three states: opened / closed / check value

public class ComparatorGate
{
	public static final int COMPGATE_STATE_OPENED = 0;
	public static final int COMPGATE_STATE_CLOSED = 1;
	public static final int COMPGATE_STATE_CHECK_VALUE = 2;
	private int cState;
	private int cValue;
	
	public ComparatorGate (int initialState)
	{
		cState = initialState;
		cValue = 0;
	}
	//Alternate constructor for easier initialisation
	public ComparatorGate ()
	{
		cState = 0;
		cValue = 0;
	}
	//Constructor with initial state and value
	public ComparatorGate (int initialState, int initialValue)
	{
		cState = initialState;
		cValue = initialValue;
	}
	
	public int getState()
	{
		return cState;
	}
	
	/**
	 * Returns the previous state so a caller can put it back later.
	 */
	public int setState(int newState)
	{
		int state = cState;
		cState = newState;
		return state;
	}
	
	public int getValue()
	{
		return cValue;
	}
	
	/**
	 * Returns the previous value, as setState does.
	 */
	public int setValue (int newValue)
	{
		int value = cValue;
		cValue = newValue;
		return value;
	}
}
