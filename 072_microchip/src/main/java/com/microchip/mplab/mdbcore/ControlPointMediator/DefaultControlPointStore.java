package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint.Toggle;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorException.FailType;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver.ControlPointStoreEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The <code>DefaultControlPointStore</code> class provides a default implementation of 
 * <code>WritableControlPointStore</code>.
 */
public class DefaultControlPointStore implements WritableControlPointStore {

    /**
     * <code>dataStore</code> is reference to the <code>ControlPointMediatorDataStore</code>
     */
    protected ControlPointMediatorDataStore dataStore = null;
    /**
     * <code>observers</code> is a vector of all registered observers
     */
    protected Vector<ControlPointStoreObserver> observers = new Vector<>();
    /**
     * <code>mediator</code> is the <code>ControlPointMediator</code>
     */
    protected ControlPointMediator mediator = null;
    /**
     * <code>controlPoints</code> is a <code>CopyOnWriteArrayList</code> of all control points
     */
    protected CopyOnWriteArrayList<ControlPoint> controlPoints = new CopyOnWriteArrayList<>();
    /**
     * <code>resourceBundle</code> the <code>ResourceBundle</code> for this package
     */
    protected static ResourceBundle resourceBundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/ControlPointMediator/Bundle");
    /**
     * <code>NewCPs</code> holds the current list of new control points.
     */
    protected CopyOnWriteArrayList<ControlPoint> NewCPs = new CopyOnWriteArrayList<>();

    /**
     * Register a <code>ControlPointStoreObserver</code> with this store.
     *
     * @param observer <code>ControlPointStoreObserver</code> - the observer to add
     */
    @Override
    public void addObserver(ControlPointStoreObserver observer) {
        observers.add(observer);
    }

    /**
     * Log the contents of the control point store.
     */
    @Override
    public void log() {
        Logger logger = MPLABLogger.mplog;
        int CPNum = 0;
        logger.log(Level.FINE, "Dump of control point store following...");
        for (ControlPoint cp : controlPoints) {
            logger.log(Level.FINE, String.format("Control point number %d:", CPNum++));
            cp.log();
        }
        logger.log(Level.FINE, "End Dump of control point store.");
    }

    /**
     * Get the number of control points currently in store.
     *
     * @returns The number of control points currently in store
     */
    @Override
    public int getNumberControlPoints() {
        return controlPoints.size();
    }

    /**
     * Get the number of available program control points in the store.  Takes into account
     * hardware availability.
     *
     * @returns The number of available program control points 
     */
    @Override
    public int getNumberAvailableProgramControlPoints() {
        // Starts from the hardware instruction maximum minus the enabled program breakpoints; e.g.
        // a maximum of 4 with 3 enabled leaves 1. The result can be negative when more are enabled
        // than the hardware holds.
        int numBPs = dataStore.getMaxInstructionBPs() - query(new EnabledProgramBreakPoints()).size();
        // When instruction and data breakpoints share one pool, enabled data breakpoints also use
        // it; e.g. 4 - 3 - 2 gives -1.
        if (!dataStore.getInstructionAndDataBPsSeparate()) {
            numBPs -= query(new EnabledDataBreakPoints()).size();
        }
        return numBPs;
    }

    /**
     * Get the number of available control points in the store.  Takes into account hardware 
     * availability.  When data and program breakpoints are separate, includes both.
     *
     * @returns The number of available control points 
     */
    @Override
    public int getNumberAvailableControlPoints() {
        // With a shared pool the program count already covers data breakpoints, so only that count
        // is returned.
        int numBPs = getNumberAvailableProgramControlPoints();
        if (dataStore.getInstructionAndDataBPsSeparate()) {
            // With separate pools the two independent counts are added, e.g. 2 program plus 1 data
            // gives 3.
            numBPs = getNumberAvailableProgramControlPoints() + getNumberAvailableDataControlPoints();
        }
        return numBPs;
    }

