package com.microchip.mplab.mdbcore.ControlPointMediator;

/**
 * Minimal interface type for an EmulationCapabilities object.
 *
 * <p>
 * This is the contract between the ControlPointMediator and its clients.
 */
public interface EmulationCapabilities {

    // EXTENDED BREAKPOINTS SUPPORT

    /**
     * Emulation engine id.
     */
    public String getEngineID();

    /**
     * True when the engine's trace is ITM trace (trace element tracetype "itm" or "itmandetm").
     */
    public boolean getSupportsItmTrace();

    /**
     * Starting address for program memory BPs.
     * @return start address as a long
     */
    public long getProgramStartAddress();

    /**
     * Starting address for Data memory BPs captures
     * @return start address as a long
     */
    public long getDataStartAddress();

    /**
     * Ending address for Data memory BPs captures
     * @return end address as a long
     */
    public long getDataEndAddress();

    /**
     * Data addressing increment
     * @return DataAddressInc as an int
     */
    public int getDataAddressInc();

    /**
     * <p>
     * True if emulator supports Matching BPs.
     */
    public boolean getMatchBPsSupported();

    /**
     * @return true if data width specific breaks are supported
     */
    public boolean getDataWidthSpecificBreaksSupported();

    /**
     * @return true if bus specific breaks are supported
     */
    public boolean getBusSpecificBreaksSupported();

    /**
     * Ending address for program memory BPs
     * @return end address as a long
     */
    public long getProgramEndAddress();

    /**
     * Program addressing increment
     * @return ProgramAddressInc as an int
     */
    public int getProgramAddressInc();

    /**
     * @return true if simple BPs are supported.
     *
     */
    public boolean getSimpleBreakpointsSupported();

    /**
     * @return MaxAdvancedBPs as integer or
     * 0 if simple BPs only.
     */
    public int getMaxAdvancedBPs();

    /**
     * @return MaxInstructionBPS as an integer.
     */
    public int getMaxInstructionBPs();

    /**
     * @return MaxDataBPS as an integer.
     */
    public int getMaxDataBPs();

    /**
     * @return maximum number of simple BPs.
     */
    public int getMaxSimpleBPs();

    /**
     * This only works for simple BPs
     * @return true if a free running stopwatch is supported.
     *
     */
    public boolean getStopwatchFreeRunningSupported();

    /**
     * @return true if the stopwatch can be controlled by control points.
     *
     */
    public boolean getStopwatchCPControlledSupported();

    /**
     * @return true if the cpTriggers are detached
     */
    public boolean getStopwatchCPsDetached();

    /**
     * @return true if stopwatch control points must be instruction BPs.
     *
     */
    public boolean getStopwatchCPsMustBeInstruction();

    /**
     * @return true if stopwatch control points must be simple BPs.
     *
     */
    public boolean getStopwatchCPsMustBeSimple();

    /**
     * This works for simple OR advanced BPs
     *
     * @return true if the stopwatch is supported.
     *
     */
    public boolean getStopwatchSupported();

    /**
     * @return a long.
     */
    public long getStopwatchResultAddress();

    

    /**
     * @return true if software breakpoints are supported.
     *
     */
    public boolean getSoftwareBreakpointsSupported();

    
    /**
     * Tells whether a TBLXX breakpoint kind is supported; the default below is the value used when
     * a control point leaves it unset.
     */
    public boolean getTBLXXBPSupported();
    public ControlPoint.TBLXXBP getDefaultTBLXXBP();

    /**
     * @return true if trace is supported.
     *
     */
    public boolean getTraceSupported();

    /**
     * @return true if runtime breakpoints are supported.
     *
     */
    public boolean getRuntimeBreakpointsSupported();
    public String getRuntimeBreakpointsFWVersion();

    /**
     * @return true if DMA breaks are supported.
     *
     */
    public boolean getDMABreaksSupported();

	/**
	 * The break-on event flags below each pair with a getDefaultBreakOn value further down, which
	 * gives the starting setting of a new control point.
	 */
	public boolean getBreakOnClockswitchSupported();

	public boolean getBreakOnResetSupported();

	public boolean getBreakOnSleepSupported();

	public boolean getBreakOnStackSupported();

	public boolean getBreakOnWakeupSupported();

	public boolean getBreakOnWatchdogSupported();

	public boolean getBreakOnMCLRResetSupported();

	public boolean getBreakOnTriggerInSupported();

	public boolean getBreakOnExecutionOutOfBoundsSupported();

    /**
     * @return true if a data value mask is supported.
     */
    public boolean getDataValueMaskSupported();

    /**
     * @return true if a breakpoint can be set on one flash panel (dual panel devices).
     */
    public boolean getBreakpointPanelSelectSupported();

    /**
     * @return true if an address mask is supported.
     *
     */
    public boolean getAddressMaskSupported();

    /**
     * Breaks are either program-only or both program and data; there is no data-only value.
     */
    public enum BreakTypesSupported {PROGRAM_ONLY,PROGRAM_AND_DATA};
    public BreakTypesSupported getBreakTypesSupported();

