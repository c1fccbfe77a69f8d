package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.util.observers.Observer;

import java.util.Collection;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.lookup.ServiceProvider;

/**
 * Owns the live control point store and at most one sandbox copy of it; edits go into the sandbox
 * and reach the live store only through commitWritableControlPointStore.
 */
@ServiceProvider(service = ControlPointMediator.class)
public class DefaultControlPointMediator implements ControlPointMediator, Party {
	private class DelayedControlPointsQuery implements ControlPointQuery {
		public boolean filter(ControlPoint cp) {
			return cp.getDelayedSWBP();
		}
	}
	// data
	protected Assembly assembly = null;
	protected WritableControlPointStore controlPointStore = null;
	protected ControlPointMediatorDataStore dataStore = null;
	protected Logger logger;
	protected WritableControlPointStore sandbox = null;
	protected TargetEmulationAdapter targetEmulationAdapter = null;
	protected Lock writableLock = null;

	protected static ResourceBundle resourceBundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/ControlPointMediator/Bundle");

	/**
	 * Order matters: the data store must be initialised from the assembly before the logger and
	 * adapter type are read from it, and the stores and adapter must be registered in the data
	 * store before their own init calls receive it.
	 */
	private void init() {

		controlPointStore = new DefaultControlPointStore();
		dataStore = new DefaultControlPointMediatorDataStore();
		sandbox = null;
		writableLock = new ReentrantLock();

		this.dataStore.init(assembly);

		this.logger = dataStore.getLogger();

		// Picks the adapter from the data store, so it must run after dataStore.init; the adapter
		// is not rebuilt on a tool change.
		getNewTargetEmulationAdapter();

		this.dataStore.setControlPointMediator(this);
		this.dataStore.setControlPointStore(controlPointStore);
		this.dataStore.setTargetEmulationAdapater(targetEmulationAdapter);
		this.controlPointStore.init(this.dataStore);
		this.targetEmulationAdapter.init(this.dataStore);
		// The controllers are shared by all control points; the trace controller reads the
		// emulation capabilities, so it is made once the data store is set up.
		this.dataStore.setStopwatchController(new DefaultStopwatchController());
		this.dataStore.setTraceController(new DefaultTraceController(this));
		this.dataStore.setTriggerController(new DefaultDeviceTriggerController());

		// The cast assumes every update delivered to this observer carries an Assembly.EVENTS
		// value.
		assembly.Attach(new Observer(){

			public void Update(Object arg) {
				if ((Assembly.EVENTS) arg == Assembly.EVENTS.TOOL_CHANGE) {
					toolChange();
				}
			}

		},Assembly.EVENTS.TOOL_CHANGE);

		this.logger.log(Level.FINE, "Init: dev=" + assembly.GetDeviceName() + " tool=" + this.dataStore.getToolName());
	}

	/**
	 * Re-initialises the data store and re-resolves the live store's points; the sandbox, if one
	 * is checked out, is not resolved here.
	 */
	public void toolChange() {
		logger.log(Level.FINE,"ControlPointMediator.toolChange");
		// re-grab the data store, since tool change, may change constants
		this.dataStore.init(this.assembly);
		// resolve all control points against the new tool
		((DefaultControlPointStore)this.controlPointStore).resolve();
		logger.log(Level.FINE,"ControlPointMediator.toolChange dev="+assembly.GetDeviceName()+" tool="+this.dataStore.getToolName());
	}

	private void getNewTargetEmulationAdapter() {
		// An adapter type without a case here leaves targetEmulationAdapter null, so the log line
		// and init would fail with a NullPointerException.
		switch (this.dataStore.getTargetEmulationAdapterType()) {
		case TBaseline:
			this.targetEmulationAdapter = new TargetEmulationAdapterBaseline();
			break;
		case T16F:
			this.targetEmulationAdapter = new TargetEmulationAdapter16F();
			break;
		case T18F:
			this.targetEmulationAdapter = new TargetEmulationAdapter18F();
			break;
		case DSPIC30:
			this.targetEmulationAdapter = new TargetEmulationAdapterDSPIC30();
			break;
		case T727_V2:
			this.targetEmulationAdapter = new TargetEmulationAdapter727V2();
			break;
		case ENH_MID_V1:
			this.targetEmulationAdapter = new TargetEmulationAdapterEnhancedMidrangeV1();
			break;
		case ENH_MID_V2:
			this.targetEmulationAdapter = new TargetEmulationAdapterEnhancedMidrangeV2();
			break;
		case ENH_MID_V3:
			this.targetEmulationAdapter = new TargetEmulationAdapterEnhancedMidrangeV3();
			break;
		case ICDV1:
			this.targetEmulationAdapter = new TargetEmulationAdapterICDV1();
			break;
		case ICDV2:
			this.targetEmulationAdapter = new TargetEmulationAdapterICDV2();
			break;
		case ICDV3:
			this.targetEmulationAdapter = new TargetEmulationAdapterICDV3();
			break;
		case ICDV4:
			this.targetEmulationAdapter = new TargetEmulationAdapterICDV4();
			break;
		case ICDV5:
			this.targetEmulationAdapter = new TargetEmulationAdapterICDV5();
			break;
		case PIC32:
			this.targetEmulationAdapter = new TargetEmulationAdapterPIC32();
			break;
		case PIC32BVCI:
			this.targetEmulationAdapter = new TargetEmulationAdapterPIC32BVCI();
			break;
		case T10F320_V2:
			this.targetEmulationAdapter = new TargetEmulationAdapter10F320_V2();
			break;
		case DEFAULT:
			this.targetEmulationAdapter = new TargetEmulationAdapterDefault();
			break;
		}
		logger.log(Level.FINE, "New TEA="+this.targetEmulationAdapter.getClass().getSimpleName());
	}

