/*
 * Read-only view of one debugger control point: its break type, addresses, masks and match values,
 * break and trigger conditions, counts, toggles, source location and optional combiner. The nested
 * enums name the settings the getters return. Besides observer registration, init, logging and
 * address resolution, the only setter is setSoftwareBreakpointStatus; CombinerUtils casts to
 * WritableControlPoint when it needs a writable form.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import java.util.Collection;
import java.util.UUID;

public interface ControlPoint {

    public enum AccessType {
        NEITHER, READ, WRITE, EITHER;
    }

    /**
     * CombinerUtils treats a point as a combiner only when its type is COMBINER and getCombiner is
     * also non-null.
     */
    public enum BreakType {
        PROGRAM,
        DATA,
        OTHER,
        COMBINER
    }
    
    public enum DataBus {
        X,
        Y;
    }

    public enum DataWidth {
        BYTE,
        WORD;
    }

    public enum DMABP {
        PERIPHERAL,
        BUFFER,
        NEITHER;
    }

    public enum Toggle {
        START,
        STOP,
        NEITHER;
    }

    public enum TBLXXBP {
        RD,
        WT,
        NEITHER;
    }

    public enum InterruptMatch {
	DONT_CONSIDER,
	INT_ONLY,
	MAINLINE_ONLY;
    }

    public enum PanelSelect {
        EITHER,
        ONE,
        TWO;       
    }

    /**
     * How the masked data value of a data breakpoint is compared with its match value.
     */
    public enum ValueRelation {
        EQUAL,
        NOT_EQUAL,
        LESS_THAN,
        GREATER_THAN;
    }

    public AccessType getAccessType();

    public long     getAddressMask();

    public long     getBreakAddress();

    /** Address where the tool really set the break (may differ from getBreakAddress() when the
     *  breakpoint must sit on an instruction boundary of a wider program word). */
    public long     getRealBreakAddress();

    /** Address of the program word the tool wrote the software breakpoint opcode to. */
    public long     getSWBPWriteAddress();

    public long     getBreakOnRangeStartAddress(); 

    public long     getBreakOnRangeEndAddress();

    public boolean  getBreakOnClockswitch();

    public boolean  getBreakOnReset();

    public boolean  getBreakOnSleep();

    public boolean  getBreakOnStack();

    public boolean  getBreakOnWakeup();

    public boolean  getBreakOnWatchdog();

    public boolean  getBreakOnDeadManTimer();

    public BreakType getBreakType();
    
    public DataBus getDataBus();

    public DataWidth getDataWidth();

    public int getDelayCount();

    public DMABP getDMABP();

    public int      getEmulationSlot();
    
    public boolean  getDelayedSWBP();

    /**
     * CombinerUtils.GetNumNestedCombiners skips nested combiners whose point is disabled.
     */
    public boolean  getEnabled();

    public int      getFileLine();

    public String   getFileName();

    public boolean  getHaltOnCondition();

    public boolean  getDataCapture();

    public int      getInSequence();

    public Toggle getStopwatchToggle();

    public Toggle getTraceToggle();
    
    public int      getInAnd();
    
    public boolean  getInvisible();

    public boolean  getIsSoftwareBreakpoint();

    public long     getMatch();

    public boolean  getMatchBP();

    public int      getPassCount();

    public int      getSequencePosition();

    public long getSoftwareBreakpointOpCode();

    public int getSoftwareBreakpointStatus();

    public String   getSymbolName();

    public TBLXXBP getTblXXBP();

    public UUID   	getUUID();

    public boolean    getIsBreakOnRange();
    
    public InterruptMatch getInterruptMatch();
    
    public PanelSelect  getPanelSelect();

    public boolean getTriggerOut();
    
    public boolean getTriggerOnWatchdog();
    
    public boolean getTriggerOnWakeup();
    
    public boolean getTriggerOnStack();
    
    public boolean getTriggerOnSleep();
    
    public boolean getTriggerOnReset();
    
    public boolean getBreakOnExecutionOutOfBounds();
    
    public boolean getTriggerOnExcecutionOutOfBounds(); 
    
    public boolean getBreakOnMCLRReset();
    
    public boolean getTriggerOnMCLRReset();
    
    public boolean getBreakOnTriggerIn();
    
    public boolean getTriggerOnTriggerIn();
    
    /**
     * CombinerUtils tests this for null in its filters, so points without a combiner may return
     * null.
     */
    public Combiner getCombiner();
    
    /**
     * The two factories match the Sequence and LatchAnd values of Combiner.CombinerType, and each
     * takes the combiner name.
     */
    public Combiner getNewSequenceCombiner(String name);

    public Combiner getNewLatchAndCombiner(String name);    

    public int getDataValueMask();

    public Collection<FieldPosition> getEnableValues();
    
    public void addObserver(ControlPointObserver observer);

    public boolean canBeSoftware();

    public void log();

    public void init(ControlPointMediatorDataStore dataStore);
      
    public boolean isAdvanced();

    public boolean isDetached();

    public boolean isSimple();

    public void removeObserver(ControlPointObserver observer);

    public boolean resolvable();

    public void resolveBreakAddress();

    public boolean unresolved();

    public void setSoftwareBreakpointStatus(int softwareBreakpointStatus);
    
}
