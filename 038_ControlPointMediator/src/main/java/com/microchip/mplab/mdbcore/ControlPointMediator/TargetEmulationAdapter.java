/*
 * Defines how emulator-specific work is handed to an adapter: a data store supplied through init,
 * a toTarget step with no arguments, store capacity checks, resolve and validate methods for
 * ControlPoint settings, and a combiner address lookup. Each resolve method takes only the control
 * point and returns nothing, so it can act only by changing that control point or the adapter's
 * own state. Each per-setting validate method receives the candidate value apart from the control
 * point, together with the ControlPointStore, and reports its outcome as a FailType.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediatorException.FailType;

/**
 * An adapter that copes with the ControlPoint class 
 * and provides emulator-specific semantics for the implementation.
 */
public interface TargetEmulationAdapter {

    /**
     * The only method that receives the ControlPointMediatorDataStore, so any adapter state built
     * from it has to be set up here.
     */
    public void init(ControlPointMediatorDataStore C);
    /**
     * Takes no arguments, so whatever it writes to the target must come from state gathered
     * through init or earlier calls.
     */
    public void toTarget();

    //=== store controls (or codec controls)    
    public boolean controlPointStoreHasRoom (ControlPointStore L, ControlPoint cp);
    /**
     * Judges the store as a whole, unlike controlPointStoreHasRoom, which also receives the
     * control point about to be added.
     */
    public boolean controlPointStoreOverflowed(ControlPointStore l);

    //=== default resolvers (or codecs)
    public void resolveAccessType (ControlPoint cp);
    /**
     * The address mask resolved here is checked as a long in validateAddressMask, while
     * EmulationCapabilities.getDefaultAddressMask returns an int, which fits without loss.
     */
    public void resolveAddressMask (ControlPoint cp);
    public void resolveBreakAddress (ControlPoint cp);
    public void resolveBreakOnClockswitch(ControlPoint cp);
    public void resolveBreakOnReset(ControlPoint cp);
    public void resolveBreakOnSleep(ControlPoint cp);
    public void resolveBreakOnStack(ControlPoint cp);
    public void resolveBreakOnWakeup(ControlPoint cp);
    public void resolveBreakOnWatchdog(ControlPoint cp);
    public void resolveBreakType (ControlPoint cp);
    public void resolveDataBus (ControlPoint cp);
    public void resolveDataWidth (ControlPoint cp);
    public void resolveDelayCount(ControlPoint cp);
    public void resolveDMABP (ControlPoint cp);
    public void resolveEnabled (ControlPoint cp);
    /**
     * Resolves the file name and line together, matching validateFileNameAndLine, which checks
     * them as one pair.
     */
    public void resolveFileNameAndLine (ControlPoint cp);
    public void resolveHaltOnCondition (ControlPoint cp);
    public void resolveDataCapture (ControlPoint cp);
    public void resolveInSequence ( ControlPoint cp);
    public void resolveInvisible (ControlPoint cp);
    public void resolveIsSoftwareBreakpoint (ControlPoint cp);
    public void resolveStopwatchToggle (ControlPoint cp);
    public void resolveTraceToggle (ControlPoint cp);
    public void resolveInAnd (ControlPoint cp);
    public void resolveMatch (ControlPoint cp);
    public void resolveMatchBP (ControlPoint cp);
    public void resolvePassCount (ControlPoint cp);
    public void resolveSequencePosition (ControlPoint cp);
    public void resolveSoftwareBreakpointOpCode (ControlPoint cp);
    public void resolveSoftwareBreakpointStatus (ControlPoint cp);
    public void resolveSymbolName (ControlPoint cp);
    public void resolveTBLXXBP(ControlPoint cp);
    /**
     * Whole-object counterpart to the per-setting resolvers above, taking only the control point.
     */
    public void resolveControlPoint(ControlPoint cp);


