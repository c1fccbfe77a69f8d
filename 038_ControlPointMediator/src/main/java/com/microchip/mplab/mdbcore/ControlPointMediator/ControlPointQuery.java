/*
 * Predicate passed to ControlPointStore.query to select control points.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

public interface ControlPointQuery {
    public boolean filter(ControlPoint CP);
}
