/*
 * Builds localized messages for breakpoint slot errors by looking up keys in this package's
 * NetBeans resource bundle, passing the set-breakpoint count and slot limit as message arguments
 * where a key takes them.
 */
package com.microchip.mplab.mdbcore.RI4Tool.atmelice;

import org.openide.util.NbBundle;

class Bundle {
    static String NotEnoughSlotsForDataBreakpoints() {
        return NbBundle.getMessage(Bundle.class, "NotEnoughSlotsForDataBreakpoints");
    }

    static String TooManyDataBreakpoints(Object setBreakpointsCount, Object maxAllowedSlots) {
        return NbBundle.getMessage(Bundle.class, "TooManyDataBreakpoints", setBreakpointsCount, maxAllowedSlots);
    }
    static String TooManyProgramBreakpoints(Object setBreakpointsCount, Object maxAllowedSlots) {
        return NbBundle.getMessage(Bundle.class, "TooManyProgramBreakpoints", setBreakpointsCount, maxAllowedSlots);
    }
    private void Bundle() {
    }
}