	public ControlPointStore getControlPointStore() {
		return controlPointStore;
	}

	/**
	 * Grants the sandbox only when none is checked out; a second caller gets null until the holder
	 * commits or releases.
	 */
	public WritableControlPointStore getWritableControlPointStore() {

		WritableControlPointStore retVal = null;

		writableLock.lock();
		try {
			if (this.sandbox == null) {
				this.sandbox = new DefaultControlPointStore();
				this.sandbox.init(dataStore);
				// Each live point is wrapped in a new DefaultControlPoint, so edits in the sandbox
				// do not touch the live points until commit.
				for (int CP=0 ; CP<controlPointStore.getNumberControlPoints() ; CP++) {
					((DefaultControlPointStore)this.sandbox).addControlPoint(new DefaultControlPoint(controlPointStore.getControlPoint(CP)));
				}
				retVal = this.sandbox;
			}
		} finally {
			writableLock.unlock();
		}
		logger.log(Level.FINE, "Sandbox "+(retVal != null?"granted":"denied"));
		return retVal;
	}

	/**
	 * Requires the exact sandbox object handed out by getWritableControlPointStore; the sandbox
	 * stays checked out afterwards.
	 */
	public void commitWritableControlPointStore(WritableControlPointStore newControlPointStore) {
		
		boolean runtimeCommitFailed = false;
		boolean runtimeBPsSupported = dataStore.getRuntimeBreakpointsSupported();
		ToolState toolState = dataStore.getToolState();
		dataStore.getSoftwareBreakpointsEnabled();
		// if everything is equal, don't send a notification (all IDE child nodes should update correctly on their own)
		boolean suppressNotify = true;

		writableLock.lock();

		try {

			// see if the sandbox checks out
			if ((this.sandbox == null) || (newControlPointStore != this.sandbox)) {
				throw new ControlPointMediatorException(ControlPointMediatorException.FailType.INVALID_SANDBOX);
			}

			// defer all notifications so we can run the validate loop and hopefully get a NO_FAIL
			// before hoisting notifications
			Vector<ControlPoint> needsNotify = new Vector<ControlPoint>();

			ControlPointMediatorException.FailType ft = newControlPointStore.validate();
			if (ft != ControlPointMediatorException.FailType.NO_FAIL) {
				throw new ControlPointMediatorException(ft);
			}

			// transfer all the data over
			// the store is cleared below before the CP's are re-added,
			// so we have to save off a copy here
			Vector<ControlPoint> tempStore = new Vector<ControlPoint>();
			// The old points are kept so existing objects, and the observers attached to them,
			// survive the commit with copied data.
			for (int c=0 ; c<controlPointStore.getNumberControlPoints() ; c++) {
				tempStore.add(controlPointStore.getControlPoint(c));
			}
			((DefaultControlPointStore)this.controlPointStore).clear();

			// standard update
			for (int c=0 ; c<this.sandbox.getNumberControlPoints() ; c++) {

				ControlPoint newCP = this.sandbox.getControlPoint(c);
				ControlPoint oldCP = null;
				for (ControlPoint cp:tempStore) {
					// Points are matched by UUID, so a sandbox point with a UUID absent from the
					// live store is treated as new.
					if (cp.getUUID().compareTo(newCP.getUUID()) == 0) {
						oldCP = cp;
						break;
					}
				}
				if (oldCP != null) {
					if (!((DefaultControlPoint)oldCP).isEqual(newCP)) {
						needsNotify.add(oldCP);
						// re-calculate suppressNotify so we dont do expensive updates when data is in fact equal
						if (!oldCP.getInvisible()) {
							suppressNotify = false;
						}
					}
					((DefaultControlPoint)oldCP).copy(newCP);
					((DefaultControlPointStore)this.controlPointStore).addControlPoint(oldCP);
				} else {
					// a new enabled software bp added while the tool is running is turned into
					// a delayed hardware bp, or disabled if that is not possible
					if ((runtimeBPsSupported) && (newCP.getIsSoftwareBreakpoint())
							&& (newCP.getEnabled()) && (toolState == ToolState.RUNNING)
							) {
						DefaultControlPoint dcp = (DefaultControlPoint)newCP;
						if (dcp.validateNewIsSoftwareBreakpoint(false) == ControlPointMediatorException.FailType.NO_FAIL) {
							dcp.setIsSoftwareBreakpoint(false);
							dcp.setDelayedSWBP(true);
						}
						else {
							// disable bp and alert user in finally clause
							dcp.setEnabled(false);
							// Only recorded here; the exception is thrown after the lock is
							// released, after the commit has already completed.
							runtimeCommitFailed = true;
						}
					}
					((DefaultControlPointStore)this.controlPointStore).addControlPoint(new DefaultControlPoint(newCP));
					// re-calculate suppressNotify so we DO do expensive updates when data is not equal
					if (!newCP.getInvisible()) {
						suppressNotify = false;
					}
				}
			}
			// now notify observers of all changed CP's
			for(ControlPoint CP:needsNotify) {
				((DefaultControlPoint)CP).notifyObservers(ControlPointObserver.ControlPointEvent.CP_CHANGED);
			}
			// then find all CP's that were deleted
			for(ControlPoint oldCP:tempStore) {
				// A live point whose UUID is gone from the sandbox counts as deleted; the live
				// store was already rebuilt without it.
				ControlPoint newCP = this.sandbox.getControlPoint(oldCP.getUUID());
				if (newCP == null) { // no longer in control point store
					// tell the CP's observers that it has been removed
					((DefaultControlPoint)oldCP).notifyObservers(ControlPointObserver.ControlPointEvent.CP_REMOVED);
					if (!oldCP.getInvisible()) {
						suppressNotify = false;
					}
				}
			}

			// finally, if, after taking invisible CP's into account, there are still actual changes
			// notify observers
			if (!suppressNotify) {
				((DefaultControlPointStore)this.controlPointStore).notifyObservers();
			}

		} finally {
			this.writableLock.unlock();
			// Thrown from finally, so the commit stays applied and the final log lines are
			// skipped.
			if (runtimeCommitFailed) {
				throw new ControlPointMediatorException(ControlPointMediatorException.FailType.COULDNT_CONVERT_RUNTIME_SW_BP);
			}
		}

		logger.log(Level.FINE, "Sandbox committed");
		this.controlPointStore.log();
	}

