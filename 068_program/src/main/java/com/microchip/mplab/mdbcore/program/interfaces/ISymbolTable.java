/*
 * Resolves symbols for a debug session by name with a program counter and register memory, by
 * address and memory kind, or by address range. It also answers struct, array and type queries.
 * Default methods let an implementation skip the call-frame update, linked-name mapping and
 * exhaustive-search bookkeeping.
 */
package com.microchip.mplab.mdbcore.program.interfaces;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.DebuggerUnifiedRegisterMemory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;

import java.util.Collection;

public interface ISymbolTable {
    boolean symbolExists(String symbolName, long pc, DebuggerUnifiedRegisterMemory mem);
    ISymbol SymbolFromName(String symbolName, long pc, DebuggerUnifiedRegisterMemory mem) throws MDBCommonDebugException;
    /**
     * Implementations that do not override this throw on every call.
     */
    default void updateCallFrameCFA(long pc, DebuggerUnifiedRegisterMemory mem, long cfa) {
        throw new UnsupportedOperationException();
    }
    /**
     * The memory kind picks which address space the address is looked up in.
     */
    ISymbol SymbolFromAddress(long address, ISymbol.eSymbolMemory type) throws MDBCommonDebugException;
    /* return all the pgm or dmem symbols in this range, depending on address type */
    Collection<ISymbol> getSymbols(long begin, long end);

    String getLocalizedAnonymousFieldNamePrefix();
    ISymbol.StructInfo getStructInfoByName(final String structName);

    Collection<ISymbol> getStructMembers(final ISymbol.StructInfo structInfo)  throws MDBCommonDebugException;
    Collection<ISymbol> getTypeInfo(final String name, final long pc)  throws MDBCommonDebugException;
    ISymbol.ArrayInfo ArrayInfo(final String symbolName, final long pc);
    ISymbol FindFirstOccurenceOfSymbol(final String name);
    
    /**
     * Locates the symbol which identifies the program entry point.
     * 
     * @return the symbol found to identify the procedure entry pc
     */
    ISymbol getSymbolForMainFunction();

    void updateCurrentDebugSessionProgramCounter(long pc);

    /**
     * With these defaults no name has a linked form, so the lookup returns the given name
     * unchanged. A search is also never reported as exhausted and recording one does nothing, so
     * every lookup searches again.
     */
    default boolean hasMipsLinkedName(String name) {return false;}
    default String getMipsLinkedName(String symbolName) {return symbolName;}
    default boolean hasSymbolBeenSearchedExhaustively(long pc, String symbolName) { return false; }
    default void updateExhaustiveSymbolSearchMap(long pc, String symbolName) {}
}