    /**
     * Return true if it's OK to add a simple break point.  Always true when software 
     * breakpoints are enabled, otherwise depends on program breakpoint availability.
     *
     * @returns boolean - whether it's OK to add a simple break point
     */
    @Override
    public boolean isOKToAddSimpleProgramControlPoint() {
        // With software breakpoints on, a simple breakpoint never needs a hardware slot, so the
        // answer is always true.
        boolean retVal = true;
        if (!dataStore.getSoftwareBreakpointsEnabled()) {
            retVal = getNumberAvailableProgramControlPoints() > 0;
        }
        return retVal;
    }

    /**
     * Get the number of available data control points in the control point store.  Takes
     * into account hardware available.
     *
     * @returns The number of available data control points in the control point store
     */
    @Override
    public int getNumberAvailableDataControlPoints() {
        int numAvailableDataControlPoints = 0;
        Collection<ControlPoint> cpCollection = null;
        if (dataStore.getInstructionAndDataBPsSeparate()) {
            // Data breakpoints have their own resources: count only enabled data breakpoints
            cpCollection = query(new ControlPointQuery() {
                @Override
                public boolean filter(ControlPoint cp) {
                    // Only enabled data breakpoints take a data slot when the pools are separate.
                    return cp.getBreakType() == ControlPoint.BreakType.DATA && cp.getEnabled();
                }
            });
            int numEnabledDataBPs = cpCollection.size();
            numAvailableDataControlPoints = dataStore.getMaxDataBPs() - numEnabledDataBPs;
        } else {
            // Shared resources: every enabled advanced breakpoint uses one
            cpCollection = query(new ControlPointQuery() {
                @Override
                public boolean filter(ControlPoint cp) {
                    // In a shared pool, each enabled advanced breakpoint takes one data slot.
                    return cp.getEnabled() && cp.isAdvanced();
                }
            });
            int numEnabledBPs = cpCollection.size();
            if (dataStore.getSimpleBreakpointsSupported()) {
                // Counts attached, enabled simple breakpoints beyond the simple maximum; e.g. 5
                // attached with a maximum of 3 gives 2 over, and a negative result means no
                // overflow.
                int numSimpleBPsOverMax = query(new ControlPointQuery() {
                    @Override
                    public boolean filter(ControlPoint cp) {
                        return cp.isSimple() && cp.getEnabled() && !cp.isDetached();
                    }
                }).size()
                        - dataStore.getMaxSimpleBPs();
                // Simple breakpoints beyond the simple maximum take advanced resources
                if (numSimpleBPsOverMax > 0) {
                    numEnabledBPs += numSimpleBPsOverMax;
                }
            }
            // Clamped at zero, so this branch never reports a negative count, unlike the
            // separate-pool branch.
            numAvailableDataControlPoints = Math.max(0, dataStore.getMaxDataBPs() - numEnabledBPs);
        }
        return numAvailableDataControlPoints;
    }

    /**
     * Get the number of available advanced control points in the control point store.  Takes
     * into account hardware available.
     *
     * @returns The number of available advanced control points in the control point store
     */
    @Override
    public int getNumberAvailableAdvancedControlPoints() {
        // Advanced maximum minus enabled advanced breakpoints; this result is not clamped and can
        // go negative.
        int numBPs = dataStore.getMaxAdvancedBPs() - query(new ControlPointQuery() {
            @Override
            public boolean filter(ControlPoint cp) {
                return cp.isAdvanced() && cp.getEnabled();
            }
        }).size();
        // Simple breakpoints beyond the maximum number of simple breakpoints 
        // take advanced resources
        if (dataStore.getSimpleBreakpointsSupported()) {
            // Same overflow rule as for data slots: simple breakpoints over the simple maximum
            // take advanced slots, e.g. an advanced maximum of 4 with 1 advanced and 2 overflow
            // leaves 1.
            int numSimpleBPsOverMax = query(new ControlPointQuery() {
                @Override
                public boolean filter(ControlPoint cp) {
                    return cp.isSimple() && cp.getEnabled() && !cp.isDetached();
                }
            }).size() - dataStore.getMaxSimpleBPs();
            if (numSimpleBPsOverMax > 0) {
                numBPs -= numSimpleBPsOverMax;
            }
        }
        return numBPs;
    }