	/**
	 * If the commit throws, the release is skipped and the sandbox stays checked out.
	 */
	public void commitAndReleaseWritableControlPointStore(WritableControlPointStore theControlPointStore) {
		commitWritableControlPointStore(theControlPointStore);
		releaseWritableControlPointStore(theControlPointStore);
	}

	// release the sandbox
	public void releaseWritableControlPointStore(WritableControlPointStore theControlPointStore) {

		// make sure the this.sandbox is the same as being released
		writableLock.lock();
		try {

			// Releasing anything but the current sandbox, or when none is out, throws and keeps
			// the current sandbox.
			if ((theControlPointStore != this.sandbox) || (this.sandbox == null)) {
				throw new ControlPointMediatorException(ControlPointMediatorException.FailType.INVALID_SANDBOX);
			}

			this.sandbox = null;
		} finally {
			writableLock.unlock();
		}
		logger.log(Level.FINE, "Sandbox released");
	}

	public ControlPointMediatorDataStore getControlPointMediatorDataStore() {
		return this.dataStore;
	}

	/**
	 * Read without the lock, so the value may change concurrently.
	 */
	public WritableControlPointStore getSandbox() {
		return this.sandbox;
	}

	public void toTarget(){
		this.targetEmulationAdapter.toTarget();
	}

	public void Engage(Assembly A){
		this.assembly = A;
		init();
	}

	public EmulationCapabilities getEmulationCapabilities() {
		return this.dataStore;
	}

	public void Dismiss(){
		logger.log(Level.FINE, "Dismissed");
		this.assembly = null;
	}

	/**
	 * Runs under the sandbox lock so flipping delayed breakpoints cannot interleave with a commit.
	 */
	public void setToolState(ToolState newState) {
		writableLock.lock();
		try {
			// nothing happens if state is not changing
			if (this.dataStore.getToolState() != newState) {
				// first, set the new state
				this.dataStore.setToolState(newState);
				// if new state is halted, then flip all delayed SWBP's to software breakpoints
				if (newState == ToolState.HALTED) {
					Collection<ControlPoint> delayedCPs = this.controlPointStore.query(new DelayedControlPointsQuery());
					if ((delayedCPs != null) && (delayedCPs.size() > 0)) {
						for(ControlPoint cp:delayedCPs) {
							DefaultControlPoint dcp = (DefaultControlPoint)cp;
							// A delayed point that cannot become a software breakpoint keeps its
							// current type, but its delayed flag is still cleared.
							if (dcp.validateNewIsSoftwareBreakpointUsingCPStore(true) == ControlPointMediatorException.FailType.NO_FAIL) {
								dcp.setIsSoftwareBreakpointNoValidate(true);
							}
							dcp.setDelayedSWBP(false);
							dcp.notifyObservers(ControlPointObserver.ControlPointEvent.CP_CHANGED);
						}
					}
				}
			}
		} finally {
			writableLock.unlock();
		}
	}

	public StopwatchController getStopwatchController() {
		return dataStore.getStopwatchController();
	}

	public TraceController getTraceController() {
		return dataStore.getTraceController();
	}

	public DeviceTriggerController getTriggerController() {
		return dataStore.getTriggerController();
	}
}
