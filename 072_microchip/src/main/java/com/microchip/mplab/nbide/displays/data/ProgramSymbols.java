package com.microchip.mplab.nbide.displays.data;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Provides access to the program symbol table, keyed by address.
 */
public class ProgramSymbols {
	Assembly m_Session;
	ITranslator m_Translator;
	
    /**
     * The session and labels flag must be set before initSymbols, which reads them.
     */
    public ProgramSymbols(Assembly session, boolean bVerboseLabels) {
		//Empty all maps for this new Assembly 
		m_Session = session;
		m_bVerboseLabels = bVerboseLabels;
		initSymbols();
	}
    
	/**
	 * Keyed by address, so a later symbol at the same address replaces the earlier one.
	 */
	public SortedMap<Long,ISymbol> m_mapSymbols = new TreeMap<Long,ISymbol>();

	private boolean m_bPIC32;				// Convenience variable - True for PIC32 devices	
	private boolean m_b16bit;           	// Convenience variable - true for PIC24 and dsPIC devices	
	protected boolean m_bVerboseLabels;		// Show all Labels
	boolean bAllowSymbols = true;			// control use of symbols in code listing	
	  
	int m_nLabelCount;					    // count of labels created	
	int m_nFuncCount;						// count of functions created
	int m_nSymbolCount;						// count of symbols created

	private boolean DEBUG_SYMBOLS = false;		    // Turn on debugging printout
	
	private final boolean USE_TRACE_MAP_SYMBOLS = false;

	/**
	 * remove all allocations.
	 * @return true 
	 */
	public boolean deInit() {
		clearSymbols();
		return true;
	}
	
