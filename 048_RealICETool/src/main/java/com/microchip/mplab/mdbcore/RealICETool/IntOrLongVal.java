/*
 * Holds either an int or a long, depending on which constructor was used; the other field stays
 * null.
 */
package com.microchip.mplab.mdbcore.RealICETool;

public class IntOrLongVal {
	public IntOrLongVal() {
	}

	public IntOrLongVal(long Val) {
		LVal = Val;
	}

	public IntOrLongVal(int Val) {
		IVal = Val;
	}

	/**
	 * With the no-argument constructor both fields are null, so IsLong and IsInt both return true.
	 */
	public boolean IsLong() {
		boolean RetVal = false;

		if(IVal == null)
			RetVal = true;

		return RetVal;
	}

	public boolean IsInt() {
		boolean RetVal = false;
		
		if(LVal == null)
			RetVal = true;
		
		return RetVal;
	}

	/**
	 * Unboxing throws NullPointerException when this holds a long or nothing.
	 */
	public int GetIntVal() {
		return IVal;
	}

	public long GetLongVal() {
		return LVal;
	}

	Integer IVal = null;
	Long LVal = null;
}
