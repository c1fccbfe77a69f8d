/*
 * Keeps an ordered list of control points and answers how many breakpoint slots of each kind
 * remain, using limits read from the data store given to init. A point enters only through
 * addControlPoint: the data store's target emulation adapter must accept it, and then its software
 * breakpoint flag is aligned with the store-wide setting. Queries run a filter over the list and
 * return a new Vector each time. Adds, deletes and clears never notify observers; callers such as
 * the mediator call notifyObservers after a batch of changes.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultControlPointStore implements WritableControlPointStore {

	/**
	 * Null until init is called, and every capacity method and addControlPoint dereference it.
	 */
	protected ControlPointMediatorDataStore dataStore = null;
	protected Vector<ControlPointStoreObserver> observers = new Vector<ControlPointStoreObserver>();
	protected ControlPointMediator mediator = null;
	/**
	 * List order defines the indices used by the int-based get and delete methods.
	 */
	protected Vector<ControlPoint> controlPoints = new Vector<ControlPoint>();
	protected static ResourceBundle resourceBundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/ControlPointMediator/Bundle");

	public void addObserver(ControlPointStoreObserver observer) {
		this.observers.add(observer);
	}

	public void log()
	{
		Logger logger = MPLABLogger.mplog;
		logger.log(Level.FINE,"Dump of control point store following...");
		for(ControlPoint cp: this.controlPoints) {
			cp.log();
		}
	}

	public int getNumberControlPoints()
	{
		return this.controlPoints.size();
	}

	/**
	 * Not clamped, so the result can be negative; for example, with 4 instruction slots, 1 enabled
	 * program point and a shared pool holding 4 enabled data points, the result is 4 - 1 - 4 = -1.
	 */
	public int getNumberAvailableProgramControlPoints(){
		int numBPs = dataStore.getMaxInstructionBPs() - query(new EnabledProgramBreakPoints()).size();
		if ( dataStore.getInstructionAndDataBPsSeparate() == false )
		{
			numBPs = numBPs - query(new EnabledDataBreakPoints()).size();
		}
		return numBPs;
	}

	/**
	 * With separate pools this adds the program and data counts; with a shared pool the program
	 * count already has enabled data points subtracted.
	 */
	public int getNumberAvailableControlPoints(){
		int numBPs = getNumberAvailableProgramControlPoints();
		if ( dataStore.getInstructionAndDataBPsSeparate() == true )
		{
			numBPs = getNumberAvailableProgramControlPoints() + getNumberAvailableDataControlPoints();
		}
		return numBPs;
	}

	/**
	 * With software breakpoints enabled a simple point needs no hardware slot, so the answer is
	 * true without counting.
	 */
	public boolean isOKToAddSimpleProgramControlPoint(){
		boolean retVal = true;
		if (dataStore.getSoftwareBreakpointsEnabled() == false)
		{
			retVal = (getNumberAvailableProgramControlPoints() > 0);
		}
		return retVal;
	}

	public int getNumberAvailableDataControlPoints(){

		int numAvailableDataControlPoints = 0;
		Collection<ControlPoint> cpCollection = null;

		// Separate pools: the maximum number of data slots minus enabled DATA points, with no
		// clamp at zero.
		if ( dataStore.getInstructionAndDataBPsSeparate() == true ) {
			cpCollection =
					query(new ControlPointQuery() {//Anonymous inner class
						public boolean filter(ControlPoint cp){
							return ((cp.getBreakType() == ControlPoint.BreakType.DATA) && (cp.getEnabled() == true));
						}
					});
			int numEnabledDataBPs = cpCollection.size();
			numAvailableDataControlPoints = dataStore.getMaxDataBPs() - numEnabledDataBPs;
		} else {
			// Shared pool: each enabled advanced point takes one data slot.
			cpCollection =
					query(new ControlPointQuery() {//Anonymous inner class
						public boolean filter(ControlPoint cp){
							return (cp.getEnabled() == true) && (cp.isAdvanced()==true);
						}
					});
			int numEnabledBPs = cpCollection.size();

			// overflow simple breakpoints to advanced
			if ( dataStore.getSimpleBreakpointsSupported() ) {
				// Enabled, attached simple points beyond the simple limit spill into the pool; for
				// example, max simple 2, 3 such points, 1 advanced and max data 4 give 4 - (1 + 1)
				// = 2.
				cpCollection =
						query(new ControlPointQuery() {//Anonymous inner class
							public boolean filter(ControlPoint cp){
								return (cp.isSimple() == true) && (cp.getEnabled() == true) && (!cp.isDetached());
							}
						});
				int numSimpleBPsOverMax = cpCollection.size() - dataStore.getMaxSimpleBPs();
				if ( numSimpleBPsOverMax > 0 ) {
					numEnabledBPs += numSimpleBPsOverMax;
				}
			}

			// Clamped here, unlike the separate-pool branch above.
			numAvailableDataControlPoints = Math.max(0, dataStore.getMaxDataBPs() - numEnabledBPs);
		}

		return numAvailableDataControlPoints;
	}

	/**
	 * Enabled advanced points and any simple overflow each use an advanced slot, with no clamp;
	 * for example, max 2, 1 advanced, simple limit 1 with 3 simple points gives 2 - 1 - 2 = -1.
	 */
	public int getNumberAvailableAdvancedControlPoints(){
         int numBPs = dataStore.getMaxAdvancedBPs() -
                 query(new ControlPointQuery() {//Anonymous inner class
                     public boolean filter(ControlPoint cp){
                         return (cp.isAdvanced() == true) && (cp.getEnabled() == true);
                     }
                 }).size();
         if (dataStore.getSimpleBreakpointsSupported()) {
        	 int numSimpleBPsOverMax = query(new ControlPointQuery() {//Anonymous inner class
                 public boolean filter(ControlPoint cp){
                     return (cp.isSimple() == true) && (cp.getEnabled() == true) && (!cp.isDetached());
                 }
			 }).size() - dataStore.getMaxSimpleBPs();
        	 if (numSimpleBPsOverMax > 0) {
         		numBPs -= numSimpleBPsOverMax;
         	}
		 }
         
         return numBPs;
	}

	/**
	 * Counts attached hardware points that are simple or advanced, whether enabled or not; the
	 * count is skipped when the limit is zero or less, and the result never drops below zero.
	 */
	public int getNumberAvailableSimpleControlPoints(){
    	 int numAvailableSimpleControlPoints = dataStore.getMaxInstructionBPs();
         if (numAvailableSimpleControlPoints>0) {
             numAvailableSimpleControlPoints -= query(new ControlPointQuery() {//Anonymous inner class
                 public boolean filter(ControlPoint cp){
                     return ((cp.isSimple() == true) || (cp.isAdvanced())) && (!(cp.getIsSoftwareBreakpoint())) && (!cp.isDetached());
                 }
             }).size();
         }
         if (numAvailableSimpleControlPoints < 0) {
         	numAvailableSimpleControlPoints = 0;
         }
    	 return numAvailableSimpleControlPoints;
     }

	/**
	 * Out-of-range indices throw with the bundle's localized message instead of Vector's own
	 * exception.
	 */
	public ControlPoint getControlPoint(int index)
	{
		if ((index < 0) || (index >= this.controlPoints.size())) {
			throw new IndexOutOfBoundsException(resourceBundle.getString("INVALID_CONTROL_POINT_INDEX"));
		}
		return controlPoints.get(index);
	}

	/**
	 * Linear scan by UUID that returns the first match, or null when none matches.
	 */
	public ControlPoint getControlPoint(UUID u)
	{
		ControlPoint retVal = null;
		for(ControlPoint cp:controlPoints) {
			if (cp.getUUID().equals(u)) {
				retVal = cp;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Assumes every stored point implements WritableControlPoint; any other point causes a
	 * ClassCastException.
	 */
	public WritableControlPoint getWritableControlPoint(int index)
	{
		if ((index < 0) || (index >= this.controlPoints.size())) {
			throw new IndexOutOfBoundsException(resourceBundle.getString("INVALID_CONTROL_POINT_INDEX"));
		}
		return (WritableControlPoint)controlPoints.get(index);
	}

	public WritableControlPoint getWritableControlPoint(UUID u)
	{
		WritableControlPoint retVal = null;
		for(ControlPoint cp:controlPoints) {
			if (cp.getUUID().equals(u)) {
				retVal = (WritableControlPoint)cp;
				break;
			}
		}
		return retVal;
	}

	/**
	 * The new point goes through addControlPoint, so an adapter rejection throws, and nothing is
	 * returned or stored.
	 */
	public WritableControlPoint getNewControlPoint()
	{
		DefaultControlPoint newControlPoint = new DefaultControlPoint(this.dataStore);
		this.addControlPoint(newControlPoint);
		return newControlPoint;
	}

	/**
	 * Validation comes first and a rejection throws with the adapter's fail type. An accepted
	 * point whose flag differs from the store-wide setting is switched only if it allows the
	 * switch; otherwise it is still added with its old flag. Delayed software breakpoints are
	 * never switched. Duplicates are not checked.
	 */
	public void addControlPoint(ControlPoint newControlPoint)
	{
		ControlPointMediatorException.FailType fail = dataStore.getTargetEmulationAdapter().validateAddControlPoint(newControlPoint,this);
		// if valid, check and enforce properties cascading
		if (fail == ControlPointMediatorException.FailType.NO_FAIL) {
			DefaultControlPoint dcp = (DefaultControlPoint)newControlPoint;
			boolean softwareBreakpointsEnabled = dataStore.getSoftwareBreakpointsEnabled();
			// don't do anything if adding delayed software breakpoint
			if (!dcp.getDelayedSWBP() && ((softwareBreakpointsEnabled) != newControlPoint.getIsSoftwareBreakpoint())) {
				// only switch the software breakpoint flag if the control point allows it
				if ((fail = dcp.validateNewIsSoftwareBreakpoint(softwareBreakpointsEnabled)) == ControlPointMediatorException.FailType.NO_FAIL) {
					dcp.setIsSoftwareBreakpoint(softwareBreakpointsEnabled);
				}
			}
			if (!this.controlPoints.add(newControlPoint)){
				throw new ControlPointMediatorException(ControlPointMediatorException.FailType.FAILED_TO_ADD_CP);
			}
		}
		else {
			throw new ControlPointMediatorException(fail);
		}
	}

	/**
	 * Runs the same adapter check as addControlPoint, but without adding anything or throwing.
	 */
	public ControlPointMediatorException.FailType validateAddControlPoint(ControlPoint newControlPoint) {
		return dataStore.getTargetEmulationAdapter().validateAddControlPoint(newControlPoint,this);
	}

	/**
	 * Sends no notification; the mediator's commit empties the store this way before re-adding
	 * points.
	 */
	public void clear(){
		this.controlPoints.clear();
	}

	/**
	 * Tests membership with the points' equals, not by UUID.
	 */
	public boolean contains(ControlPoint newControlPoint)
	{
		return this.controlPoints.contains(newControlPoint);
	}

	public void deleteControlPoint(int index)
	{
		if ((index < 0) || (index >= this.controlPoints.size())) {
			throw new IndexOutOfBoundsException(resourceBundle.getString("INVALID_CONTROL_POINT_INDEX"));
		}
		this.controlPoints.remove(index);
	}

	/**
	 * Lookup is by UUID, so a different instance with the same UUID removes the stored one; an
	 * unmatched UUID throws CANT_DELETE_NON_EXISTING_BP.
	 */
	public void deleteControlPoint(ControlPoint controlPoint)
	{
		ControlPoint theControlPoint = this.getControlPoint(controlPoint.getUUID());
		if (theControlPoint != null) {
			this.controlPoints.remove(theControlPoint);
		} else {
			throw new ControlPointMediatorException(ControlPointMediatorException.FailType.CANT_DELETE_NON_EXISTING_BP);
		}
	}

	/**
	 * An unknown UUID makes the lookup return null, which the next call dereferences, so it fails
	 * with a NullPointerException.
	 */
	public void deleteControlPoint(UUID u)
	{
		this.deleteControlPoint(this.getControlPoint(u));
	}

	/**
	 * Always sends CPS_STORE_CHANGED; it iterates the live observer Vector, so changing the
	 * observer list during an update can throw ConcurrentModificationException.
	 */
	public void notifyObservers()
	{
		Iterator<ControlPointStoreObserver> obsIter = this.observers.iterator();
		while(obsIter.hasNext()) {
			ControlPointStoreObserver obs = obsIter.next();
			obs.update(this, ControlPointStoreObserver.ControlPointStoreEvent.CPS_STORE_CHANGED);
		}
	}

	public void notifyObservers(ControlPointStoreObserver.ControlPointStoreEvent event)
	{
		Iterator<ControlPointStoreObserver> obsIter = this.observers.iterator();
		while(obsIter.hasNext()) {
			ControlPointStoreObserver obs = obsIter.next();
			obs.update(this, event);
		}
	}

	public void removeObserver(ControlPointStoreObserver observer)
	{
		this.observers.remove(observer);
	}

	// validates the writable control point store; scans for stopwatch start and stop CP's,
	// but currently always passes
	public ControlPointMediatorException.FailType validate()
	{
		boolean startFound = false;
		boolean stopFound = false;

		for(ControlPoint cp:this.controlPoints) {
			ControlPoint.Toggle t = cp.getStopwatchToggle();
			if (t == ControlPoint.Toggle.START) {
				startFound = true;
			}
			if (t == ControlPoint.Toggle.STOP) {
				stopFound = true;
			}
		}

		return ControlPointMediatorException.FailType.NO_FAIL;
	}

	/**
	 * Must run before the capacity methods, addControlPoint or setSoftwareBreakpointsEnabled are
	 * used.
	 */
	public void init(ControlPointMediatorDataStore DS){
		this.dataStore = DS;
	}

	// resolve each control point against the current tool
	public void resolve() {
		// Every stored point must be a DefaultControlPoint for this cast.
		for(ControlPoint cp:controlPoints){
			((DefaultControlPoint)cp).resolve();
		}
	}

	// returns a vector of all control points which match the query object
	public Collection<ControlPoint> query(ControlPointQuery q) {
		// The returned Vector is new, but it holds the same point objects as the store.
		Vector<ControlPoint> retVal = new Vector<ControlPoint>();
		for(ControlPoint cp:controlPoints) {
			if (q.filter(cp)) {
				retVal.add(cp);
			}
		}
		return retVal;
	}

	// same as above, but for writable collection, uses the mediator's sandbox for source
	public Collection<WritableControlPoint> queryWritable(ControlPointQuery q) {
		Vector<WritableControlPoint> retVal = new Vector<WritableControlPoint>();
		// The source is the mediator's current sandbox, not this store, so the result is the same
		// whichever store this is called on.
		WritableControlPointStore cpStore = dataStore.getControlPointMediator().getSandbox();
		// a null source is allowable, e.g. when no sandbox is checked out.
		if (cpStore != null) {
			for(int c=0 ; c<cpStore.getNumberControlPoints() ; c++) {
				WritableControlPoint wcp = cpStore.getWritableControlPoint(c);
				if (q.filter(wcp)) {
					retVal.add(wcp);
				}
			}
		}
		return retVal;
	}

	// returns the current x-sbps enabled state
    public boolean getSoftwareBreakpointsEnabled() {
    	// Reports false before init instead of failing on a null data store.
    	boolean retVal = false;
    	if (this.dataStore != null) {
    		retVal = this.dataStore.getSoftwareBreakpointsEnabled();
    	}
        return retVal;
    }
	
    // sets the software breakpoints enable state
    // attempts to set the x-sbp property of all CP's to match it.
    // if that fails, or the store overflows, all CP's are set to hardware and disabled.
    public void setSoftwareBreakpointsEnabled(boolean e) {
    	// Changes only the points' flags; the data store's own setting is not touched here.
    	boolean disableAllNeeded = false;

    	// try to set x-sbp all CP's
    	for(ControlPoint cp:this.controlPoints){
			DefaultControlPoint dcp = (DefaultControlPoint)cp;

    		// if enabling, push state at all cp's
    		if (e) {
    			// A point that refuses the switch simply stays hardware, and this is not treated
    			// as a failure.
    			if (dcp.validateNewIsSoftwareBreakpoint(true) == ControlPointMediatorException.FailType.NO_FAIL) {
    				dcp.setIsSoftwareBreakpoint(true);
    			}
    		}
    		// else if disabling, unset only those CP's which are currently software breakpoints
    		else if (dcp.getIsSoftwareBreakpoint()) {
    			// The first refusal stops the loop; points already switched to hardware stay that
    			// way, and the pass below then resets every point.
    			if (dcp.validateNewIsSoftwareBreakpoint(false) != ControlPointMediatorException.FailType.NO_FAIL) {
    				// there are more than max bps, so need to go a different route
    				disableAllNeeded = true;
    				break;
    			}
    			dcp.setIsSoftwareBreakpoint(false);
    		}
    	}

    	// if none failed, check ALL cp's in case the store is overflowed
    	if (!disableAllNeeded) {
    		// The adapter checks the whole store after the per-point flips, since each point was
    		// validated on its own.
    		if (this.dataStore.getTargetEmulationAdapter().controlPointStoreOverflowed(this)) {
    			disableAllNeeded = true;
    		}
    	}

		if (disableAllNeeded) {
			// set all to hardware and disable them
			for(ControlPoint cp:this.controlPoints){
				DefaultControlPoint dcp = (DefaultControlPoint)cp;
				// These setters skip validation, so every point ends up as a disabled hardware
				// point whatever its own rules are.
				dcp.setIsSoftwareBreakpointNoValidate(false);
				dcp.setEnabledNoValidate(false);
			}
		}
    }

	@Override
	public Iterator<ControlPoint> iterator() {
		// Vector's fail-fast iterator: remove() through it deletes from the store, and changing
		// the store while iterating throws.
		return controlPoints.iterator();
	}
}
