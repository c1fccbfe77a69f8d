package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.simulator.ComplexBreakpoint.BreakpointState;
import com.microchip.mplab.mdbcore.simulator.ComplexBreakpoint.CountType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tracks simulator breakpoints keyed by break address; only enabled PROGRAM control points are
 * kept, and a second control point resolving to the same address replaces the first.
 */
public class BreakpointController implements Iterable<ComplexBreakpoint> {

	private Map<Long, ComplexBreakpoint> lineBreakpoints = null;
	private List<ComplexBreakpoint> delayingBreakpoints = null;
	private List<ComplexBreakpoint> activeBreakpoints = null;
	private ControlPointStoreObserver controlPointStoreObserver = null;

	public BreakpointController() {
		lineBreakpoints = new HashMap<Long, ComplexBreakpoint>();
		delayingBreakpoints = new ArrayList<ComplexBreakpoint>();
		activeBreakpoints = new ArrayList<ComplexBreakpoint>();
	}

	public void init(Assembly assembly) {
		ControlPointStore cpts = null;
		ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
		if (cpm != null) {
			cpts = cpm.getControlPointStore(); 
			controlPointStoreObserver = new BreakpointControlPointStoreObserver();
			cpts.addObserver(controlPointStoreObserver);
			// The maps are rebuilt here, so anything inserted before init with a mediator present
			// is dropped; without a mediator the empty collections from the constructor stay in
			// use.
			this.lineBreakpoints = new HashMap<Long, ComplexBreakpoint>(cpts.getNumberControlPoints());
			this.delayingBreakpoints = new ArrayList<ComplexBreakpoint>(lineBreakpoints.size());
			this.activeBreakpoints = new ArrayList<ComplexBreakpoint>(lineBreakpoints.size());

			enumerate(cpts);
		}
	}

	// check line breakpoints in the next instruction cycle
	// if the next PC matches then true
	private boolean hasLineBreakpointFired(long loc) {
		if (lineBreakpoints.containsKey(loc)) {
			ComplexBreakpoint cbp = lineBreakpoints.get(loc);
			if ((cbp.getState() == BreakpointState.ARMED) && (cbp.getCounting() == CountType.NONE)) {
				cbp.setState(BreakpointState.HIT);
				activateBreakpoint(cbp);
				return true;
			}
		}
		return false;
	}

	private void activateDelayingBreakpoint(ComplexBreakpoint cbp) {
		assert (cbp.getCounting() == CountType.DELAY);
		if (!delayingBreakpoints.contains(cbp)) {
			delayingBreakpoints.add(cbp);
		}
	}

	// if this is the address of any counting breakpoints then update counters as required.
	private void incrementBreakpointCount(long loc) {
		//Do we have a Pass Breakpoint with this address?
		//Do we have a Delay Breakpoint?
		if (lineBreakpoints.containsKey(loc)) {
			ComplexBreakpoint cbp = lineBreakpoints.get(loc);
			assert (cbp != null) : "updateCountingBreakpoints : ComplexBreakpoint null";
			// NONE has no case here; plain line breakpoints are handled only by
			// hasLineBreakpointFired.
			switch (cbp.getCounting()) {
				case DELAY:
					activateDelayingBreakpoint(cbp);
					break;

				case PASS:
					// The map key is the break address, so this compare holds unless the control
					// point's address changed after insertion.
					if (cbp.getBreakAddress() == loc) {
						cbp.setState(BreakpointState.HIT_COUNTING);
						cbp.incrementPassCount();
					}
					break;

			}//end of switch
		}//end of if
		//only one item in the list
		for (ComplexBreakpoint cbp : delayingBreakpoints) {
			if (!cbp.isDelayCountReached()) {
				cbp.setState(BreakpointState.HIT_DELAYING);
				cbp.incrementDelayCount();
			}
		}

	}

	private void activateBreakpoint(ComplexBreakpoint cbp) {
	    //we could be adding a Break Point that is already in the list
		//what should we do about this?
		activeBreakpoints.add(cbp);
	}

