/*
 * Accepts enabled simple control points that are not detached.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

class EnabledSimpleBPs implements ControlPointQuery {
    
    public boolean filter(ControlPoint cp) {
    	return (cp.isSimple() && cp.getEnabled()  && !cp.isDetached());
    }
}
