/*
 * Query filter accepting enabled, non-detached control points that are either advanced or simple.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

class EnabledAdvancedAndSimpleBPs implements ControlPointQuery {
    
    public boolean filter(ControlPoint cp) {
    	return (cp.getEnabled() &&
                (cp.isAdvanced() || cp.isSimple()) &&
                !cp.isDetached());
    }
}
