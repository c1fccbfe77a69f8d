/*
 * Holds a set of complex breakpoints that count as hit only when every one of them is in the HIT
 * state. On a hit it lists their break addresses in the caller's message, and reset puts each
 * member back to ARMED.
 */
package com.microchip.mplab.mdbcore.simulator.breakpoint;

import java.util.HashSet;
import java.util.Set;

class AndRelationship extends ComplexBreakpointRelationship {

	Set<ComplexBreakpoint> andedBreakpoints = null;
	public AndRelationship() {
		this.andedBreakpoints = new HashSet<ComplexBreakpoint>();
	}
	
	/**
	 * The set ignores a breakpoint that is already present, so adding the same one twice leaves a
	 * single entry.
	 */
	public void addComplexBreakpoint(ComplexBreakpoint cbp) {
		if (!andedBreakpoints.contains(cbp)) {
			andedBreakpoints.add(cbp);
		}
	}

	/**
	 * Once one member is not HIT, `and` stays false, so no later addresses are appended. An empty
	 * set returns true but appends nothing. Example: members A (HIT) and B (ARMED) give false and
	 * leave outputMessage unchanged.
	 */
	public boolean checkForHit(StringBuilder outputMessage) {
		boolean and = true;
		StringBuilder andedMessage = new StringBuilder(25);
		for (ComplexBreakpoint cbp : andedBreakpoints) {
			and &= cbp.getState() == ComplexBreakpoint.BreakpointState.HIT;
			if (and) {
				andedMessage.append(formatAddress(cbp.getBreakAddress()));
				andedMessage.append(" ");
			}
		}
		if (and && (andedMessage.length() > 0)) {
			andedMessage.insert(0, "\nAnded breakpoints: ");
			// trim drops the trailing space after the last address and the leading newline.
			outputMessage.append(andedMessage.toString().trim());
		}
		return and;
	}

	public void reset() {
		for (ComplexBreakpoint cbp : andedBreakpoints) {
			cbp.setState(ComplexBreakpoint.BreakpointState.ARMED);
		}
	}
}
