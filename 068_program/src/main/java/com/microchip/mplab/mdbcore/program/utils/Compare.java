package com.microchip.mplab.mdbcore.program.utils;

/**
 * Compare objects
 */
public class Compare implements IPredicate {

	Object m_obj = null;
	/**
	 * Constructor
	 * @param obj     const reference to Object to compare with
	 */
	public Compare(Object obj) {
		
		m_obj = obj;
	}
	/**
	 * Compare objects
	 * @param obj		const reference to testable object
	 * @return true if objects are equal, else false
	 */
	@Override
	public boolean Compare(Object obj) {

		// Throws NullPointerException if the object given to the constructor was null.
		return m_obj.equals(obj);
	}
}