    /**
     * Delay is checked before pass; only the first delaying breakpoint that reached its count is
     * reported per call.
     */
    private boolean hasBreakpointReachedCount(long loc) {
        //check if DelayCount reached
        //only one such breakpoint allowed
        for(ComplexBreakpoint cbp: delayingBreakpoints){
            if(cbp.isDelayCountReached()){
                cbp.setState(BreakpointState.HIT);
                activateBreakpoint(cbp);
                return true;
            }
        }

		// check if PassCount reached
		if(lineBreakpoints.containsKey(loc)) {
			//assume any breakpoints in the delaying list are also in the enabled list, and are the same objects
			ComplexBreakpoint cbp = lineBreakpoints.get(loc);
			assert(cbp  != null) : "updateCountingBreakpoints : ComplexBreakpoint null";
			// With a pass count of N the breakpoint fires on the Nth execution of its address,
			// e.g. N=3 fires on the third visit.
			if ((cbp.getCounting() ==  CountType.PASS) && cbp.isPassCountReached()) {
				cbp.setState(BreakpointState.HIT);
				activateBreakpoint(cbp);
                return true;
			}
		}
        return false;
	}


	// check the next PC against all the active breakpoints
	// this method assumes all the breakpoints in delaying and enabled breakpoints do hit
	// the complex state of the breakpoint is handle here.
	public boolean checkAllBreakpoints(long PC) {
		boolean breakpointHit = false;

		// Mark the hit of the current address for counting breakpoints
		incrementBreakpointCount(PC);
		
		// Non-short-circuit OR so both checks run every cycle; with || a fired line breakpoint
		// would skip the delay and pass checks and their HIT marking.
		breakpointHit = (hasLineBreakpointFired(PC) | hasBreakpointReachedCount(PC));

		if (breakpointHit) {
			// cleanup the active breakpoint list (doing in a for loop causes an exception)
			List<ComplexBreakpoint> copyList = new ArrayList<ComplexBreakpoint>(activeBreakpoints);

			// Iterates a copy because deactivateBreakpoint removes from activeBreakpoints, which
			// would throw ConcurrentModificationException on the live list.
			for (ComplexBreakpoint cbp : copyList) {
				if (cbp.getState() == BreakpointState.HIT){
					// reset sets DISABLED and zeroes both counters, so ARMED must be set
					// afterwards or the breakpoint would never fire again.
					cbp.reset();
					cbp.setState(BreakpointState.ARMED);
					deactivateBreakpoint(cbp);
					delayingBreakpoints.remove(cbp);
					//exit, can have only one
					return true;
				}
			}
		}

		return breakpointHit;
	}

	private void deactivateBreakpoint(ComplexBreakpoint cbp) {
		activeBreakpoints.remove(cbp);
	}

	private void enumerate(ControlPointStore cpts) {
		for (ControlPoint cp : cpts) {
			if (cp.getEnabled() && (cp.getBreakType() == ControlPoint.BreakType.PROGRAM)) {
				// Convert source breakpoint to an address
				cp.resolveBreakAddress();
				insertBreakpoint(cp);
			}
		}
	}

	/**
	 * Converts a resolved control point into an ARMED breakpoint and classifies it by its counts
	 * via syncState.
	 */
	void insertBreakpoint(ControlPoint cp) {
		long breakAddress = cp.getBreakAddress();
		int fileLine = cp.getFileLine();
		String fileName = cp.getFileName();
		String  msg = fileName + ":" + String.valueOf(fileLine);
		ComplexBreakpoint cbp = new ComplexBreakpoint(cp, BreakpointState.ARMED);
        cbp.syncState();
		lineBreakpoints.put(breakAddress, cbp);
	}

	@Override
	public Iterator<ComplexBreakpoint> iterator() {
		return lineBreakpoints.values().iterator();
	}

	private class BreakpointControlPointStoreObserver implements ControlPointStoreObserver {

		public BreakpointControlPointStoreObserver() {}

		@Override
		public void update(ControlPointStore eventGenerator, ControlPointStoreEvent event) {
			if (event == ControlPointStoreEvent.CPS_STORE_CHANGED) {
				// Any change to the store discards all counters and hit state and rebuilds from
				// the store's current contents.
				lineBreakpoints.clear();
				activeBreakpoints.clear();
				delayingBreakpoints.clear();
				enumerate(eventGenerator);
			}
		}
	}
}
