/*
 * Accepts enabled DATA-type control points, including software breakpoints and detached ones.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

class EnabledDataBPs implements ControlPointQuery {

    public boolean filter(ControlPoint cp) {
        return ((cp.getBreakType() == ControlPoint.BreakType.DATA) && (cp.getEnabled() == true));
    }
}
