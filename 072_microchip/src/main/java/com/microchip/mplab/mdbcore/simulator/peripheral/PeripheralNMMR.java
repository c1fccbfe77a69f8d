/*
 * Groups a set of enum constants that are PeripheralFields under one key, with owner matching and
 * member printing.
 */
package com.microchip.mplab.mdbcore.simulator.peripheral;

import java.util.Set;

public interface PeripheralNMMR<T extends Enum<T> & PeripheralField> {
	
	public Set<T> fieldSet();
	
	public String key();
	
	public void printMembers(String owner);
	
	public boolean ownerMatches(String owner); 
	
}
