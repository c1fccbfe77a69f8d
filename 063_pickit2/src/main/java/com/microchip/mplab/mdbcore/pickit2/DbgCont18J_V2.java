/*
 * Reuses DbgCont18_V2 unchanged, so it inherits its file register reads and writes that choose the
 * shadow bit by address.
 */
package com.microchip.mplab.mdbcore.pickit2;

class DbgCont18J_V2 extends DbgCont18_V2
{
	/**
	 * DbgCont18J_V2
	 */
	public DbgCont18J_V2()
	{
		super();
	}
}
