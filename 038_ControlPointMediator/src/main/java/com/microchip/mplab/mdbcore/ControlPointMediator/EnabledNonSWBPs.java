/*
 * Accepts enabled control points that are not software breakpoints, regardless of detachment.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

class EnabledNonSWBPs implements ControlPointQuery {

    public boolean filter(ControlPoint cp) {
        return (cp.getEnabled() && !cp.getIsSoftwareBreakpoint());
    }
}
