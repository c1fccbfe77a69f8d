/*
 * Accepts enabled DATA-type control points that are not software breakpoints; detachment is not
 * checked.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

class EnabledDataBreakPoints implements ControlPointQuery {
    
    public boolean filter(ControlPoint cp) {
    	return (cp.getEnabled() && 
                cp.getBreakType() == ControlPoint.BreakType.DATA &&
                !cp.getIsSoftwareBreakpoint());
    }
}
