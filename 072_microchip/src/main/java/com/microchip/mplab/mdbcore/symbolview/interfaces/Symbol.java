/*
 * Declares accessors that extend ISymbol with a symbol's byte length, pointer address-class
 * details, compiler-propagated constant, address, type, name, class, memory area and bit mask.
 */
package com.microchip.mplab.mdbcore.symbolview.interfaces;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;

/**
 * The base Symbol Interface - provides access to all information about the symbol
 */
public interface Symbol  extends ISymbol
{
    public int ByteLength();
    public int PointerAddressClassTargetSize();
    public long PointerAddressClass();
    public long PointerAddressClassBaseOffset();

    /**
     * Only this check is deprecated; the getter below it is not.
     */
    @Deprecated
    public boolean hasCompilerPropegatedConstValue();
    public long getCompilerPropegatedConstValue();

    public long Address();
    public long Type();
    public String Name();
    public long Class();
    public ISymbol.eSymbolMemory Memory();
    public long BitMask();
    public String toString();
}
