/*
 * Groups complex breakpoints into AND relationships keyed by an integer index, creating each group
 * the first time its index is used. checkForHalt asks each group in turn whether all its members
 * have hit. reset rearms every member of every group.
 */
package com.microchip.mplab.mdbcore.simulator.breakpoint;

import java.util.HashMap;
import java.util.Map;

public class AndController implements ComplexBreakpointController {
	
	/**
	 * Index to group; entries are added but never removed, so a group lasts as long as the
	 * controller.
	 */
	Map<Integer, AndRelationship> setsMap = null;
	
	public AndController() {
		setsMap = new HashMap<Integer, AndRelationship>();
	}

	public void addComplexBreakpoint(ComplexBreakpoint cbp, int index) {
		AndRelationship relationship = null;
		if (setsMap.containsKey(index)) {
			relationship = setsMap.get(index);
		}
		else {
			relationship = new AndRelationship();
			setsMap.put(index, relationship);
		}
		relationship.addComplexBreakpoint(cbp);
	}

	/**
	 * Stops at the first group that reports a hit, so only that group adds text to outputMessage.
	 * HashMap order is unspecified, so when several groups have hit, which one reports is not
	 * fixed.
	 */
	public boolean checkForHalt(StringBuilder outputMessage) {
		for (Map.Entry<Integer, AndRelationship> entry : setsMap.entrySet()) {
			AndRelationship relationship = entry.getValue();
			if (relationship.checkForHit(outputMessage)) {
				return true;
			}
		}
		return false;
	}

	public void reset() {
		for (Map.Entry<Integer, AndRelationship> entry : setsMap.entrySet()) {
			AndRelationship relationship = entry.getValue();
			relationship.reset();
		}
	}
}
