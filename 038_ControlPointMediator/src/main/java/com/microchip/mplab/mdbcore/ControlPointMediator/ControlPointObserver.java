/*
 * Callback told when a control point changes, is removed or gets an emulation slot.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

public interface ControlPointObserver {
    public void update(ControlPoint thisCP, ControlPointEvent status);

    public enum ControlPointEvent { CP_CHANGED, CP_REMOVED, CP_EMUL_SLOT_ASSIGNED } ;
}
