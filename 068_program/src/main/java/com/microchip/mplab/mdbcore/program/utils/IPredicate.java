package com.microchip.mplab.mdbcore.program.utils;

/**
 * Interface for predicates
 */
public interface IPredicate
{
	/**
	 * Perform a test on a client defined object
	 * @param obj
	 * @return true/false
	 */
	public abstract boolean Compare(Object obj);
}