	private boolean initTranslator() {
		boolean bRet = false;
		// Device flags are reset each time, so a session with no device counts as neither PIC32
		// nor 16-bit.
		m_b16bit = m_bPIC32 = false;
		
		if (m_Translator instanceof ITranslator) 	{
			m_Translator = null;
		}
		if (m_Session instanceof Assembly) {
			xPIC pic =  m_Session.GetDevice(); 
			if (pic instanceof xPIC)	{
				FamilyDefinitions.Family family = pic.getFamily(); 
				if (family.is32Bit()) {
					m_bPIC32 = true; 
				} else if (family.is16Bit()) {
					m_b16bit = true; 
				}
			}
			m_Translator = m_Session.getLookup().lookup(ITranslator.class);
		} 

		if (m_Translator instanceof ITranslator)	{ 
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * parse symbols
	 * @return true 
	 */
	public boolean initSymbols() {
		String cellText = "";
		long lAddress = 0;
		int count = 0;

		if ( ! m_mapSymbols.isEmpty() ) {
			clearSymbols();
		}
		
		initTranslator();
		
		if (m_Translator instanceof ITranslator) {
			try {
				Collection<ISymbol> Symbols = null;
				
				if (DEBUG_SYMBOLS) {
					String dbgStr = String.format("ProgramSymbols Count ADDR Memory Type Class Func Name");
					System.out.println(dbgStr);
				}
				int nScope = ISymbol.eSymbolScope.SYMBOLS_ALL.value();
				
				// On 16-bit devices only global symbols are asked for, with program labels added
				// in verbose mode, and data symbols are turned off for the listing. bAllowSymbols
				// is never set back to true, so it stays off for this object.
				if (m_b16bit)	{	
					nScope = ISymbol.eSymbolScope.SYMBOLS_GLOBAL.value();
					bAllowSymbols = false;						/*  control use of symbols in code listing */
					if (m_bVerboseLabels) {
						nScope |= ISymbol.eSymbolScope.SYMBOLS_PROGRAM_EXEC.value();
					}
				}
				
				// The second argument is passed as 0. A TranslatorException is swallowed, leaving
				// whatever was added before it.
				Symbols = m_Translator.getSymbols(nScope, 0);
				for (ISymbol s : Symbols) 	{
					count++;	

					long sType = s.Type(); 
					long sClass = s.Class();	
					ISymbol.eSymbolMemory sMemory = s.Memory();
					cellText = s.Name();
					lAddress = s.Address();
					
					if (DEBUG_SYMBOLS) {
						String strMemory = sMemory.toString();
						if ( ! strMemory.isEmpty() ) {
							strMemory = strMemory.substring(0, Math.min(8, strMemory.length()) );
						}
						String strFunction = "";
						if  ( SymbolType.IsFcn ( (int) sType )   )  strFunction = "Function";
						
						String dbgStr = String.format(" %4d %8X %8s %4d %4d %8s %s ", count, lAddress, strMemory, sType, sClass, strFunction, cellText);
						System.out.println(dbgStr);
					}

					// if symbol has no text then skip it
					if (cellText.isEmpty())  {
						if (DEBUG_SYMBOLS) {
							String emptyStr = String.format(" - Empty Symbol %8X %s", lAddress, cellText);
							System.out.println(emptyStr);
						}
						continue;
					}
					
					// Registers are always skipped. Null, argument and automatic classes, and void
					// types on 16-bit devices when not verbose, fall through and are not added to
					// the map.
					if	 (sClass == SymbolType.eSymbolClasses.SC_REG.value() )  {			// Register Name 
						continue;
					} else if ( sClass == SymbolType.eSymbolClasses.SC_NULL.value()  ) {
					} else if ( sClass ==  SymbolType.eSymbolClasses.SC_ARG.value() ) {		// Argument Declaration
					} else if ( sClass  ==  SymbolType.eSymbolClasses.SC_AUTO.value() ) {		// Automatic variable
					} else if	 ( (m_b16bit) && ((! m_bVerboseLabels)) && (sType == SymbolType.eFundamentalType.ST_NULL.value()) ) {		// Void
					} else {
						// Program and EEPROM memory count as code space, as does file-register
						// memory on PIC32.
						if ( (sMemory == ISymbol.eSymbolMemory.PROGRAM )  ||  (sMemory == ISymbol.eSymbolMemory.EEPROM) || (m_bPIC32 == true && sMemory == ISymbol.eSymbolMemory.FILE_REGISTER)  ) {		//Program Memory
							if	 ((sType == SymbolType.eFundamentalType.ST_LABEL.value() )  ||  (sClass == SymbolType.eSymbolClasses.SC_LABEL.value() ) ||  (sClass == SymbolType.eSymbolClasses.SC_ULABEL.value() ) ) {	// labels
								m_nLabelCount += 1;
								
								} else {
								if	( SymbolType.IsFcn ( (int) sType ) )  {
									m_nFuncCount++;
								} else if (m_bPIC32 == true && sMemory == ISymbol.eSymbolMemory.PROGRAM && sClass == SymbolType.eSymbolClasses.SC_STAT.value()) {
									// Static PIC32 program symbols starting with "__" are left
									// out.
									if  ( cellText.startsWith("__") )  {
										continue;
									}
									m_nLabelCount++;
								} else {
									// Plain program symbols are only kept in verbose mode or on
									// PIC32 with symbols allowed.
									if  (m_bVerboseLabels == false && ((m_bPIC32 == false) || (bAllowSymbols == false))) {
										continue;

									}
									m_nSymbolCount++;
								}
							}
						} else {	// Other Memory: kept only for PIC32 when symbols are allowed
							// Symbols in other memory are kept only on PIC32 while bAllowSymbols
							// is true.
							if  ((m_bPIC32 == false) || (bAllowSymbols == false)) {
								continue;
							}
							m_nSymbolCount++;
						}

						// Add the symbol to the symbol list
						ISymbol sym = s;
						m_mapSymbols.put(lAddress, sym);
					}
				} 
			}  catch (TranslatorException ex) { 
			}	
		}   // Translator instance

	// Always returns true, even when no translator is found or the symbol read fails.
	return true;
	
	}

	/**
	 * Clear the symbol map.
	 */
	void clearSymbols() {
		// The loop only reads entries; the clear below does the actual removal.
		Iterator it = m_mapSymbols.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			ISymbol sym = (ISymbol) pairs.getValue();
		}
		m_mapSymbols.clear();
	}
	
	/**
	 * Find the Symbol associated with the specified address.
	 * @param lAddress - the program address of the instruction
	 * @return The symbol associated with the passed address, or null
	 */
	public ISymbol findAddress(Long lAddress) {
		ISymbol sym = null;	

		// Exact match only; an address inside a function but not at its start gives null.
		sym = m_mapSymbols.get(lAddress);

		return sym;
	}
		
		
	public void dumpSymbols() {
		int count = 1;
		Iterator it = m_mapSymbols.entrySet().iterator();
		while (it.hasNext()) {
		   Map.Entry pairs = (Map.Entry) it.next();

		   ISymbol sym = (ISymbol) pairs.getValue();
		}	
	}

}
