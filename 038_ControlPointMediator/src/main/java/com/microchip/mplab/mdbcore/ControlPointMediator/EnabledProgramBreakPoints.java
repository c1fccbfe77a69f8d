/*
 * Accepts enabled PROGRAM-type control points that are neither software breakpoints nor detached,
 * the same test as EnabledNonSWProgBPs.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

class EnabledProgramBreakPoints implements ControlPointQuery {
    
    public boolean filter(ControlPoint cp) {
    	return (cp.getEnabled() && 
                cp.getBreakType() == ControlPoint.BreakType.PROGRAM &&
                !cp.getIsSoftwareBreakpoint() &&
                !cp.isDetached());
    }
}
