/*
 * Query filter accepting every enabled control point that is not detached.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

class EnabledBPs implements ControlPointQuery {
    
    public boolean filter(ControlPoint cp) {
    	return (cp.getEnabled() && !cp.isDetached());
    }
}
