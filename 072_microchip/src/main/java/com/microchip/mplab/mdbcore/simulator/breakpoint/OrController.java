/*
 * Gathers complex breakpoints that each halt alone. checkForHalt reports a halt when any of them
 * is in the HIT state and adds one line per hit breakpoint, while reset re-arms them all. The
 * index given when adding is ignored.
 */
package com.microchip.mplab.mdbcore.simulator.breakpoint;

import java.util.ArrayList;
import java.util.List;

public class OrController implements ComplexBreakpointController {

    // class initiated with a single list (no sequence numbers)
    private List<ComplexBreakpoint> oredList = null;


    public OrController() {
        oredList = new ArrayList<>();
    }

    @Override
    public void addComplexBreakpoint(ComplexBreakpoint cbp, int index) {
        // Skips a breakpoint already held, so adding it twice keeps a single entry.
        if (!oredList.contains(cbp)) {
            oredList.add(cbp);
        }
    }

    @Override
    public boolean checkForHalt(StringBuilder outputMessage) {
        boolean result = false;

        // The loop does not stop at the first hit, so each hit breakpoint is listed.
        for (ComplexBreakpoint cbp : oredList) {

            if (cbp.getState() == ComplexBreakpoint.BreakpointState.HIT) {
                result = true;
                outputMessage.append(printBreakpointHit(cbp));
            }

        }

        return result;
    }

    private String printBreakpointHit(ComplexBreakpoint cbp) {
        return "\nSingle breakpoint: " + ComplexBreakpointRelationship.formatAddress(cbp.getBreakAddress());
    }

    @Override
    public void reset() {
        for (ComplexBreakpoint cbp : oredList) {
            cbp.setState(ComplexBreakpoint.BreakpointState.ARMED);
        }
    }
}
