/*
 * Builds an address-sorted table of program symbols for the session's device. It asks the
 * session's ITranslator for symbols and filters them by class, memory type and device family. The
 * constructor stores the session and verbosity flag, then calls initSymbols. initSymbols runs
 * initTranslator to set the 32-bit or 16-bit flags and fetch the translator, then fills
 * m_mapSymbols while counting labels, functions and other symbols. findAddress looks up a symbol
 * by exact address, and deInit empties the table.
 */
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

public class ProgramSymbols {
    Assembly m_Session;
    ITranslator m_Translator;
    /**
     * Java runs the field initializers, including m_mapSymbols and m_bVerboseLabels = false,
     * before this body. So the map already exists here, and the flag set here is the one
     * initSymbols reads.
     */
    public ProgramSymbols(Assembly session, boolean bVerboseLabels) {
        m_Session = session;
        m_bVerboseLabels = bVerboseLabels;
        initSymbols();
    }

    /**
     * Keyed by symbol address; a later symbol at an address already present replaces the earlier
     * one.
     */
    public SortedMap<Long, ISymbol> m_mapSymbols = new TreeMap<Long, ISymbol>();

    private boolean m_bPIC32 = false;
    private boolean m_b16bit = false;
    protected boolean m_bVerboseLabels = false;
    /**
     * Cleared for 16-bit devices in initSymbols and not set back to true anywhere in this class.
     */
    boolean bAllowSymbols = true;
    int m_nLabelCount = 0;
    int m_nFuncCount = 0;
    int m_nSymbolCount = 0;

   private boolean DEBUG_SYMBOLS = false;
   private final boolean USE_TRACE_MAP_SYMBOLS = false;

	public boolean deInit() {
        clearSymbols();
        return true;
    }

    private boolean initTranslator() {
       boolean bRet = false;

       // The flags are reset first, so a device that is neither 32-bit nor 16-bit leaves both
       // false.
       m_b16bit = false;
       m_bPIC32 = false;
       if (m_Translator instanceof ITranslator) {
          m_Translator = null;
       }
       if (m_Session instanceof Assembly)  {
          xPIC pic = m_Session.GetDevice();
          if (pic instanceof xPIC) {
             FamilyDefinitions.Family family=pic.getFamily();
             if (family.is32Bit()) {
                m_bPIC32 = true;
             } else if(family.is16Bit()) {
                m_b16bit = true;
             }
          }
          // The translator is looked up even when no device is found; with no session it stays
          // null and the method returns false.
          m_Translator = m_Session.getLookup().lookup(ITranslator.class);
       }
       if (m_Translator instanceof ITranslator)   {
          bRet = true;
       }
       return bRet;
    }

