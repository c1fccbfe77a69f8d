package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADC.Multichannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** A class to track active groups.  
 *  Used both for scanning and for simultaneous channels
 *  since it automatically verifies that there are no duplicates.
 */
public class ActiveGroupManager implements Iterator<ADCMultichannel.ADCGroup> {
	/**
	 * Iteration state is kept inside the manager, so only one pass can run at a time; resetIndex
	 * restarts it without dropping the groups.
	 */
	private int activeGroupIndex = 0;	
	private List<ADCMultichannel.ADCGroup> activeGroupSet = new ArrayList<ADCMultichannel.ADCGroup>();
	private ADCMultichannel.ADCGroup lastNext = null;
	
	public void addActive(final ADCMultichannel.ADCGroup g) { 
		// Groups are kept in insertion order and a duplicate add is ignored, so each group is
		// visited once per pass.
		if(!activeGroupSet.contains(g)) { activeGroupSet.add(g); }
	}
	public void removeActive(final ADCMultichannel.ADCGroup g) {
		if(activeGroupSet.contains(g)) { activeGroupSet.remove(g); }
	}
	
	/**
	 * Resets the index and the current group too, so a later remove throws until next is called
	 * again.
	 */
	public void clear() { activeGroupSet.clear(); lastNext = null; activeGroupIndex = 0; }
	public ADCMultichannel.ADCGroup getCurrentGroup() { return lastNext; } 
	
	public int getChannelCount() { return activeGroupSet.size(); }
	
	public void resetIndex() { activeGroupIndex = 0; }

	@Override // Determines if there is a next value to grab from the simulated ADC.
	/* Checks the current index that is tracking the active group.
	 * Returns true if the activeGroupIndex is less than the group count, false otherwise
	 * @return true if the index is valid, false otherwise.
	 */
	public boolean hasNext() { return activeGroupIndex < getChannelCount(); }

	@Override
	/**Gets the next active group and remembers it as the current group.*/
	public ADCMultichannel.ADCGroup next() {
		if(activeGroupIndex >= getChannelCount()) {
			throw new NoSuchElementException();
		}
		lastNext = activeGroupSet.get(activeGroupIndex);
		activeGroupIndex++;	// Goes to the next
		return lastNext;
	}

	@Override
	public void remove() {
		// activeGroupIndex is moved back when the removed group was already visited, so the
		// element following the removed one is not skipped.
		int removedIndex = activeGroupSet.indexOf(lastNext);
		if(lastNext != null && removedIndex >= 0) {
			activeGroupSet.remove(removedIndex);
			if(removedIndex < activeGroupIndex) { activeGroupIndex--; }
		} else {
			throw new IllegalStateException();
		}
	}
}
