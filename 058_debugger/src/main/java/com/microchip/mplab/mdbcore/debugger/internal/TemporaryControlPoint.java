package com.microchip.mplab.mdbcore.debugger.internal;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;

import java.util.Objects;

/**
 * Carries the ControlPoint object created for a temporary breakpoint, together
 * with a flag telling whether the ControlPoint should be removed once it has
 * served its purpose.
 */
public class TemporaryControlPoint {
    
    public ControlPoint wcp = null;
    boolean removeAfterRun = false;
    
    public TemporaryControlPoint(ControlPoint wcp, boolean removable) {
        this.wcp = wcp;
        this.removeAfterRun = removable;
    }
    
    /**
     * Returns -1 when no ControlPoint is held.
     */
    public long getBreakAddress() {
        return Objects.nonNull(wcp) ? wcp.getBreakAddress() : -1;
    }
    
    public boolean removeable() {
        return removeAfterRun;
    }
}
