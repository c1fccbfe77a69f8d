/*
 * Checks that breakIntoRequiredAreasOnly keeps only the rows holding required addresses. In range
 * 0x00-0x3F with a boundary of 0x10, address 0x04 falls in row 0x00-0x0F and 0x30 in row
 * 0x30-0x3F. Rows 0x10-0x2F hold neither address and are left out.
 */
package com.microchip.mplab.mdbcore.RI4Tool.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface.RI4MemTypes;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HelpfulMethodsTest {

    /** Two required words in different rows give those two rows, rounded to the row boundary. */
    @Test
    void requiredAddressesGiveTheirRows() {
        MemRegionAndData cfg = new MemRegionAndData(new MemoryRange(0x00, 0x3F, RI4MemTypes.RI_CFG, false, true, false), 1);
        List<String> areas = new ArrayList<>();
        for (MemRegionAndData area : new HelpfulMethods().breakIntoRequiredAreasOnly(cfg, 2, 0x10, new ArrayList<>(List.of(0x04L, 0x30L)))) {
            areas.add(Long.toHexString(area.range.Start) + "-" + Long.toHexString(area.range.End));
        }
        assertEquals(List.of("0-f", "30-3f"), areas);
    }
}
