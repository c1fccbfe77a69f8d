/*
 * Keeps one SequenceRelationship per sequence index, made on first use, and forwards each call to
 * all of them. A halt is reported when any sequence completes, and every sequence is still
 * checked.
 */
package com.microchip.mplab.mdbcore.simulator.breakpoint;

import java.util.HashMap;
import java.util.Map;

public class SequenceController implements ComplexBreakpointController {

    Map<Integer, SequenceRelationship> sequenceMap = null;


    public SequenceController() {
        sequenceMap = new HashMap<>();
    }

    @Override
    public void addComplexBreakpoint(ComplexBreakpoint cbp, int index) {

        SequenceRelationship sr = null;

        // Breakpoints given the same index join one relationship.
        if (sequenceMap.containsKey(index)) {
            sr = sequenceMap.get(index);
        } else {
            sr = new SequenceRelationship();
            sequenceMap.put(index, sr);
        }

        sr.addComplexBreakpoint(cbp);
    }

    @Override
    public boolean checkForHalt(StringBuilder outputMessage) {
        boolean result = false;

        for (Map.Entry<Integer, SequenceRelationship> e : sequenceMap.entrySet()) {
            SequenceRelationship sr = e.getValue();

            if (sr.checkForHit(outputMessage)) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void reset() {

        for (Map.Entry<Integer, SequenceRelationship> e : sequenceMap.entrySet()) {
            SequenceRelationship sr = e.getValue();

            // Order matters here: reset disables every breakpoint and rewinds to position 0, then
            // armNextItem arms only the breakpoint at position 0.
            sr.reset();
            sr.armNextItem();
        }

    }
}