    public boolean initSymbols() {   // build the address-to-symbol map from the translator's symbols
        String cellText = "";
        long lAddress = 0;

        int count = 0;

        // Reloading starts from an empty map, so addresses from an earlier load are not kept.
        if( ! m_mapSymbols.isEmpty()) {
          clearSymbols();
        }
        
        initTranslator();
        if (m_Translator instanceof ITranslator)  {
           // A TranslatorException ends the scan quietly and leaves the symbols stored so far in
           // the map; initSymbols returns true in every case, so its result does not show this.
           try {
              Collection <ISymbol>Symbols = null;
              if (DEBUG_SYMBOLS) {
                 String dbgStr;
                 dbgStr = String.format("ProgramSymbols Count ADDR Memory Type Class Func Name");
                 System.out.println(dbgStr);
              }
              // All scopes by default. 16-bit devices narrow this to global symbols, add program
              // execution symbols only with verbose labels, and turn off generic symbols.
              int nScope = ISymbol.eSymbolScope.SYMBOLS_ALL.value();
              if (m_b16bit) {
                 nScope = ISymbol.eSymbolScope.SYMBOLS_GLOBAL.value();
                 bAllowSymbols = false;
                 if (m_bVerboseLabels) {
                    nScope |= ISymbol.eSymbolScope.SYMBOLS_PROGRAM_EXEC.value();
                 }
              }
              Symbols = m_Translator.getSymbols(nScope, 0L);

              for (ISymbol s : Symbols) {
                 count++;
                 long sType = s.Type();
                 long sClass = s.Class();
                 ISymbol.eSymbolMemory sMemory = s.Memory();
                 cellText = s.Name();
                 lAddress = s.Address();
                 if (DEBUG_SYMBOLS) {
                    String strMemory = sMemory.toString();
                    if (! strMemory.isEmpty()) {
                       // The memory name is cut to at most eight characters to fit its debug
                       // column.
                       strMemory = strMemory.substring(0, Math.min(8, strMemory.length()));
                    }
                    String strFunction = "";
                    if (SymbolType.IsFcn((int)sType)) {
                       strFunction = "Function";
                    }
                    String dbgStr = String.format(" %4d %8X %8s %4d %4d %8s %s ",
                                                  count, lAddress, strMemory, sType, sClass, strFunction, cellText);
                    System.out.println(dbgStr);
                 }
                 // Nameless symbols would give blank display entries, so they are dropped.
                 if (cellText.isEmpty()) {
                   if (DEBUG_SYMBOLS) {
                      String emptyStr = String.format(" - Empty Symbol %8X %s",
                                            lAddress, cellText);
                      System.out.println(emptyStr);
                   }
                   continue;
                 }
                 // Register, null, argument and automatic class symbols are dropped in every
                 // device family and mode.
                 if (   sClass == SymbolType.eSymbolClasses.SC_REG.value()
                     || sClass == SymbolType.eSymbolClasses.SC_NULL.value()
                     || sClass == SymbolType.eSymbolClasses.SC_ARG.value()
                     || sClass == SymbolType.eSymbolClasses.SC_AUTO.value()
                    )
                 {
                   continue;
                 }
                // special case for 16bit - exclude untyped symbols outside program memory
                 if   (   m_b16bit 
                       && ( ! m_bVerboseLabels) 
                       && sMemory != ISymbol.eSymbolMemory.PROGRAM 
                       && sType == SymbolType.eFundamentalType.ST_NULL.value()) {
                     continue;
                 }

                 // Program and EEPROM memory, plus file-register memory on 32-bit devices, go
                 // through the label, function and symbol classification below. Symbols in any
                 // other memory are kept only on 32-bit devices with symbols allowed.
                 if (sMemory == ISymbol.eSymbolMemory.PROGRAM ||
                     sMemory == ISymbol.eSymbolMemory.EEPROM  ||
                     (m_bPIC32 && sMemory == ISymbol.eSymbolMemory.FILE_REGISTER) )
                 {
                     if (sType == SymbolType.eFundamentalType.ST_LABEL.value() ||
                         sClass == SymbolType.eSymbolClasses.SC_LABEL.value() ||
                         sClass == SymbolType.eSymbolClasses.SC_ULABEL.value())
                     {
                        m_nLabelCount++;
                     }
                     else if (SymbolType.IsFcn((int)sType)) {
                        m_nFuncCount++;
                     }
                     // do not add these PIC32 labels to Symbols list
                     else if ( m_bPIC32 && sMemory == ISymbol.eSymbolMemory.PROGRAM &&
                               sClass == SymbolType.eSymbolClasses.SC_STAT.value()   ) {
                         if (cellText.startsWith("__")) {
                               continue;
                         }
                         m_nLabelCount++;
                     }
                     else if (   m_b16bit
                              && sMemory == ISymbol.eSymbolMemory.PROGRAM 
                              && sType == SymbolType.eFundamentalType.ST_NULL.value()) {
                         if (cellText.startsWith("__")) {
                         } else {
                             m_nLabelCount++;
                         }
                     } else if (m_bVerboseLabels || (m_bPIC32 && bAllowSymbols)) {
                         m_nSymbolCount++;
                     } else {
                         continue; // do not add these to Symbols list
                     }
                 } else if  (m_bPIC32 && bAllowSymbols) {
                     m_nSymbolCount++;
                 } else {
                     continue;
                 }
                 ISymbol sym = s;
                 // Every symbol that reaches this point is stored under its address.
                 m_mapSymbols.put(lAddress, sym);
               }
            } catch (TranslatorException ex) {
            }
        }

        return true;
    }

    /**
     * Removes all entries from the map; the label, function and symbol counts are left unchanged.
     */
    void clearSymbols() {
        Iterator it = m_mapSymbols.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry pairs = (Map.Entry)it.next();
          ISymbol sym = (ISymbol)pairs.getValue();
        }
      m_mapSymbols.clear();
    }

    /**
     * Exact-key lookup with no nearest-symbol search, so an address between two stored keys gives
     * null.
     */
    public ISymbol findAddress( Long lAddress) {
        ISymbol sym = null;
        sym = m_mapSymbols.get(lAddress);
        return sym;
    }

    public void dumpSymbols() {
        int count = 1;
        Iterator it = m_mapSymbols.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry pairs = (Map.Entry)it.next();
          ISymbol sym = (ISymbol)pairs.getValue();
       }
    }
 }
