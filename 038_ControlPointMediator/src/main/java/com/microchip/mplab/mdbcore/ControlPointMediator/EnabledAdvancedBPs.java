/*
 * Query filter accepting enabled advanced control points, whether detached or not.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

class EnabledAdvancedBPs implements ControlPointQuery {

    public boolean filter(ControlPoint cp) {
        cp.isAdvanced();
        cp.getEnabled();
        return (cp.isAdvanced() && cp.getEnabled());
    }
}
