/*
 * Accepts enabled, non-detached PROGRAM-type control points, with software breakpoints included.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

class EnabledProgBPs implements ControlPointQuery {
    
    public boolean filter(ControlPoint cp) {
    	return ((cp.getBreakType() == ControlPoint.BreakType.PROGRAM) && (cp.getEnabled() == true) && !cp.isDetached());
    }
}
