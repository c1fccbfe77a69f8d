/*
 * Tracks breakpoints keyed by their sequence position and reports a hit only when they reach HIT
 * in position order. listIndex marks the current step, whose breakpoint is armed. When that
 * breakpoint is found HIT, the next position is armed; after the last one, the sequence is
 * disabled, rewound and position 0 is re-armed.
 */
package com.microchip.mplab.mdbcore.simulator.breakpoint;

import java.util.HashMap;
import java.util.Map;

public class SequenceRelationship extends ComplexBreakpointRelationship {

    private Map<Integer, ComplexBreakpoint> sequenceMap = null;
    private int listIndex;


    public SequenceRelationship() {
        sequenceMap = new HashMap<>();
    }

    @Override
    public void addComplexBreakpoint(ComplexBreakpoint cbp) {
        // Lookups walk positions from 0 up to size minus 1, so positions must run without gaps
        // from 0. A repeated position replaces the earlier breakpoint.
        sequenceMap.put(cbp.getSequencePosition(), cbp);
    }

    @Override
    public boolean checkForHit(StringBuilder outputMessage) {
        boolean result = false;

        int i = 0;
        int j = getListIndex();

        // Arming the next position sets it to ARMED, so the following pass stops there, and each
        // call advances at most one step. For example, with three breakpoints at listIndex 1 and
        // position 1 HIT, listIndex becomes 2 and the call returns false; a later call that finds
        // position 2 HIT completes the sequence.
        for (; j < sequenceMap.size(); j++) {

            i = getListIndex();

            ComplexBreakpoint cbp = sequenceMap.get(i);

            if (cbp.getState() != ComplexBreakpoint.BreakpointState.HIT) {
                result = false;
                break;
            } else {
                // advance to next element in sequence
                i++;
                if (i != sequenceMap.size()) {
                    setListIndex(i);
                    // add start for next in sequenceMap
                    armNextItem();
                } else {
                    // end of list
                    result = true;
                    reset();

                    // advance to first element in sequenceMap
                    setListIndex(0);
                    // set start for next in sequenceMap
                    armNextItem();

                    outputMessage.append(printSequenceMessage());
                    break;
                }
            }

        }

        return result;
    }

    /**
     * Build a string containing every breakpoint part of the sequence.
     * @return formatted message string
     */
    private String printSequenceMessage() {
        StringBuilder output = new StringBuilder(25);

        output.append("\nSequenced breakpoints: ");

        for (Map.Entry<Integer, ComplexBreakpoint> e : sequenceMap.entrySet()) {
            ComplexBreakpoint c = e.getValue();

            // in sequence index breadcrumb
            output.append("[");
            output.append(Integer.toString(c.getSequencePosition()));
            output.append("]");
            output.append(formatAddress(c.getBreakAddress()));
            output.append(" ");
        }

        // trim drops the trailing space after the last entry.
        return output.toString().trim();
    }

    @Override
    public void reset() {

        listIndex = 0;

        for (Map.Entry<Integer, ComplexBreakpoint> e : sequenceMap.entrySet()) {
            ComplexBreakpoint cbp = e.getValue();
            cbp.setState(ComplexBreakpoint.BreakpointState.DISABLED);
        }
    }

    /**
     * Activate the ComplexBreakpoint item pointed to by the index
     */
    public void armNextItem() {
        // Reads the current listIndex, so callers set or rewind it first.
        ComplexBreakpoint cbp = sequenceMap.get(listIndex);
        cbp.setState(ComplexBreakpoint.BreakpointState.ARMED);
    }

    public void setListIndex(int i) {
        this.listIndex = i;
    }
    public int getListIndex() {
        return this.listIndex;
    }
}
