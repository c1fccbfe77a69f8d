package com.microchip.mplab.mdbcore.program.interfaces;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;

import java.util.Collection;

public interface IScopeBlock extends IObjectInfo {
    /**
     * The L suffix keeps this at 4294967295, the largest unsigned 32-bit address; as an int
     * literal it would be -1.
     */
    public static final long MAX_END_ADDRESS = 0xffffffffL;
    
    
    /**
     * 
     * @return the begin linear code address of this scope block
     */
    long getBeginAddress();
    
    /**
     * 
     * @return the end linear code address of this scope block
     */
    long getEndAddress();
    
    
    /**
     * Tells what is the frame pointer of this scope.
     * 
     * @return the address of the frame pointer of this scope block
     */
    long getFramePointer();
    
    Collection<? extends ISymbol> getSymbols();
}
