package com.microchip.mplab.mdbcore.program.interfaces;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryModel;

import java.util.Collection;

/**
 * Defines ISymbolTable interface that must be implemented by each of MPLAB type symbol tables.
 * 
 */
public interface ISymbolTable {

   /**
    * Checks for existence of symbol object using provided info.
    * 
    * @param str Name of a symbol
    * @param frameAddr Frame address used for 'local' resolution modifier
    * @param memory Type of memory to be looked into
    * @return true if symbol is found, 'false' otherwise.
    */
   public boolean symbolExists(String str, long frameAddr, MemoryModel memory);

    /** Returns symbol from symbol's name and frame address (for local symbol's) 
    * 
    * @param str Name of symbol
    * @param frameAddress Context's frame address
    * @param memory Memory type scoped for Symbol
    * @return Symbol object from SymbolTable
    */
    public ISymbol SymbolFromName(String str, long frameAddress, MemoryModel memory) throws MDBCommonDebugException;

    /** Returns symbol from provided address
    * 
    * @param address Address of symbol
    * @param memory Memory type scoped for Symbol
    * @return Symbol object from SymbolTable
    */
    public ISymbol SymbolFromAddress(long address, ISymbol.eSymbolMemory memory) throws MDBCommonDebugException;

    
    /** Collects symbols from symbol table that are included into provided range
     * 
     * @param rangeStart Starting address for the range (inclusive)
     * @param rangeEnd Ending address for the range (inclusive)
     * @return Collection of needed symbols from symbol table
     */
    public Collection<ISymbol> getSymbols(long rangeStart, long rangeEnd);
    
    /**
     * Name prefix used to generate names of structure members that are having no names.
     * 
     * @return Localized Struct Member's name prefix for anonymous struct members 
     */
    public String getLocalizedAnonymousFieldNamePrefix();
    
    /** Internally, struct types are represented by a dedicated, specific name mangling rules.
     * This function converts readable, dot-formatted name of struct type, into object.
     * 
     * @param name String representation of C++-like name of struct type
     * @return Struct type object associated with struct name
     */
    public ISymbol.StructInfo getStructInfoByName(String name);
    
	/** This returns a collection of ISymbol objects that are members of the struct type.
	     * 
	     * @param structInfo Struct info of underlying struct for which members are requested.
	     * @return Collection of struct members associated with provided struct info data.
	     */
	public Collection<ISymbol> getStructMembers(ISymbol.StructInfo structInfo) throws MDBCommonDebugException;
	
	 /** Obtains Type info using symbol's name and frame address (for local symbols).
     *  
     * @param name Name of type be searched.
     * @param frameAddress Frame address required to consider 'local' types
     * @return Type info collection. 
     * 
     */
	public Collection<ISymbol> getTypeInfo(String name, long frameAddress) throws MDBCommonDebugException;
	
	/**
	 * This returns Array info from provided name and frameAddress (in case of local array).
	 * 
	 * @param str Array's name
	 * @param frameAddress Frame address for local arrays
	 * @return Array info from symbol table
	 */
	public ISymbol.ArrayInfo ArrayInfo(String str, long frameAddress);
	
	/** In case if there are symbols with same names but different types, this function can be used to check
	 * what the types there are, on symbol names.
     * 
     * @param name Symbol's name.
     * @return First occurrence of symbol by name, even though is not ideal.
     */
	public ISymbol FindFirstOccurenceOfSymbol(String name);
}
