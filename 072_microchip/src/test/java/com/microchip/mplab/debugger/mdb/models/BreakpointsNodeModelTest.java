/*
 * Builds one BreakpointsNodeModel and checks the tooltip text it returns for each of three freshly
 * created event breakpoints, one assertion for each kind.
 */
package com.microchip.mplab.debugger.mdb.models;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.debugger.mdb.breakpoints.EventExecOutOfBoundsBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.EventMCLRResetBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.EventTriggerInBreakpoint;

import org.junit.jupiter.api.Test;

/**
 * Every event breakpoint row of the Breakpoints view has a tooltip.
 */
class BreakpointsNodeModelTest {

    @Test
    void eventBreakpointsHaveADescription() throws Exception {
        // One model answers all three calls, and each expected string is the whole tooltip, so any
        // extra prefix or suffix fails the test.
        BreakpointsNodeModel model = new BreakpointsNodeModel();
        assertEquals("Event: MCLR reset", model.getShortDescription(EventMCLRResetBreakpoint.create()));
        assertEquals("Event: execution out of bounds", model.getShortDescription(EventExecOutOfBoundsBreakpoint.create()));
        assertEquals("Event: trigger in", model.getShortDescription(EventTriggerInBreakpoint.create()));
    }
}