    /**
     * Get the number of available simple control points in the control point store.  Takes
     * into account hardware available.
     *
     * @returns The number of available simple control points in the control point store
     */
    @Override
    public int getNumberAvailableSimpleControlPoints() {
        // Subtract attached hardware breakpoints from the instruction breakpoint maximum, 
        // never going below zero
        int numAvailableSimpleControlPoints = dataStore.getMaxInstructionBPs();
        // Nothing is subtracted when the maximum is zero or less; the clamp below still forces a
        // negative maximum to zero.
        if (numAvailableSimpleControlPoints > 0) {
            numAvailableSimpleControlPoints -= query(new ControlPointQuery() {
                @Override
                public boolean filter(ControlPoint cp) {
                    // Counts attached hardware breakpoints of both kinds, enabled or not; software
                    // and detached ones take no instruction slot.
                    return (cp.isSimple() || cp.isAdvanced()) && !cp.getIsSoftwareBreakpoint() && !cp.isDetached();
                }
            }).size();
        }
        if (numAvailableSimpleControlPoints < 0) {
            numAvailableSimpleControlPoints = 0;
        }
        return numAvailableSimpleControlPoints;
    }

    /**
     * Get the control point at index <code>index</code>
     *
     * @param index - The index of the control point to get
     * @returns The control point at index <code>index</code>
     * @throws IndexOutOfBoundsException if index is negative or out of range
     */
    @Override
    public ControlPoint getControlPoint(int index) {
        if (index >= 0 && index < controlPoints.size()) {
            return controlPoints.get(index);
        }
        throw new IndexOutOfBoundsException(resourceBundle.getString("INVALID_CONTROL_POINT_INDEX"));
    }

    /**
     * Get the control point with identifier <code>u</code> or null if none.
     *
     * @param u - The UUID of the control point to retrieve 
     * @returns The control point with the identifier <code>u</code> or null if no such 
     * control point is in the control point store
     */
    @Override
    public ControlPoint getControlPoint(UUID u) {
        ControlPoint retVal = null;
        for (ControlPoint cp : controlPoints) {
            // A null u (a breakpoint whose control point is not made yet) matches none; returns
            // the first match, or null if none.
            if (cp.getUUID().equals(u)) {
                retVal = cp;
                break;
            }
        }
        return retVal;
    }

    /**
     * Get the control point at index <code>index</code> as a <code>WritableControlPoint</code>
     *
     * @param index - The index of the control point to get
     * @returns The writable control point at index <code>index</code>
     * @throws IndexOutOfBoundsException if index is negative or out of range
     */
    @Override
    public WritableControlPoint getWritableControlPoint(int index) {
        if (index >= 0 && index < controlPoints.size()) {
            // The cast throws ClassCastException if the stored point is not a
            // WritableControlPoint.
            return (WritableControlPoint) controlPoints.get(index);
        }
        throw new IndexOutOfBoundsException(resourceBundle.getString("INVALID_CONTROL_POINT_INDEX"));
    }

    /**
     * Get the control point with identifier <code>u</code> as a 
     * <code>WritableControlPoint</code> or null if none.
     *
     * @param u - The UUID of the control point to retrieve 
     * @returns The writable control point with the identifier <code>u</code> or null if no 
     * such control point is in the control point store.
     */
    @Override
    public WritableControlPoint getWritableControlPoint(UUID u) {
        WritableControlPoint retVal = null;
        for (ControlPoint cp : controlPoints) {
            if (cp.getUUID().equals(u)) {
                retVal = (WritableControlPoint) cp;
                break;
            }
        }
        return retVal;
    }

