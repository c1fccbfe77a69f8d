package com.microchip.mplab.debugger.mdb.breakpoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The line breakpoint customizer shows the breakpoint's file without its "file:" scheme, and OK
 * stores it back as the same URL.
 */
class LineBreakpointPanelTest {

    @Test
    void okKeepsTheUrlOfAFileWithADriveLetter() {
        // OK must give back the exact URL, drive letter included, and keep the breakpoint's line.
        LineBreakpoint bp = LineBreakpoint.create("file:/C:/src/main.c", 12);
        assertTrue(new LineBreakpointPanel(bp, true).ok());
        assertEquals("file:/C:/src/main.c", bp.getURL());
        assertEquals(12, bp.getLineNumber());
    }
}
