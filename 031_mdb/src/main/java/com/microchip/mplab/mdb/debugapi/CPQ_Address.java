package com.microchip.mplab.mdb.debugapi;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointQuery;

/**
 * Control point query: the control points of one break type at one address.
 */
public class CPQ_Address implements ControlPointQuery {

    private final ControlPoint.BreakType breakType;
    private final long address;

    public CPQ_Address(ControlPoint.BreakType breakType, long address) {
        this.breakType = breakType;
        this.address = address;
    }

    @Override
    public boolean filter(ControlPoint cp) {
        // Matches only when the break type (compared by ==) and the exact break address both
        // agree.
        return cp.getBreakType() == breakType && cp.getBreakAddress() == address;
    }
}
