/*
 * Accepts enabled PROGRAM-type control points that are neither software breakpoints nor detached,
 * as EnabledProgramBreakPoints does.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

class EnabledNonSWProgBPs implements ControlPointQuery {

    public boolean filter(ControlPoint cp) {
        return ((cp.getBreakType() == ControlPoint.BreakType.PROGRAM) && (cp.getEnabled() == true) && !cp.getIsSoftwareBreakpoint() && !cp.isDetached());
    }
}
