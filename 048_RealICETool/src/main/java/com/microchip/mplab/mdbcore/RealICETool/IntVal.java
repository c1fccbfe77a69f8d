/*
 * A mutable int box, starting at 0, that a method can set for its caller to read.
 */
package com.microchip.mplab.mdbcore.RealICETool;

public class IntVal {
	public IntVal() {}
	
	public IntVal(int Value) {
		this.Value = Value;
	}
	
	public void SetValue(int Value) {
		this.Value = Value;
	}
	
	public int GetValue() {
		return Value;
	}

	int Value;
}
