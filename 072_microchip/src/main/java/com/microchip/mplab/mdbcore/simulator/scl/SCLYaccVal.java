/*
 * Holds one parser semantic value: each constructor sets just one of the four fields, and the rest
 * keep Java defaults.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

public class SCLYaccVal {

	public int ival;
	public double dval;
	public String sval;
	public Object obj;

	public SCLYaccVal() {
	}

	public SCLYaccVal(int val) {
		ival = val;
	}

	public SCLYaccVal(double val) {
		dval = val;
	}

	public SCLYaccVal(String val) {
		sval = val;
	}

	public SCLYaccVal(Object val) {
		obj = val;
	}
}
