package com.microchip.mplab.mdbcore.program.interfaces;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;

import java.util.Collection;

/**
 * Represents scope block
 *  
 */
public interface IScopeBlock extends IObjectInfo {

	/**
	 * gets begin address 
	 * @return begin address 
	 */
	long getBeginAddress();
	
	/**
	 * gets end address 
	 * @return end address 
	 */
	long getEndAddress();
	
	/**
	 * gets Frame Pointer
	 * @return pointer
	 */
	long getFramePointer();
	
	/**
	 * gets symbols of the scope block
	 * @return collection of symbols
	 */
	Collection<? extends ISymbol> getSymbols();
}
