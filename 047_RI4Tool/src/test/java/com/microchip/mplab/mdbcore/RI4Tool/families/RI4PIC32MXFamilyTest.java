/*
 * Checks MakeDbgVectorBlank on boot-configuration regions made by bootFlash: one range stops short
 * of the debug vector's two words, the other holds both.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface.RI4MemTypes;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RI4PIC32MXFamilyTest {

    /**
     * The buffer spans the inclusive range, end - start + 1 zeroed bytes; 0x1FC00400 to 0x1FC00487
     * gives 0x88 bytes.
     */
    private static MemRegionAndData bootFlash(long start, long end) {
        return new MemRegionAndData(new MemoryRange(start, end, RI4MemTypes.RI_BTCFG, false, true, false),
                new byte[(int) (end - start + 1)], 1);
    }

    /** The debug vector is blanked only when the (inclusive) range holds both of its words. */
    @Test
    void debugVectorBlankStaysInsideTheRange() throws Exception {
        RI4PIC32MXFamily family = new RI4PIC32MXFamily();
        // Ends at 0x1FC00485, two bytes before the vector's last byte at offset 0x87, so nothing
        // may be written and nothing thrown.
        MemRegionAndData partly = bootFlash(0x1FC00400L, 0x1FC00485L);
        assertDoesNotThrow(() -> family.MakeDbgVectorBlank(partly, -1));

        MemRegionAndData whole = bootFlash(0x1FC00400L, 0x1FC00487L);
        family.MakeDbgVectorBlank(whole, -1);
        byte[] blank = new byte[8];
        Arrays.fill(blank, (byte) -1);
        // Offsets 0x80 to 0x87 (addresses 0x1FC00480 to 0x1FC00487) must all hold the fill value
        // -1, that is 0xFF.
        assertArrayEquals(blank, Arrays.copyOfRange(whole.Buffer, 0x80, 0x88));
    }
}
