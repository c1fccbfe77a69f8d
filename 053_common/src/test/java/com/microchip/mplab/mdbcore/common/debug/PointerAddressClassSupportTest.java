/*
 * Checks where calcPointerAddressClassTargetAddress sends file-register addresses on either side
 * of the access top.
 */
package com.microchip.mplab.mdbcore.common.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.mdbcore.common.debug.PointerAddressClassSupport.ePointerAddressClasses;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.eSymbolMemory;

import org.junit.jupiter.api.Test;

/**
 * A PIC18 access-bank pointer (__accesstop 0x60): RAM below the top, the SFRs at 0xF60 and up.
 */
public class PointerAddressClassSupportTest {

    @Test
    void accessPointerSplitsAtTheAccessTop() {
        long access = ePointerAddressClasses.e_pACCESS.value();
        // 0x5F, the last address below the top, comes back unchanged.
        assertEquals(0x5FL, PointerAddressClassSupport.calcPointerAddressClassTargetAddress(access, 0, 0x60, eSymbolMemory.FILE_REGISTER, 0x5F));
        // 0x60, the first address at the top, goes to 0xF60, the start of the SFRs.
        assertEquals(0xF60L, PointerAddressClassSupport.calcPointerAddressClassTargetAddress(access, 0, 0x60, eSymbolMemory.FILE_REGISTER, 0x60));
    }
}