    /**
     * Create a new control point in a default state and add it to the control point store.
     * @returns The (default) new control point
     */
    @Override
    public WritableControlPoint getNewControlPoint() {
        // The point is built on the current data store, so init must run first; if the add is
        // refused the exception propagates and the new point is not returned.
        DefaultControlPoint newControlPoint = new DefaultControlPoint(dataStore);
        addControlPoint(newControlPoint);
        return newControlPoint;
    }

    /**
     * Add the new control point to the control point store.
     * @param newControlPoint - The control point to add to the control point store.
     * @throws ControlPointMediatorException with type FailType.  Check the 
     * ControlPointMediatorException FailType enum definition to figure out why this 
     * method might fail.
     */
    public void addControlPoint(ControlPoint newControlPoint) {
        // The emulation adapter decides whether the point fits; any result other than NO_FAIL is
        // thrown as the exception below.
        FailType fail = dataStore.getTargetEmulationAdapter().validateAddControlPoint(newControlPoint, this);
        if (fail == FailType.NO_FAIL) {
            // Assumes every added point is a DefaultControlPoint, otherwise ClassCastException.
            DefaultControlPoint dcp = (DefaultControlPoint) newControlPoint;
            boolean softwareBreakpointsEnabled = dataStore.getSoftwareBreakpointsEnabled();
            // A point that is not delayed is switched to match the store-wide software breakpoint
            // setting. If that switch fails validation, the point is still added in its current
            // mode.
            if (!dcp.getDelayedSWBP() && (softwareBreakpointsEnabled != newControlPoint.getIsSoftwareBreakpoint())) {
                if (dcp.validateNewIsSoftwareBreakpoint(softwareBreakpointsEnabled) == FailType.NO_FAIL) {
                    dcp.setIsSoftwareBreakpoint(softwareBreakpointsEnabled);
                }
            }
            // The add is a plain list add, so the same point can be stored twice.
            if (!controlPoints.add(newControlPoint)) {
                throw new ControlPointMediatorException(FailType.FAILED_TO_ADD_CP);
            }
            return;
        }
        throw new ControlPointMediatorException(fail);
    }

    /**
     * Determine whether you can add this control point to this control 
     * point store or not.
     * @param newControlPoint - The control point to add to the control point store.
     * @return <code>FailType</code> if it's not OK to add the control point to the control
     * point store, <code>FailType.NO_FAIL</code> if it's OK.
     */
    public FailType validateAddControlPoint(ControlPoint newControlPoint) {
        return dataStore.getTargetEmulationAdapter().validateAddControlPoint(newControlPoint, this);
    }

    /**
     * Clear the control point store.
     */
    @Override
    public void clear() {
        // Observers are not notified here, and the new control point list is left as is.
        controlPoints.clear();
    }

    /**
     * Returns true if the control point store contains <code>newControlPoint</code>
     * @param newControlPoint - The control point to check for membership in the control point 
     * store.
     * @return boolean flag set to true if the control point store contains 
     * <code>newControlPoint</code>
     */
    public boolean contains(ControlPoint newControlPoint) {
        return controlPoints.contains(newControlPoint);
    }

    /**
     * Delete the control point at index <code>index</code>
     * @param index - The index of the control point to delete
     * @throws IndexOutOfBoundsException if <code>index</code> is negative or out of range
     */
    @Override
    public void deleteControlPoint(int index) {
        if (index >= 0 && index < controlPoints.size()) {
            // Get the control point first as a bounds check
            getControlPoint(index);
            // Later indexes shift down by one after removal.
            controlPoints.remove(index);
        } else {
            throw new IndexOutOfBoundsException(resourceBundle.getString("INVALID_CONTROL_POINT_INDEX"));
        }
    }

    /**
     * Delete the control point with UUID of  <code>controlPoint</code>
     * Only deletes the control point from control point store.
     * @param controlPoint - The <code>ControlPoint</code> to be deleted
     * @throws ControlPointMediatorException FailType.CANT_DELETE_NON_EXISTING_BP
     */
    @Override
    public void deleteControlPoint(ControlPoint controlPoint) {
        // Matching is by UUID, so another object with the same UUID removes the stored one.
        ControlPoint theControlPoint = getControlPoint(controlPoint.getUUID());
        if (theControlPoint == null) {
            throw new ControlPointMediatorException(FailType.CANT_DELETE_NON_EXISTING_BP);
        }
        controlPoints.remove(theControlPoint);
    }

