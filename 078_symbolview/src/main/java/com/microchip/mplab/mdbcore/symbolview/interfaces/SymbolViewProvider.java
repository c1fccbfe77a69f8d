/*
 * Declares a Party that finds symbols and turns them into SymbolInfo view objects, then reads,
 * formats and writes their values. Raw Symbol objects come from getAllSymbols, getSymbols,
 * getRawSymbol, getLocalSymbols and getLabels. The resolve methods build SymbolInfo objects from a
 * name, an address and memory type, a hex address string, or a local symbol and instruction
 * pointers. Those objects are the inputs to readValueInformation, getFormattedValue, writeValue
 * and the other value methods, which report failure with SymbolViewException.
 */
package com.microchip.mplab.mdbcore.symbolview.interfaces;

import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;

public interface SymbolViewProvider extends Party {

    public String getLoggedErrorMsg(String p_Msg);

    public CommonObjects.eErrorLogTypes getLoggedErrorStatus(String p_Msg);

    public java.util.Collection<Symbol> getAllSymbols();

    /**
     * Filters by a scope from ISymbol plus a numeric offset.
     */
    public java.util.Collection<Symbol> getSymbols(ISymbol.eSymbolScope scope,
            long offset);

    public Symbol getRawSymbol(String p_Name);

    /**
     * Overload that narrows the name lookup to a named scope.
     */
    public Symbol getRawSymbol(String p_Name, String p_ScopeName);

    /**
     * Local symbols depend on the instruction pointer passed in, and this lookup is declared to
     * throw where the name lookups are not.
     */
    public java.util.Collection<Symbol> getLocalSymbols(long pIP)
            throws SymbolViewException;

    public java.util.Collection<Symbol> getLabels(long pIP);

    /**
     * Constructs a dynamic expression: resolves the symbol using the underlying
     * expression evaluator/parser.
     *
     * @param p_Name Symbol name.
     * @param p_Flags Symbol flags.
     * @param bIncludePath whether to include the path.
     * @return SymbolInfo.
     * @throws SymbolViewException if the symbol cannot be resolved.
     */
    public SymbolInfo resolve(java.lang.String p_Name, long p_Flags,
            boolean bIncludePath) throws SymbolViewException;

    /**
     * Takes the symbol together with two instruction pointer values, pIP and pRxIP.
     */
    public SymbolInfo resolveLocalSymbol(ISymbol p_Symbol, long pIP,
            long pRxIP, boolean bIncludePath) throws SymbolViewException;

    /**
     * Overload of resolve that starts from an address and memory type instead of a name.
     */
    public SymbolInfo resolve(long p_AddressValue,ISymbol.eSymbolMemory p_MemType, boolean bIncludePath) throws SymbolViewException;

    public SymbolInfo resolveHexAddress(java.lang.String p_sAddress) throws SymbolViewException;

    /**
     * Fills value data into the given SymbolInfo and returns a boolean result.
     */
    public boolean readValueInformation(SymbolInfo p_SymbolInfo) throws SymbolViewException;

    public boolean readIntegralMemberValuesOnly(SymbolInfo p_SymbolInfo) throws SymbolViewException;

    public String getEnumeratorFromValue(SymbolInfo p_SymbolInfo, long v, String defEnumName) throws SymbolViewException;

    /**
     * The new value is passed as a string, not as a number.
     */
    public boolean writeValue(SymbolInfo pSymbol, String pValue) throws SymbolViewException;

    /**
     * Formats raw bytes supplied by the caller using the type of the given symbol.
     */
    public String formatUserDataAsSymbolValue(byte[] pUserData, SymbolInfo pSymbolInfo);

    public boolean setDefaultDataSize(SymbolInfo p_SymbolInfo);

    public int getIntrinsicSizeInformation(Symbol pSymbolInfo);

    public String getFormattedValue(SymbolInfo pSymbolInfo, CommonEnumerations.eNumericFormat ef)
            throws SymbolViewException;

    /**
     * Overloads differ only in parameter type, so the compile-time type of the argument selects
     * which one runs.
     */
    public long getDerivedObjectSize(ISymbol p_SymbolInfo);

    public long getDerivedObjectSize(SymbolInfo pSymbolInfo);

    /**
     * Takes the pointer member plus a member offset and returns another SymbolInfo.
     */
    public SymbolInfo resolveNextLinkedPointerMember(SymbolInfo p_LinkedMemberPtr, long memberOffset) throws SymbolViewException;
}
