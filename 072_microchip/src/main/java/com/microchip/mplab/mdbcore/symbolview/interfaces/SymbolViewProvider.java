package com.microchip.mplab.mdbcore.symbolview.interfaces;

import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;

import java.util.Collection;

/**
 * The Symbol Viewer information can be provided out through an instance of this
 * object
 *
 *
 */
public interface SymbolViewProvider extends Party
{
    /**
     * Returns the last logged error for the target symbol
     * @param symbol  To discover the status for
     * @return        The message regarding the symbol if any
     */
    public String getLoggedErrorMsg(String symbol);

    /**
     * Returns the last logged error for the target symbol
     * @param symbol  To discover the status for
     * @return        The message category regarding the symbol if any
     */
    public CommonObjects.eErrorLogTypes getLoggedErrorStatus(String symbol);
    /**
     * @return a collection of all symbols
     */
    public Collection<Symbol> getAllSymbols();
    /**
     * returns a collection of the symbols found at a specified address
     * @param Searchtype the scope of the symbols to search for
     * @param address target address to scan for symbols
     * @return a collection of symbols located at the address
     */
    public Collection<Symbol> getSymbols(ISymbol.eSymbolScope Searchtype, long address);

    /**
     * Return the symbol 'as-is' from the project without any additional information attached to it <b>This does not work with functions</b>
     * @param SymbolName target name to resolve to a presence in the search
     * @return the base symbol
     */
    public Symbol getRawSymbol(String SymbolName);

    /**
     * Return the symbol 'as-is' from the project without any additional information attached to it
     * <b>This does not work with functions</b>
     * @param SymbolName target name to resolve to a presence in the search
     * @param filename file name search space
     * @return the base symbol
     */
    public Symbol getRawSymbol(String SymbolName, String filename);

    /**
     * Wrap request with and try - catch block with error checking
     *
     * @param AddressAcquired address to look up local symbols for
     * @return Returns a collection of the local symbols that are avaliable to
     * the address
     * @exception SymbolViewException failures to load results in an exception
     */
    public Collection<Symbol> getLocalSymbols(long AddressAcquired) throws SymbolViewException;

    /**
     * Wrap request with and try - catch block with error checking
     *
     * @param AddressAcquired address to look up local symbols for
     * @param inc_nested determines if nested symbols should be included or not
     * @return the local symbols provided by this address
     * @exception SymbolViewException failures to load results in an exception
     */
    public Collection<Symbol> getLocalSymbols(long AddressAcquired, boolean inc_nested) throws SymbolViewException;

    /**
     *
     * @param address - address to collect labels from
     * @return the labels tied to this item
     */
    public Collection<Symbol> getLabels(long address);

    /**
     * If it fails an exception is thrown
     *
     * @param SymbolName name of the symbol to locate in the memory space
     * @param address address that additional information is required for
     * displaying external symbols
     * @param imex type of data to declare the symbols to be acquired
     * @return SymbolInfo the initialized structure with the information.
     * @throws SymbolViewException
     */
    public SymbolInfo resolve(String SymbolName, long address, int imex) throws SymbolViewException;

    /**
     *
     * @param SymbolName SymbolName name of the symbol to locate in the memory space
     * @param AddressAcquired address that additional information is required for displaying external symbols
     * @param local_symbol_range This will fail is a local symbol is requested and this is false
     * @return The resolved symbol information or failure if no such symbol discovered
     * @throws SymbolViewException
     */
    public SymbolInfo resolve(String SymbolName, long AddressAcquired, boolean local_symbol_range) throws SymbolViewException;

    /**
     *
     * @param symbol       Symbol to resolve in local scope
     * @param ValueType Details on where to look
     * @param Address      Address details
     * @param ValueLocation Details on where to look for the value location
     * @return The resolved type for the symbol
     * @throws SymbolViewException
     */
    public SymbolInfo resolveLocalSymbol(ISymbol symbol, long ValueType, long Address, boolean ValueLocation) throws SymbolViewException;
    