    /**
     * Delete the control point with identifier <code>u</code>
     * @param u - The ID of the control point to delete
     */
    @Override
    public void deleteControlPoint(UUID u) {
        // An unknown UUID gives null here, which fails in the overload when it reads the UUID.
        deleteControlPoint(getControlPoint(u));
    }

    /**
     * Notify all the observers that the <code>ControlPointStore</code> changed.
     */
    public void notifyObservers() {
        // A Vector iterator fails fast, so an observer that adds or removes observers during
        // update can cause ConcurrentModificationException.
        for (ControlPointStoreObserver observer : observers) {
            observer.update(this, ControlPointStoreEvent.CPS_STORE_CHANGED);
        }
    }

    /**
     * Notify all the observers of the given <code>ControlPointStore</code> event.
     * @param event <code>ControlPointStoreEvent</code> - the event to pass to the observers
     */
    public void notifyObservers(ControlPointStoreEvent event) {
        for (ControlPointStoreObserver observer : observers) {
            observer.update(this, event);
        }
    }

    /**
     * Remove an observer from the list of observers of this class
     * @param observer - The observer to remove
     */
    @Override
    public void removeObserver(ControlPointStoreObserver observer) {
        observers.remove(observer);
    }

    /**
     * Get a copy of the list of the new control points.
     * @returns  <code>Collection</code> of control points.
     */
    @Override
    public synchronized Collection<ControlPoint> GetNewControlPoints() {
        // The returned list is a snapshot, so later changes to NewCPs do not show in it.
        ArrayList<ControlPoint> CPs = new ArrayList<>();
        for (ControlPoint CP : NewCPs) {
            CPs.add(CP);
        }
        return CPs;
    }

    /**
     * Set the list of the new control points
     * @param CPs <code>Collection</code> of control points
     */
    protected void setNewControlPoints(Collection<ControlPoint> CPs) {
        // Clear then add is not atomic; a concurrent reader can see an empty or partial list.
        NewCPs.clear();
        for (ControlPoint CP : CPs) {
            NewCPs.add(CP);
        }
    }

    /**
     * Validate the control point store.  Looks for stopwatch start and stop toggles but 
     * currently always succeeds.
     * @return <code>FailType</code> which will have a value of FailType.NO_FAIL if 
     * validation succeeds
     */
    @Override
    public FailType validate() {
        boolean startFound = false;
        boolean stopFound = false;
        // The start and stop flags are computed but do not affect the result.
        for (ControlPoint cp : controlPoints) {
            Toggle t = cp.getStopwatchToggle();
            if ((t == Toggle.START)) {
                startFound = true;
            }
            if ((t == Toggle.STOP)) {
                stopFound = true;
            }
        }
        return FailType.NO_FAIL;
    }

    /**
     * Initialize data store.
     * @param DS <code>ControlPointMediatorDataStore</code> reference to data store.
     */
    @Override
    public void init(ControlPointMediatorDataStore DS) {
        dataStore = DS;
    }

    /**
     * Resolve all control points in this control point store.
     */
    public void resolve() {
        // Assumes every stored point is a DefaultControlPoint.
        for (ControlPoint cp : controlPoints) {
            ((DefaultControlPoint) cp).resolve();
        }
    }

    /**
     * Get control points fulfilling the query specified by <code>q</code>
     * @param q <code>ControlPointQuery q</code> the query to run on this 
     * <code>ControlPointStore</code>
     * @return Collection of <code>ControlPoint</code> the control points in this 
     * <code>ControlPointStore</code> which match the query specified by <code>q</code>
     */
    @Override
    public Collection<ControlPoint> query(ControlPointQuery q) {
        Vector<ControlPoint> retVal = new Vector<>();
        // Iterates a copy-on-write snapshot, so concurrent changes do not disturb the query; the
        // result is a new Vector.
        for (ControlPoint cp : controlPoints) {
            if (q.filter(cp)) {
                retVal.add(cp);
            }
        }
        return retVal;
    }

