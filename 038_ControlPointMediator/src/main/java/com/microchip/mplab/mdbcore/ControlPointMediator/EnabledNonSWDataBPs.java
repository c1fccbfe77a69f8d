/*
 * Accepts enabled DATA-type control points that are not software breakpoints; detachment is not
 * checked.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

class EnabledNonSWDataBPs implements ControlPointQuery {

    public boolean filter(ControlPoint cp) {
        return ((cp.getBreakType() == ControlPoint.BreakType.DATA) && (cp.getEnabled() == true) && !cp.getIsSoftwareBreakpoint());
    }
}