    /**
     *
     * @param ExeSimAddressValue Value info
     * @param MemType   memory type data
     * @param AsContentofPtr Content details
     * @return The resolved type for the address
     * @throws SymbolViewException
     */
    public SymbolInfo resolve(long ExeSimAddressValue, ISymbol.eSymbolMemory MemType,boolean AsContentofPtr) throws SymbolViewException;

    /**
     * Resolves the symbol at the given hex address
     *
     * @param address address request object
     * @return resolved address struct sym
     * @throws SymbolViewException
     */
    public SymbolInfo resolveHexAddress(String address) throws SymbolViewException;

    /**
     * You need to call the resolver & return cached object that was created
     * there, in order to update the data at the address.
     *
     * @param symbol - symbol to resolve
     * @return value was read successufully
     * @throws SymbolViewException
     */
    public boolean readValueInformation(SymbolInfo symbol) throws SymbolViewException;
    /**
     * Like readValueInformation() but reads only the integral members of the symbol.
     */
    public boolean readIntegralMemberValuesOnly(SymbolInfo symbol) throws SymbolViewException;

    /**
     * Finds the enumerator name that matches the given value in the context named by path; the
     * inverse of getValueFromEnumerator().
     */
    public String getEnumeratorFromValue(SymbolInfo symbol,long value,String path) throws SymbolViewException;
    /**
     * given an enumerator in the 'path' context location, referring to an
     * enumerator symbol that is an enumerator data member, or an abstract
     * enumeration type, it returns the value tied to the enumerator
     *
     * @param enumSymbol data type symbol, or enumerator data member symbol
     * @param enumeratorPath enumerator to disover the value from
     * @return the value tied to the enumerator path
     * @throws SymbolViewException
     */
    public long getValueFromEnumerator(SymbolInfo enumSymbol,String enumeratorPath) throws SymbolViewException;

    /**
     * writes the given value to the symbol
     * @param symbol          The symbol to be written
     * @param value        Information relating to what is tobe written to the symbol
     * @return bool        Success, failure
     * @throws SymbolViewException
     */
    public boolean writeValue(SymbolInfo symbol,String value) throws SymbolViewException;

    /**
     * Format the user data as a value of the symbol
     * @param data        Data to be formatted
     * @param symbol      The symbol associated with the data for formatting info
     * @return String     the value in the format specified for the sym
     */
    public String formatUserDataAsSymbolValue(byte[] data, SymbolInfo symbol);

    /**
     * Format the user data as a value of the symbol
     * @param data        Data to be formatted
     * @param symbol      The symbol associated with the data for formatting info
     * @param format      The format to use
     * @return String     the value in the format specified for the sym
     */
    public String formatUserDataAsSymbolValue(byte[] data, SymbolInfo symbol, CommonEnumerations.eNumericFormat format);

    /**
     * Passed the supplied symbol determine the length that this would be used and should be displayed
     *
     * @param symbol  The symbol for which we want size information
     * @return bool   Success of the operation.
     */
    public boolean setDefaultDataSize(SymbolInfo symbol);

    /**
     * Get the size information for a symbol.
     * @param symbol   Symbol for which to find the size information
     * @return int     Size information associated with the argument.
     */
    public int getIntrinsicSizeInformation(Symbol symbol);

    /**
     * reformat the value of the symbol with the given format.
     *
     * @param symbol symbl to format.
     * @param format_info proposed format information to inject into the symbol
     * @return resultant symbol string value
     * @throws SymbolViewException
     */
    public String getFormattedValue(SymbolInfo symbol, CommonEnumerations.eNumericFormat format_info) throws SymbolViewException;


    /**
     * Return the size that an array actually is
     * @param symbol  Source symbol
     * @return the size of the object in mem buffer
     */
    public long getDerivedObjectSize(ISymbol symbol);

    /**
     * Return the size that an array actually is
     * @param symbol  requested symbol to look into
     * @return the size of the object in mem buffer
     */
    public long getDerivedObjectSize(SymbolInfo symbol);

    /**
     * Resolves the next member of a linked pointer list
     * @param member   current member
     * @param Address  address of the next member
     * @return the resolved next member
     * @throws SymbolViewException
     */
    public SymbolInfo resolveNextLinkedPointerMember(SymbolInfo member, long Address) throws SymbolViewException;
}