    /**
     * Get writable control points of the mediator's sandbox store fulfilling the query 
     * specified by <code>q</code>
     * @param q <code>ControlPointQuery q</code> the query to run on the sandbox 
     * <code>ControlPointStore</code>
     * @return Collection of <code>WritableControlPoint</code> the control points in the 
     * sandbox store which match the query specified by <code>q</code>
     */
    @Override
    public Collection<WritableControlPoint> queryWritable(ControlPointQuery q) {
        Vector<WritableControlPoint> retVal = new Vector<>();
        // Reads the mediator's sandbox store, not this store; a null sandbox gives an empty
        // result.
        WritableControlPointStore wcpStore = dataStore.getControlPointMediator().getSandbox();
        if (wcpStore != null) {
            // Index access re-reads the size on each pass, so a concurrent removal in the sandbox
            // can throw IndexOutOfBoundsException.
            for (int c = 0; c < wcpStore.getNumberControlPoints(); c++) {
                WritableControlPoint wcp = wcpStore.getWritableControlPoint(c);
                if (q.filter(wcp)) {
                    retVal.add(wcp);
                }
            }
        }
        return retVal;
    }

    /**
     * Get whether software breakpoints are enabled or disabled.
     * @returns <code>true</code> if software breakpoints are enabled, <code>false</code> 
     * if they're disabled or there is no data store.
     */
    @Override
    public boolean getSoftwareBreakpointsEnabled() {
        boolean retVal = false;
        if (dataStore != null) {
            retVal = dataStore.getSoftwareBreakpointsEnabled();
        }
        return retVal;
    }

    /**
     * Set the software breakpoints enabled or disabled.
     * Each control point is switched where validation allows.  If a software breakpoint 
     * can't be turned back into a hardware one, or the store overflows, all control 
     * points are disabled.
     * 
     * @param e boolean - which turn software breakpoints on or off
     */
    public void setSoftwareBreakpointsEnabled(boolean e) {
        boolean disableAllNeeded = false;
        // Turning software on switches every point that validates, and points that fail keep their
        // mode. Turning software off stops at the first point that cannot return to hardware.
        for (ControlPoint cp : controlPoints) {
            DefaultControlPoint dcp = (DefaultControlPoint) cp;
            if (e) {
                if (dcp.validateNewIsSoftwareBreakpoint(true) == FailType.NO_FAIL) {
                    dcp.setIsSoftwareBreakpoint(true);
                }
            } else {
                if (dcp.getIsSoftwareBreakpoint()) {
                    if (dcp.validateNewIsSoftwareBreakpoint(false) == FailType.NO_FAIL) {
                        dcp.setIsSoftwareBreakpoint(false);
                    } else {
                        disableAllNeeded = true;
                        break;
                    }
                }
            }
        }
        // Even after every switch succeeds, the adapter may report more points than the hardware
        // holds.
        if (!disableAllNeeded && dataStore.getTargetEmulationAdapter().controlPointStoreOverflowed(this)) {
            disableAllNeeded = true;
        }
        if (disableAllNeeded) {
            // As a fallback every point becomes a hardware breakpoint and is disabled, bypassing
            // validation so this step cannot fail.
            for (ControlPoint cp : controlPoints) {
                DefaultControlPoint dcp = (DefaultControlPoint) cp;
                dcp.setIsSoftwareBreakpointNoValidate(false);
                dcp.setEnabledNoValidate(false);
            }
        }
    }

    /**
     * Get an iterator for the control points in this control point store
     * @return Iterator of ControlPoint
     */
    @Override
    public Iterator<ControlPoint> iterator() {
        return controlPoints.iterator();
    }
}
