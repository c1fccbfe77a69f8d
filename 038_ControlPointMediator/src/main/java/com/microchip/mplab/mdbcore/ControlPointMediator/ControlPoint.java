/*
 * Describes one breakpoint or trigger, identified by a UUID, as a set of settings: where it fires
 * (address and mask, bus, access type, width), which device events it breaks or triggers on, how
 * it combines with others (sequence position, AND group, pass and delay counts) and whether it
 * runs as a software breakpoint. Most members are queries; the others are init, which hands it a
 * ControlPointMediatorDataStore, resolveBreakAddress, setSoftwareBreakpointStatus, log and
 * add/removeObserver, whose ControlPointObservers receive ControlPointEvent updates.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import java.util.UUID;

public interface ControlPoint {

    public UUID getUUID();

    public int getEmulationSlot();

    public BreakType getBreakType();

    public long getBreakAddress();

    public long getAddressMask();

    public boolean getEnabled();

    public AccessType getAccessType();

    public DataWidth getDataWidth();
    
    public DataBus getDataBus();
    
    public DMABP getDMABP();
    
    public TBLXXBP getTblXXBP();
    
    public boolean getBreakOnClockswitch();
    
    public boolean getBreakOnReset();
    
    public boolean getBreakOnSleep();
    
    public boolean getBreakOnStack();
    
    public boolean getBreakOnWakeup();
    
    public boolean getBreakOnWatchdog();
    
    public boolean getDataCapture();

    public boolean getInvisible();
    
    public int getSequencePosition();
    
    /**
     * Pass count is an int; ControlPointMediatorException has NEGATIVE_PASSCOUNT and
     * PASSCOUNT_TOO_LARGE failures for values outside the accepted range.
     */
    public int getPassCount();

    public int getDelayCount();

    public String getSymbolName();
    
    public String getFileName();

    public int getFileLine();

    public boolean getTriggerOnReset();

    public boolean getTriggerOnSleep();

    public boolean getTriggerOnStack();

    public boolean getTriggerOnWakeup();

    public boolean getTriggerOnWatchdog();

    public boolean getTriggerOut();
    
    public InterruptMatch getInterruptMatch();
    
    public Toggle getTraceToggle();
    
    public Toggle getStopwatchToggle();

    /**
     * OTHER is the break type named by CP_BREAKTYPE_MUST_BE_OTHER, which the FailType list places
     * among the clock-switch, reset, sleep, stack, wakeup and watchdog failures.
     */
    public enum BreakType {
        PROGRAM,
        DATA,
        OTHER
    }
    
    public enum AccessType {
        NEITHER,
        READ,
        WRITE,
        EITHER
    }
    
    public enum DataWidth {
        BYTE,
        WORD
    }
    
    /**
     * FailType has NO_Y_BUS, WRITE_ACCESS_NOT_ALLOWED_ON_Y_BUS and
     * Y_BUS_SPECIFIC_BYTE_READ_NOT_SUPPORTED, so choosing Y can fail for some access types and
     * widths.
     */
    public enum DataBus {
        X,
        Y
    }
    
    public enum DMABP {
        PERIPHERAL,
        BUFFER,
        NEITHER
    }
    
    public enum TBLXXBP {
        RD,
        WT,
        /**
         * Indicates that this is not a TBLXXBP.
         */
        NEITHER
    }

    public enum InterruptMatch {
	DONT_CONSIDER,
	/**
	 * Matches only interrupts
	 */
	INT_ONLY,
	/**
	 * Matches only mainline code, ignoring interrupts
	 */
	MAINLINE_ONLY
    }
    
    public enum Toggle {
        START,
        STOP,
        NEITHER
    }
    
    public void init(ControlPointMediatorDataStore dsc);
    
    public void addObserver(ControlPointObserver CPO);
    
    public void removeObserver(ControlPointObserver CPO);

    public boolean isSimple();

    public boolean isAdvanced();
    
    public boolean resolvable();

    public boolean unresolved();

    public void resolveBreakAddress();

    public boolean getHaltOnCondition();

    public boolean isDetached();
    
    public boolean getIsSoftwareBreakpoint();

    public boolean canBeSoftware();
    
    public long getSoftwareBreakpointOpCode();
       
    public int getSoftwareBreakpointStatus();

    public void setSoftwareBreakpointStatus(int status);
    
    public int getInSequence();
    
    public int getInAnd();

    public boolean getIsBreakOnRange();

    public boolean getDelayedSWBP();
    
    public boolean getMatchBP();
    
    public long getMatch();
    
    public void log();
    
}
