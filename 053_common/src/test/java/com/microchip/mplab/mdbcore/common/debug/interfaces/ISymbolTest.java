package com.microchip.mplab.mdbcore.common.debug.interfaces;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.microchip.mplab.mdbcore.program.Symbol;

import org.junit.jupiter.api.Test;

public class ISymbolTest {

    /** A symbol warned of its pointer address class has no unqualified PSV target. */
    @Test
    void pointerClassWarningIsNotAnUnqualifiedPsvTarget() {
        Symbol symbol = new Symbol();
        symbol.setBooleanFlag(ISymbol.POINTER_ADDRESS_CLASS_TARGET_WARNING);
        assertFalse(symbol.hasBooleanFlags(ISymbol.UNQUALIFIED_PSV_TARGET_DETECTED));
    }
}
