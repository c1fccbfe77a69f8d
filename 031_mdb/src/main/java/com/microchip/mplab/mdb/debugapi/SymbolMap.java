package com.microchip.mplab.mdb.debugapi;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;

/**
 * Symbol access of the command-line debugger: the address and the value of a variable, resolved
 * in the scope of a program counter through the assembly's symbol view.
 */
public class SymbolMap {

    private final Assembly assembly;
    /**
     * Looked up on first use and kept; a null result is looked up again next time.
     */
    private SymbolViewProvider symbolView = null;

    public SymbolMap(Assembly assembly) {
        this.assembly = assembly;
    }

    private SymbolViewProvider getSymbolView() {
        // Without an assembly there is no symbol view, and every lookup reports the symbol as not
        // found.
        if (symbolView == null && assembly != null) {
            symbolView = assembly.getLookup().lookup(SymbolViewProvider.class);
        }
        return symbolView;
    }

    private SymbolInfo resolve(String symbolName, long pc) throws SymbolViewException {
        SymbolViewProvider svp = getSymbolView();
        if (svp == null) {
            return null;
        }
        return svp.resolve(symbolName, pc, false);
    }

    /**
     * The address of the symbol as "0x..." text, or a message saying why there is none.
     */
    public String getAddress(String symbolName, long pc) {
        try {
            SymbolInfo sym = resolve(symbolName, pc);
            if (sym == null) {
                return "Symbol " + symbolName + " not found";
            }
            // Upper-case hex without padding, e.g. address 496 gives "0x1F0".
            return String.format("0x%X", sym.Address());
        } catch (SymbolViewException e) {
            return "Symbol " + symbolName + " not found: " + e.getMessage();
        }
    }

    /**
     * The value of the symbol read from the target.
     *
     * @param format "x" hexadecimal, "d" decimal (others: the symbol's own format)
     * @param dataSize the size in bytes to read (1, 2 or 4), 0 for the symbol's own size
     */
    public String evaluate(String symbolName, String format, int dataSize, long pc) {
        // svp can only be null when resolve returns null, so past that check it is set.
        SymbolViewProvider svp = getSymbolView();
        try {
            SymbolInfo sym = resolve(symbolName, pc);
            if (sym == null) {
                return "Symbol " + symbolName + " not found";
            }
            // Zero or negative keeps the symbol's own size.
            if (dataSize > 0) {
                sym.setUserDefinedSize(dataSize);
            }
            // The value is read before it is formatted.
            svp.readValueInformation(sym);
            CommonEnumerations.eNumericFormat fmt;
            // format must not be null; any text other than x or d gives the default format.
            if (format.equalsIgnoreCase("x")) {
                fmt = CommonEnumerations.eNumericFormat.eFmtHex;
            } else if (format.equalsIgnoreCase("d")) {
                fmt = CommonEnumerations.eNumericFormat.eFmtDec;
            } else {
                fmt = CommonEnumerations.eNumericFormat.eFmtDefault;
            }
            return svp.getFormattedValue(sym, fmt);
        } catch (SymbolViewException e) {
            // A SymbolViewException comes back as message text in place of the value.
            return "Symbol " + symbolName + " could not be read: " + e.getMessage();
        }
    }
}
