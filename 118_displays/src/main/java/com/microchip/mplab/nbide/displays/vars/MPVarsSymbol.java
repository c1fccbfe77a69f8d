package com.microchip.mplab.nbide.displays.vars;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.nbide.displays.models.TableModelKind;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The data-memory symbols of the loaded program (from the session's translator), for naming
 * addresses in the file register view.
 */
public class MPVarsSymbol extends MPVars {

    /**
     * Holds the first symbol seen at each address; later symbols at the same address never replace
     * it.
     */
    private final SortedMap<Long, MPVar> m_mapAddress = new TreeMap<>();
    TableModelKind m_TableKind;

    @Override
    public void ClearAll() {
        super.ClearAll();
        m_mapAddress.clear();
    }

    /**
     * Loads the file-register symbols of the given scope. Returns false when there is no session
     * or translator.
     */
    public boolean InitializeVarsSymbol(Assembly session, ISymbol.eSymbolScope scope, TableModelKind tableKind) {
        m_TableKind = tableKind;
        // Cleared before any check, so every false return leaves both maps empty.
        ClearAll();
        if (session == null) {
            return false;
        }
        ITranslator translator = session.getLookup().lookup(ITranslator.class);
        if (translator == null) {
            return false;
        }
        Collection<ISymbol> symbols;
        try {
            symbols = translator.getSymbols(scope.value(), 0L);
        } catch (TranslatorException e) {
            return false;
        }
        if (symbols == null) {
            return false;
        }
        for (ISymbol s : symbols) {
            String name = s.Name();
            if (name == null || name.isEmpty() || s.Memory() != ISymbol.eSymbolMemory.FILE_REGISTER) {
                continue;
            }
            long sClass = s.Class();
            // no fixed address for register, argument, automatic and null-class symbols
            if (sClass == SymbolType.eSymbolClasses.SC_REG.value()
                    || sClass == SymbolType.eSymbolClasses.SC_NULL.value()
                    || sClass == SymbolType.eSymbolClasses.SC_ARG.value()
                    || sClass == SymbolType.eSymbolClasses.SC_AUTO.value()) {
                continue;
            }
            MPVar var = new MPVar();
            var.m_strVarName = name;
            var.m_ulAddress = s.Address();
            // Never below 1, so a symbol reporting a zero or negative length still covers its own
            // address.
            var.m_nByteLength = Math.max(1, s.ByteLength());
            // A name seen twice keeps the last symbol here, while m_mapAddress keeps the first one
            // for each address.
            m_mapVars.put(name, var);
            if (!m_mapAddress.containsKey(var.m_ulAddress)) {
                m_mapAddress.put(var.m_ulAddress, var);
            }
        }
        return true;
    }

    /**
     * The symbol placed at lAddress - lOffset, or null.
     */
    public MPVar FindAddress(long lAddress, long lOffset) {
        // Only an exact start address matches, so an address inside a multi-byte symbol gives
        // null. For example, lAddress 0x22 with lOffset 2 looks up 0x20.
        return m_mapAddress.get(lAddress - lOffset);
    }
}
