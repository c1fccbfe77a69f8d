package com.microchip.mplab.mdbcore.objectfileparsing.interfaces;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import java.util.List;

/**
 * A symbol of a UBROF8 debug file; structures list their members as children.
 */
public interface UBROF8SymbolEntry {

    String getName();

    long getAddress();

    long getSymbolClass();

    long getFundamentalType();

    int getByteLength();

    ISymbol.eSymbolMemory getMemory();

    long getBitmask();

    ISymbol.ArrayInfo getArrayInfo();

    boolean isDebuggable();

    List<? extends UBROF8SymbolEntry> getChildren();
}