    //=== value rules    
    public FailType validateAddControlPoint (ControlPoint cp, ControlPointStore h);
    /**
     * The value comes as its own argument beside cp and the store h, so an implementation can
     * judge a setting that cp does not yet hold.
     */
    public FailType validateAccessType (ControlPoint cp, ControlPoint.AccessType AccessType, ControlPointStore h);
    public FailType validateAddressMask (ControlPoint cp, long AddressMask, ControlPointStore h);
    public FailType validateBreakAddress (ControlPoint cp, long BreakAddress, ControlPointStore h);
    public FailType validateBreakOnClockswitch(ControlPoint cp, boolean BreakOnClockswitch, ControlPointStore h);
    public FailType validateBreakOnReset(ControlPoint cp, boolean BreakOnReset, ControlPointStore h);
    public FailType validateBreakOnSleep(ControlPoint cp, boolean BreakOnSleep, ControlPointStore h);
    public FailType validateBreakOnStack(ControlPoint cp, boolean BreakOnStack, ControlPointStore h);
    public FailType validateBreakOnWakeup(ControlPoint cp, boolean BreakOnWakeup, ControlPointStore h);
    public FailType validateBreakOnWatchdog(ControlPoint cp, boolean BreakOnWatchdog, ControlPointStore h);
    public FailType validateBreakType (ControlPoint cp, ControlPoint.BreakType BreakType, ControlPointStore h);
    public FailType validateDataBus (ControlPoint cp, ControlPoint.DataBus DataBus, ControlPointStore h);
    public FailType validateDataWidth (ControlPoint cp, ControlPoint.DataWidth DataWidth, ControlPointStore h);
    public FailType validateDelayCount(ControlPoint cp, int DelayCount, ControlPointStore h);
    public FailType validateDMABP (ControlPoint cp, ControlPoint.DMABP DMABP, ControlPointStore h);
    public FailType validateEnabled (ControlPoint cp, boolean Enabled, ControlPointStore h);
    /**
     * Name and line arrive together, so the pair is judged in one call rather than field by field.
     */
    public FailType validateFileNameAndLine (ControlPoint cp, String FileName, int  Line, ControlPointStore h);
    public FailType validateHaltOnCondition (ControlPoint cp, boolean HaltOnCondition, ControlPointStore h);
    public FailType validateDataCapture (ControlPoint cp, boolean DataCapture, ControlPointStore h);
    public FailType validateInSequence ( ControlPoint cp, int InSequence, ControlPointStore h);
    public FailType validateInvisible (ControlPoint cp, boolean Invisible, ControlPointStore h);
    public FailType validateIsSoftwareBreakpoint (ControlPoint cp, boolean IsSoftwareBreakpoint, ControlPointStore h);
    public FailType validateStopwatchToggle (ControlPoint cp, ControlPoint.Toggle StopwatchToggle, ControlPointStore h);
    public FailType validateTraceToggle (ControlPoint cp, ControlPoint.Toggle TraceToggle, ControlPointStore h);
    public FailType validateInAnd (ControlPoint cp, int InAnd, ControlPointStore h);
    /**
     * Match is taken as a long, wider than the int returned by getDefaultMatch in
     * EmulationCapabilities.
     */
    public FailType validateMatch (ControlPoint cp, long Match, ControlPointStore h);
    public FailType validateMatchBP (ControlPoint cp, boolean MatchBP, ControlPointStore h);
    /**
     * The one validator that returns a boolean rather than a FailType, so callers get no failure
     * reason from it.
     */
    public boolean  validateMustBeHWBP (ControlPoint cp, ControlPointStore h) ;
    public FailType validatePassCount (ControlPoint cp, int PassCount, ControlPointStore h);
    public FailType validateSequencePosition (ControlPoint cp, int SequencePosition, ControlPointStore h);
    public FailType validateSoftwareBreakpointOpCode (ControlPoint cp, long SoftwareBreakpointOpCode, ControlPointStore h);
    public FailType validateSoftwareBreakpointStatus (ControlPoint cp, int SoftwareBreakpointStatus, ControlPointStore h);
    public FailType validateSymbolName (ControlPoint cp, String SymbolName, ControlPointStore h);
    public FailType validateTBLXXBP(ControlPoint cp, ControlPoint.TBLXXBP tblxxbp, ControlPointStore h);
    /**
     * Whole-object check taking only cp and h, like validateAddControlPoint, which likewise has no
     * separate value.
     */
    public FailType validateControlPoint(ControlPoint cp, ControlPointStore h);
    /**
     * From here through validateTriggerOnSleep, the settings have no matching resolve method in
     * this interface.
     */
    public FailType validateBreakOnRange(ControlPoint cp, boolean BreakOnRange, ControlPointStore h);
    public FailType validateInterruptMatch(ControlPoint cp, ControlPoint.InterruptMatch interruptMatch, ControlPointStore h);
    public FailType validateTriggerOut(ControlPoint cp, boolean TriggerOut, ControlPointStore h);
    public FailType validateTriggerOnWatchdog(ControlPoint cp, boolean TriggerOnWatchdog, ControlPointStore h);
    public FailType validateTriggerOnReset(ControlPoint cp, boolean TriggerOnReset, ControlPointStore h);
    public FailType validateTriggerOnWakeup(ControlPoint cp, boolean TriggerOnWakeup, ControlPointStore h);
    public FailType validateTriggerOnStack(ControlPoint cp, boolean TriggerOnStack, ControlPointStore h);
    public FailType validateTriggerOnSleep(ControlPoint cp, boolean TriggerOnSleep, ControlPointStore h);


    /**
     * Address of the emulation registers of the combiner hardware used by combiner C, or
     * Long.MAX_VALUE when it has none.
     */
    public long getCombinerHardwareStartAddress(Combiner C);
}