    /**
     * These values are parsed from the emu strings "none", "readorwrite" and
     * "readorwriteoreither".
     */
    public enum AccessTypesSupported {NONE,READ_OR_WRITE,READ_OR_WRITE_OR_EITHER};
    public AccessTypesSupported getAccessTypesSupported();

    /**
     * These values are parsed from "full", "alwaysfreeze" and "neverfreeze" by EMUDendron.
     */
    public enum FreezeSupportLevel {FULL,ALWAYS_FREEZE,NEVER_FREEZE};
    public FreezeSupportLevel getFreezeSupportLevel();

    public boolean getDataCaptureSupported();

    /**
     * @return true if instruction and data BPs are separate.
     *
     */
    public boolean getInstructionAndDataBPsSeparate();

     // BreakPoint (BP) Configuration

    /**
     * BP name
     */
    public String getDefaultSymbolName();

    public String getDefaultFileName();

    public int getDefaultFileLine();

    public int getDefaultBreakAddress();

    public int getDefaultAddressMask();

    /**
     * Data Bus BP applies
     */
    public ControlPoint.DataBus getDefaultDataBus();
    
    public ControlPoint.AccessType getDefaultAccessType();
    /**
     * Data Width BP
     */
    public ControlPoint.DataWidth getDefaultDataWidth();

    public ControlPoint.DMABP getDefaultDMABP();

    public ControlPoint.Toggle getDefaultTraceToggle();

    public ControlPoint.Toggle getDefaultStopwatchToggle();

    public ControlPoint.BreakType getDefaultBreakType();

    public boolean getDefaultEnabled();

    public boolean getDefaultHaltOnCondition();

    public boolean getDefaultDataCapture();

    public int getDefaultDelayCount();

    public int getMaxDelayCount();
    
    /**
     * Limits on sequencing, together with getMaxSequences, bound the InSequence and
     * SequencePosition values checked by the adapter.
     */
    public int getMaxBPsInSequence();
    
    public int getMaxSequences();

    /**
     * Exclude from archive save.
     */
    public boolean getDefaultInvisible();

    /**
     * Default sequence membership and position given to a new control point.
     */
    public int getDefaultInSequence();
	public int getDefaultSequencePosition();

    public int getDefaultEmulationSlot();

    public boolean getDefaultBreakOnStack();

    public boolean getDefaultBreakOnClockswitch();

    public boolean getDefaultBreakOnReset();

    public boolean getDefaultBreakOnSleep();

    public boolean getDefaultBreakOnWakeup();

    public boolean getDefaultBreakOnWatchdog();

    /**
     * @return true if break on range is supported.
     *
     */
    public boolean getBreakOnRangeSupported();
	public boolean getDefaultBreakOnRange();

    /**
     * The interrupt-match flag pairs with the default value that follows it.
     */
    public boolean getInterruptMatchSupported();
	public ControlPoint.InterruptMatch getDefaultInterruptMatch();

    public int getDefaultPasscount();
    
    public int getMaxPasscount();

    public int getDefaultMatch();

    public boolean getDefaultMatchBP();

    public boolean getDefaultIsSoftwareBreakpoint();
    /**
     * The default InAnd value is bounded by getMaxAnds.
     */
    public int getDefaultInAnd();
    public int getMaxAnds();
    public boolean getTriggerOutSupported();
    public boolean getDefaultTriggerOut();
    
    /**
     * Each trigger-on event is given as a supported flag followed by its default setting.
     */
    public boolean getTriggerOnWatchdogSupported();
    public boolean getDefaultTriggerOnWatchdog();
    public boolean getTriggerOnResetSupported();
    public boolean getDefaultTriggerOnReset();
    public boolean getTriggerOnWakeupSupported();
    public boolean getDefaultTriggerOnWakeup();
    public boolean getTriggerOnStackSupported();
    public boolean getDefaultTriggerOnStack();
    public boolean getTriggerOnSleepSupported();
    public boolean getTriggerOnMCLRResetSupported();
    public boolean getTriggerOnTriggerInSupported();
    public boolean getTriggerOnExecutionOutOfBoundsSupported();

    /**
     * True if the emulator can take a snapshot of the hardware stack; false unless the
     * capabilities say so.
     */
    public default boolean getStackSnapshotSupported() {
        return false;
    }
    public boolean getDefaultTriggerOnSleep();
    

    public String getDeviceParam();
   
    

    /**
     * @return default software breakpoint opcode as a long.
     */
    public long getDefaultSoftwareBreakpointOpCode();

    /**
     * @return default software breakpoint status
     */
    public int getDefaultSoftwareBreakpointStatus();

   
    
    
   
    
    
    // Deal only with initialized/initializing EmuEngine
    public String getEmulEngineName();    

    /**
     * Like getEmulEngineName, this is meaningful only once the emulation engine is initialized or
     * initializing.
     */
    public long getEmulStartAddress();

    /**
     * What the device's combiner (sequence / latched-AND) hardware can do, or null when it has
     * none.
     */
    public CombinerSupport getCombinerSupport();
}
