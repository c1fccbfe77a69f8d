/*
 * Holds one debugger control point, such as a breakpoint and its qualifiers, and keeps its
 * settings consistent with the target's emulation hardware. Each validated setter asks the
 * TargetEmulationAdapter, through a validateNew… method, whether the change is allowed against the
 * mediator's sandbox store. It throws ControlPointMediatorException on any result other than
 * NO_FAIL and, for many settings, then recomputes whether the point can be a software breakpoint;
 * the NoValidate setters only write the field. File/line and symbol settings become a break
 * address through the assembly's translator, symbol view or register view, and sequence positions
 * are renumbered across all points in the store. Validation throws IllegalStateException when the
 * data store supplied no adapter, so the point must be built from a data store that has one.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The validated setters share one order: validate, throw before touching any field on failure,
 * assign, then for settings that can change hardware needs call
 * adjustIsSoftwareBreakpointIfNecessary. A rejected value therefore leaves the point unchanged,
 * and a new setting should keep that order.
 */
public class DefaultControlPoint implements WritableControlPoint {

    private ControlPoint.AccessType accessType;
    private long addressMask;
    /**
     * Protected, as are the two software breakpoint fields below, so subclasses can write them
     * without the validating setters; resolveBreakAddress also overwrites it from a file/line or
     * symbol.
     */
    protected long breakAddress;
    private boolean breakOnClockswitch;
    private boolean breakOnReset;
    private boolean breakOnSleep;
    private boolean breakOnStack;
    private boolean breakOnWakeup;
    private boolean breakOnWatchdog;
    private ControlPoint.BreakType breakType;
    private ControlPoint.DataBus dataBus;
    private boolean dataCapture;
    private ControlPoint.DataWidth dataWidth;
    private int delayCount;
    private boolean delayedSWBP;
    private ControlPoint.DMABP dmaBP;
    /**
     * Hardware slot of the point; the copy constructor sets it to the store default instead of
     * copying it, and setEmulationSlot notifies observers.
     */
    private int emulationSlot;
    private boolean enabled;
    private int fileLine;
    private String fileName;
    private boolean haltOnCondition;
    private int inAnd;
    /**
     * Sequence the point belongs to; while it holds the data store default, setInSequence keeps
     * sequencePosition at the default position too.
     */
    private int inSequence;
    private boolean invisible;
    /**
     * Derived flag, recomputed by adjustIsSoftwareBreakpointIfNecessary; the first constructor
     * does not assign it, so a new point starts as false.
     */
    private boolean isSoftwareBreakpoint;
    private long match;
    private boolean matchBP;
    private int passCount;
    /**
     * Index inside the sequence; setSequencePosition uses any non-default value directly as an
     * index into an array of getMaxBPsInSequence entries, so such values have to stay below that
     * maximum.
     */
    private int sequencePosition;
    protected long softwareBreakpointOpCode;
    protected int softwareBreakpointStatus;
    private ControlPoint.Toggle stopwatchToggle;
    private String symbolName;
    private ControlPoint.TBLXXBP tblXXBP;
    private ControlPoint.Toggle traceToggle;
    /**
     * Identity of the point: random for each constructed point and the same object in copies made
     * by copy, which is what isEqual's reference test relies on.
     */
    private UUID uuid;

    /**
     * The settings from here on are assigned only where shown below; the first constructor fills
     * the first eight from the data store, and the others keep Java defaults or the initializers
     * given.
     */
    private boolean BreakOnRange;
    private ControlPoint.InterruptMatch InterruptMatch;
    private boolean TriggerOut;
    private boolean TriggerOnWatchdog;
    private boolean TriggerOnWakeup;
    private boolean TriggerOnReset;
    private boolean TriggerOnStack;
    private boolean TriggerOnSleep;

    private boolean breakOnDeadManTimer;
    private long breakOnRangeStartAddress;
    private long breakOnRangeEndAddress;
    private int dataValueMask;
    private ControlPoint.PanelSelect panelSelect = ControlPoint.PanelSelect.EITHER;
    private boolean breakOnExecutionOutOfBounds;
    private boolean triggerOnExecutionOutOfBounds;
    private boolean breakOnMCLRReset;
    private boolean triggerOnMCLRReset;
    private boolean breakOnTriggerIn;
    private boolean triggerOnTriggerIn;
    /**
     * Kept private: the getter returns a new list and the setter copies its input, so callers
     * never hold this list itself.
     */
    private Collection<FieldPosition> enableValues = new ArrayList<FieldPosition>();
    private ControlPoint.ValueRelation valueRelation = ControlPoint.ValueRelation.EQUAL;
    /**
     * Null until setCombiner attaches one; copy clones it so a copy and its source never share a
     * combiner.
     */
    private Combiner combiner = null;


    /**
     * Source of all defaults, limits, the mediator with its sandbox, and the assembly lookups;
     * many methods dereference it, so it has to be set by a constructor, copy or init before they
     * run.
     */
    private ControlPointMediatorDataStore dataStore;

    /**
     * Listeners told of events such as emulation slot assignment; copy replaces the contents with
     * the source's listeners, so a copy notifies the same observers.
     */
    private Vector<ControlPointObserver> observers;

    /**
     * Target-specific logic that validates each change and decides software versus hardware; taken
     * from the data store at construction, shared by copies, and not refreshed by init.
     */
    private TargetEmulationAdapter theTargetEmulationAdapter;

    // Internationalization
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/ControlPointMediator/Bundle");

    /**
     * Builds a point whose every data-store-backed setting is the store's default, so isSimple and
     * canBeSoftware compare against the same values a fresh point holds.
     */
    public DefaultControlPoint(ControlPointMediatorDataStore DS) {
        dataStore = DS;
        theTargetEmulationAdapter = dataStore.getTargetEmulationAdapter();
        accessType = dataStore.getDefaultAccessType();
        addressMask = dataStore.getDefaultAddressMask();
        breakAddress = dataStore.getDefaultBreakAddress();
        breakOnClockswitch = dataStore.getDefaultBreakOnClockswitch();
        breakOnReset = dataStore.getDefaultBreakOnReset();
        breakOnSleep = dataStore.getDefaultBreakOnSleep();
        breakOnStack = dataStore.getDefaultBreakOnStack();
        breakOnWakeup = dataStore.getDefaultBreakOnWakeup();
        breakOnWatchdog = dataStore.getDefaultBreakOnWatchdog();
        breakType = dataStore.getDefaultBreakType();
        dataBus = dataStore.getDefaultDataBus();
        dataWidth = dataStore.getDefaultDataWidth();
        delayCount = dataStore.getDefaultDelayCount();
        delayedSWBP = dataStore.getDefaultDelayedSWBP();
        dmaBP = dataStore.getDefaultDMABP();
        emulationSlot = dataStore.getDefaultEmulationSlot();
        enabled = dataStore.getDefaultEnabled();
        fileLine = dataStore.getDefaultFileLine();
        fileName = dataStore.getDefaultFileName();
        haltOnCondition = dataStore.getDefaultHaltOnCondition();
        dataCapture = dataStore.getDefaultDataCapture();
        inSequence = dataStore.getDefaultInSequence();
        invisible = dataStore.getDefaultInvisible();
        stopwatchToggle = dataStore.getDefaultStopwatchToggle();
        traceToggle = dataStore.getDefaultTraceToggle();
        inAnd = dataStore.getDefaultInAnd();
        match = dataStore.getDefaultMatch();
        matchBP = dataStore.getDefaultMatchBP();
        passCount = dataStore.getDefaultPasscount();
        sequencePosition = dataStore.getDefaultSequencePosition();
        softwareBreakpointOpCode = dataStore.getDefaultSoftwareBreakpointOpCode();
        softwareBreakpointStatus = dataStore.getDefaultSoftwareBreakpointStatus();
        symbolName = dataStore.getDefaultSymbolName();
        tblXXBP = dataStore.getDefaultTBLXXBP();
        // A fresh random UUID gives each constructed point its own identity, unlike the copy path,
        // which reuses the source's UUID.
        uuid = UUID.randomUUID();

        BreakOnRange = dataStore.getDefaultBreakOnRange();
        InterruptMatch = dataStore.getDefaultInterruptMatch();
        TriggerOut = dataStore.getDefaultTriggerOut();
        TriggerOnWakeup = dataStore.getDefaultTriggerOnWakeup();
        TriggerOnWatchdog = dataStore.getDefaultTriggerOnWatchdog();
        TriggerOnReset = dataStore.getDefaultTriggerOnReset();
        TriggerOnStack = dataStore.getDefaultTriggerOnStack();
        TriggerOnSleep = dataStore.getDefaultTriggerOnSleep();

        // Starts with no observers; addObserver fills it.
        observers = new Vector<ControlPointObserver>();
    }

    /**
     * The copy constructor: observers is still null when copy runs, so copy creates the list.
     * realBreakAddress and swbpWriteAddress stay at -1 here, so the copy reports breakAddress for
     * both until a tool sets them again.
     */
    public DefaultControlPoint(ControlPoint cp) {
        copy(cp);
        // copy does not transfer emulationSlot, so it would otherwise stay at Java's 0; the store
        // default is used instead.
        emulationSlot = dataStore.getDefaultEmulationSlot();
    }

    /**
     * Replaces only the data store; theTargetEmulationAdapter keeps whatever it held, and no
     * defaults are reloaded.
     */
    public void init(ControlPointMediatorDataStore DS) {
        dataStore = DS;
    }

    /**
     * Copies the settings of cp, which has to be a DefaultControlPoint because the cast throws
     * ClassCastException otherwise. emulationSlot, realBreakAddress and swbpWriteAddress are not
     * copied, while the data store, adapter and UUID are shared with the source.
     */
    public void copy(ControlPoint cp) {
        DefaultControlPoint dcp = (DefaultControlPoint)cp;
        dataStore = dcp.dataStore;
        theTargetEmulationAdapter = dcp.theTargetEmulationAdapter;
        accessType = dcp.accessType;
        addressMask = dcp.addressMask;
        breakAddress = dcp.breakAddress;
        breakOnClockswitch = dcp.breakOnClockswitch;
        breakOnReset = dcp.breakOnReset;
        breakOnSleep = dcp.breakOnSleep;
        breakOnStack = dcp.breakOnStack;
        breakOnWakeup = dcp.breakOnWakeup;
        breakOnWatchdog = dcp.breakOnWatchdog;
        breakType = dcp.breakType;
        dataBus = dcp.dataBus;
        dataWidth = dcp.dataWidth;
        delayCount = dcp.delayCount;
        delayedSWBP = dcp.delayedSWBP;
        dmaBP = dcp.dmaBP;
        enabled = dcp.enabled;
        fileLine = dcp.fileLine;
        // Makes a distinct String with the same content; a null fileName in the source throws
        // NullPointerException here, as does a null symbolName below.
        fileName = new String(dcp.fileName);
        haltOnCondition = dcp.haltOnCondition;
        dataCapture = dcp.dataCapture;
        inSequence = dcp.inSequence;
        invisible = dcp.invisible;
        isSoftwareBreakpoint = dcp.isSoftwareBreakpoint;
        stopwatchToggle = dcp.stopwatchToggle;
        traceToggle = dcp.traceToggle;
        inAnd = dcp.inAnd;
        match = dcp.match;
        matchBP = dcp.matchBP;
        passCount = dcp.passCount;
        sequencePosition = dcp.sequencePosition;
        softwareBreakpointOpCode = dcp.softwareBreakpointOpCode;
        softwareBreakpointStatus = dcp.softwareBreakpointStatus;
        symbolName = new String(dcp.symbolName);
        tblXXBP = dcp.tblXXBP;
        uuid = dcp.uuid;

        BreakOnRange = dcp.BreakOnRange;
        InterruptMatch = dcp.InterruptMatch;
        TriggerOut = dcp.TriggerOut;
        TriggerOnWatchdog = dcp.TriggerOnWatchdog;
        TriggerOnWakeup = dcp.TriggerOnWakeup;
        TriggerOnReset = dcp.TriggerOnReset;
        TriggerOnStack = dcp.TriggerOnStack;
        TriggerOnSleep = dcp.TriggerOnSleep;

        breakOnDeadManTimer = dcp.breakOnDeadManTimer;
        breakOnRangeStartAddress = dcp.breakOnRangeStartAddress;
        breakOnRangeEndAddress = dcp.breakOnRangeEndAddress;
        dataValueMask = dcp.dataValueMask;
        panelSelect = dcp.panelSelect;
        breakOnExecutionOutOfBounds = dcp.breakOnExecutionOutOfBounds;
        triggerOnExecutionOutOfBounds = dcp.triggerOnExecutionOutOfBounds;
        breakOnMCLRReset = dcp.breakOnMCLRReset;
        triggerOnMCLRReset = dcp.triggerOnMCLRReset;
        breakOnTriggerIn = dcp.breakOnTriggerIn;
        triggerOnTriggerIn = dcp.triggerOnTriggerIn;
        // A new list, so adding or removing values on one point does not affect the other, though
        // the FieldPosition elements themselves are shared.
        enableValues = new ArrayList<FieldPosition>(dcp.enableValues);
        valueRelation = dcp.valueRelation;
        // Cloned so that editing the copy's combiner stages leaves the source's combiner intact; a
        // null combiner stays null.
        combiner = (dcp.combiner == null) ? null : dcp.combiner.Clone();

        // The list is null only when copy is reached from the copy constructor; from elsewhere the
        // existing list is reused.
        if (observers == null)
            observers = new Vector<ControlPointObserver>();
        // Any observers this point already had are dropped and replaced by the source's, so the
        // point keeps no listeners of its own.
        observers.clear();
        observers.addAll(dcp.observers);
    }

    /**
     * Field-by-field comparison that returns false at the first difference. Settings not tested
     * here, such as breakOnReset, breakOnWakeup, invisible, emulationSlot, isSoftwareBreakpoint,
     * the trigger and range flags and the combiner, do not affect the result.
     */
    public boolean isEqual(ControlPoint cp) {
        DefaultControlPoint dcp = (DefaultControlPoint)cp;
        if (accessType != dcp.accessType)
            return false;
        if (addressMask != dcp.addressMask)
            return false;
        if (breakAddress != dcp.breakAddress)
            return false;
        if (breakOnClockswitch != dcp.breakOnClockswitch)
            return false;
        if (breakOnSleep != dcp.breakOnSleep)
            return false;
        if (breakOnStack != dcp.breakOnStack)
            return false;
        if (breakOnWatchdog != dcp.breakOnWatchdog)
            return false;
        if (breakType != dcp.breakType)
            return false;
        if (dataBus != dcp.dataBus)
            return false;
        if (dataWidth != dcp.dataWidth)
            return false;
        if (delayCount != dcp.delayCount)
            return false;
        if (dmaBP != dcp.dmaBP)
            return false;
        if (enabled != dcp.enabled)
            return false;
        if (fileLine != dcp.fileLine)
            return false;
        // Names compare by content and case-sensitively; the same applies to symbolName below.
        if (!fileName.contentEquals(dcp.fileName))
            return false;
        if (haltOnCondition != dcp.haltOnCondition)
            return false;
        if (dataCapture != dcp.dataCapture)
            return false;
        if (inSequence != dcp.inSequence)
            return false;
        if (stopwatchToggle != dcp.stopwatchToggle)
            return false;
        if (traceToggle != dcp.traceToggle)
            return false;
        if (inAnd != dcp.inAnd)
            return false;
        if (match != dcp.match)
            return false;
        if (matchBP != dcp.matchBP)
            return false;
        if (passCount != dcp.passCount)
            return false;
        if (sequencePosition != dcp.sequencePosition)
            return false;
        if (!symbolName.contentEquals(dcp.symbolName))
            return false;
        if (tblXXBP != dcp.tblXXBP)
            return false;
        // UUIDs are compared as references, so two points match only when they hold the same UUID
        // object, as a point and its copy do; separately constructed points differ here even with
        // equal settings.
        if (uuid != dcp.uuid)
            return false;
        return true;
    }

    /**
     * True for a plain program breakpoint: PROGRAM type, address mask, delay count, inSequence and
     * pass count at their store defaults, dmaBP and tblXXBP at NEITHER, and data capture, matchBP
     * and the clock switch, sleep, stack and watchdog breaks off. breakOnReset and breakOnWakeup
     * play no part.
     */
    public boolean isSimple() {
        return breakType == ControlPoint.BreakType.PROGRAM
                && addressMask == dataStore.getDefaultAddressMask()
                && breakOnClockswitch == false
                && breakOnSleep == false
                && breakOnStack == false
                && breakOnWatchdog == false
                && delayCount == dataStore.getDefaultDelayCount()
                && dmaBP == ControlPoint.DMABP.NEITHER
                && dataCapture == false
                && inSequence == dataStore.getDefaultInSequence()
                && matchBP == false
                && tblXXBP == ControlPoint.TBLXXBP.NEITHER
                && passCount == dataStore.getDefaultPasscount();
    }

    /**
     * A point counts as detached when it is disabled, has BreakType OTHER, or, while the store
     * detaches stopwatch points, toggles the stopwatch without halting. For example, a stopwatch
     * START point with haltOnCondition false is detached in that mode but attached once
     * haltOnCondition is true.
     */
    public boolean isDetached() {
        return ((dataStore.getStopwatchCPsDetached() && stopwatchToggle != ControlPoint.Toggle.NEITHER
                && haltOnCondition == false) || enabled == false || breakType == ControlPoint.BreakType.OTHER);
    }

    /**
     * Whether the settings allow a software breakpoint: PROGRAM type, zero pass and delay counts,
     * default inAnd, inSequence, address mask and DMA setting, and no stopwatch or trace toggling.
     * Here dmaBP is compared with the store default, while isSimple compares it with NEITHER, and
     * none of the event break flags is checked.
     */
    public boolean canBeSoftware() {
        return breakType == ControlPoint.BreakType.PROGRAM
                && passCount == 0
                && delayCount == 0
                && inAnd == (dataStore.getDefaultInAnd())
                && inSequence == dataStore.getDefaultInSequence()
                && addressMask == dataStore.getDefaultAddressMask()
                && dmaBP == dataStore.getDefaultDMABP()
                && stopwatchToggle == ControlPoint.Toggle.NEITHER
                && traceToggle == ControlPoint.Toggle.NEITHER;
    }

    /**
     * True when the point is not simple, or when the data store reports that simple breakpoints
     * are unsupported, provided that none of the clock switch, sleep, stack or watchdog breaks is
     * set and the point is not a software breakpoint.
     */
    public boolean isAdvanced() {
        return (isSimple() == false || dataStore.getSimpleBreakpointsSupported() == false)
                && breakOnClockswitch == false
                && breakOnSleep == false
                && breakOnStack == false
                && breakOnWatchdog == false
                && isSoftwareBreakpoint == false;
    }

    public ControlPoint.AccessType getAccessType() {
        return accessType;
    }

    public long getAddressMask() {
        return addressMask;
    }

    public long getBreakAddress() {
        return breakAddress;
    }

    // Set by a tool that had to place the break elsewhere than breakAddress; -1 while not set.
    private long realBreakAddress = -1;
    /**
     * Address at which a software breakpoint's opcode is written; -1 while not set.
     */
    private long swbpWriteAddress = -1;

    public long getRealBreakAddress() {
        // Any negative value counts as unset. With breakAddress 0x200 and nothing set this returns
        // 0x200; after setRealBreakAddress(0x204) it returns 0x204.
        return realBreakAddress < 0 ? breakAddress : realBreakAddress;
    }

    public long getSWBPWriteAddress() {
        // Falls back one level at a time: the SWBP write address if set, otherwise the real break
        // address, otherwise breakAddress. With breakAddress 0x200, real 0x204 and no write
        // address, the result is 0x204.
        return swbpWriteAddress < 0 ? getRealBreakAddress() : swbpWriteAddress;
    }

    public void setRealBreakAddress(long address) {
        realBreakAddress = address;
    }

    public void setSWBPWriteAddress(long address) {
        swbpWriteAddress = address;
    }

    public boolean getBreakOnClockswitch() {
        return breakOnClockswitch;
    }

    public boolean getBreakOnReset() {
        return breakOnReset;
    }

    public boolean getBreakOnSleep() {
        return breakOnSleep;
    }

    public boolean getBreakOnStack() {
        return breakOnStack;
    }

    public boolean getBreakOnWakeup() {
        return breakOnWakeup;
    }

    public boolean getBreakOnWatchdog() {
        return breakOnWatchdog;
    }

    public ControlPoint.BreakType getBreakType() {
        return breakType;
    }

    public ControlPoint.DataBus getDataBus() {
        return dataBus;
    }

    public ControlPoint.DataWidth getDataWidth() {
        return dataWidth;
    }

    public int getDelayCount() {
        return delayCount;
    }

    public boolean getDelayedSWBP() {
        return delayedSWBP;
    }

    public ControlPoint.DMABP getDMABP() {
        return dmaBP;
    }

    public int getEmulationSlot() {
        return emulationSlot;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public int getFileLine() {
        return fileLine;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean getHaltOnCondition() {
        return haltOnCondition;
    }

    public boolean getDataCapture() {
        return dataCapture;
    }

    public int getInSequence() {
        return inSequence;
    }

    public boolean getIsSoftwareBreakpoint() {
        return isSoftwareBreakpoint;
    }

    public ControlPoint.Toggle getStopwatchToggle() {
        return stopwatchToggle;
    }

    public ControlPoint.Toggle getTraceToggle() {
        return traceToggle;
    }

    public int getInAnd() {
        return inAnd;
    }

    public boolean getInvisible() {
        return invisible;
    }

    public long getMatch() {
        return match;
    }

    public boolean getMatchBP() {
        return matchBP;
    }

    public int getPassCount() {
        return passCount;
    }

    public int getSequencePosition() {
        return sequencePosition;
    }

    public long getSoftwareBreakpointOpCode() {
        return softwareBreakpointOpCode;
    }


    public int getSoftwareBreakpointStatus() {
        return softwareBreakpointStatus;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public ControlPoint.TBLXXBP getTblXXBP() {
        return tblXXBP;
    }

    public UUID getUUID() {
        return uuid;
    }

    public boolean getIsBreakOnRange(){
        return BreakOnRange;
    }

    public ControlPoint.InterruptMatch getInterruptMatch(){
        return InterruptMatch;
    }

    public boolean getTriggerOut(){
        return TriggerOut;
    }

    public boolean getTriggerOnWatchdog(){
        return TriggerOnWatchdog;
    }

    public boolean getTriggerOnWakeup(){
        return TriggerOnWakeup;
    }

    public boolean getTriggerOnStack(){
        return TriggerOnStack;
    }

    public boolean getTriggerOnSleep(){
        return TriggerOnSleep;
    }

    public boolean getTriggerOnReset() {
        return TriggerOnReset;
    }

    /**
     * All the work is done by the adapter, which receives this point and may read or change any of
     * its settings.
     */
    public void resolve() {
        theTargetEmulationAdapter.resolveControlPoint(this);
    }

    public void resolveBreakAddress() {
        // A line breakpoint needs PROGRAM type, a file name that differs from the default name
        // ignoring case, and a line other than the default line.
        boolean validLineBP = breakType == ControlPoint.BreakType.PROGRAM
                && !fileName.equalsIgnoreCase(dataStore.getDefaultFileName())
                && fileLine != dataStore.getDefaultFileLine();
        // A symbol breakpoint needs DATA type and a symbol name that differs from the default name
        // ignoring case; when neither case holds, breakAddress is left untouched.
        boolean validSymbolBP = breakType == ControlPoint.BreakType.DATA
                && !symbolName.equalsIgnoreCase(dataStore.getDefaultSymbolName());
        if (validLineBP || validSymbolBP) {
            // Starting from the default address means a failed line lookup leaves the point at the
            // value unresolved() reports as unresolved.
            breakAddress = dataStore.getDefaultBreakAddress();
            // The translator is looked up from the assembly's lookup on every call; a line
            // breakpoint is left unresolved when there is none.
            ITranslator translator = dataStore.getAssembly().getLookup().lookup(ITranslator.class);
            // Use Translator to determine the Program memory address of the File+Line
            try {
                // Without a translator a line breakpoint keeps the default address; a
                // TranslatorException is caught below with the same effect.
                if (validLineBP && translator != null) {
                    // Only the first source line returned is used, so a line that maps to several
                    // addresses breaks at whichever the translator lists first.
                    Collection<ISourceLine> sourceLines = translator.sourceLinesFromFileLine(fileName, fileLine);
                    if (sourceLines.isEmpty() == false) {
                        ISourceLine sourceLine = sourceLines.iterator().next();
                        breakAddress = sourceLine.Address();
                    }
                }
                else if (validSymbolBP) {
                    // Symbol lookups start from this fixed constant instead of the default
                    // address, and it stays if neither view yields an address.
                    breakAddress = 0x7FFFFFFFFL;
                    // Use SymbolView to determine the Data memory address of the Symbol & use RegisterView to resolve symbol as a last resort
                    SymbolViewProvider symbolView = dataStore.getAssembly().getLookup().lookup(SymbolViewProvider.class);
                    if (symbolView != null) {
                        // Any exception from the symbol or register lookup is swallowed, leaving
                        // the last address assigned.
                        try {
                            Symbol symbol = symbolView.getRawSymbol(symbolName);
                            if (symbol != null) {
                                breakAddress = symbol.Address();
                            } else { // Could not find symbol in SymbolView. Try RegisterView
                                // The register view is consulted only when the symbol view has no
                                // symbol of that name.
                                RegisterViewProvider registerView = dataStore.getAssembly().getLookup().lookup(RegisterViewProvider.class);
                                if (registerView != null) {
                                    SFRegister reg = registerView.resolve(symbolName);
                                    if (reg != null)
                                        breakAddress = reg.getAddress();
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            } catch (TranslatorException ex) {
            }
        }
    }

    /**
     * Validates against the adapter and sandbox before assigning, then recomputes the software
     * breakpoint flag for the new access type.
     */
    public void setAccessType(ControlPoint.AccessType AT) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewAccessType(AT);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        accessType = AT;
        adjustIsSoftwareBreakpointIfNecessary();
    }

    /**
     * Writes the field with no validation and no software breakpoint recompute, so
     * isSoftwareBreakpoint may no longer match the settings until a validated setter runs.
     */
    public void setAccessTypeNoValidate(ControlPoint.AccessType AT) {
        accessType = AT;
    }

    /**
     * Called after each validated setter that can change hardware needs. The adapter judges the
     * point's current fields, so the flag always reflects the assignment that just happened.
     */
    protected void adjustIsSoftwareBreakpointIfNecessary() {
        // A mediator without a sandbox is treated as having software breakpoints disabled.
        if (dataStore.getControlPointMediator().getSandbox() != null
                && dataStore.getControlPointMediator().getSandbox().getSoftwareBreakpointsEnabled()) {
            // A point becomes software exactly when the adapter says it does not have to be a
            // hardware breakpoint.
            isSoftwareBreakpoint = !theTargetEmulationAdapter.validateMustBeHWBP(this, dataStore.getControlPointMediator().getSandbox());
        } else {
            isSoftwareBreakpoint = false;
        }
    }

    /**
     * Validated against the adapter; unlike the break-on flags, no software breakpoint recompute
     * follows.
     */
    public void setAddressMask(long AM) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewAddressMask(AM);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        addressMask = AM;
    }

    /**
     * Validated, but a later resolveBreakAddress on a line or symbol point replaces this value.
     */
    public void setBreakAddress(long BA) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewBreakAddress(BA);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        breakAddress = BA;
    }

    /**
     * Each break-on flag setter below follows the same pattern: adapter validation, assignment,
     * then a software breakpoint recompute.
     */
    public void setBreakOnClockswitch(boolean b) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewBreakOnClockswitch(b);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        breakOnClockswitch = b;
        adjustIsSoftwareBreakpointIfNecessary();
    }

    public void setBreakOnClockswitchNoValidate(boolean b) {
        breakOnClockswitch = b;
    }

    public void setBreakOnReset(boolean b) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewBreakOnReset(b);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        breakOnReset = b;
        adjustIsSoftwareBreakpointIfNecessary();
    }

    public void setBreakOnResetNoValidate(boolean b) {
        breakOnReset = b;
    }

    public void setBreakOnSleep(boolean b) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewBreakOnSleep(b);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        breakOnSleep = b;
        adjustIsSoftwareBreakpointIfNecessary();
    }

    public void setBreakOnSleepNoValidate(boolean b) {
        breakOnSleep = b;
    }

    public void setBreakOnStack(boolean b) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewBreakOnStack(b);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        breakOnStack = b;
        adjustIsSoftwareBreakpointIfNecessary();
    }

    public void setBreakOnStackNoValidate(boolean b) {
        breakOnStack = b;
    }

    public void setBreakOnWakeup(boolean b) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewBreakOnWakeup(b);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        breakOnWakeup = b;
        adjustIsSoftwareBreakpointIfNecessary();
    }

    public void setBreakOnWakeupNoValidate(boolean b) {
        breakOnWakeup = b;
    }

    public void setBreakOnWatchdog(boolean b) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewBreakOnWatchdog(b);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        breakOnWatchdog = b;
        adjustIsSoftwareBreakpointIfNecessary();
    }

    public void setBreakOnWatchdogNoValidate(boolean b) {
        breakOnWatchdog = b;
    }

    /**
     * Validated and followed by a recompute, since canBeSoftware and isSimple both require PROGRAM
     * type.
     */
    public void setBreakType(ControlPoint.BreakType BT) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewBreakType(BT);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        breakType = BT;
        adjustIsSoftwareBreakpointIfNecessary();
    }

    public void setBreakTypeNoValidate(ControlPoint.BreakType BT) {
        breakType = BT;
    }

    /**
     * Data bus and data width changes are validated but trigger no software breakpoint recompute.
     */
    public void setDataBus(ControlPoint.DataBus DB) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewDataBus(DB);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        dataBus = DB;
    }

    public void setDataWidth(ControlPoint.DataWidth DW) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewDataWidth(DW);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        dataWidth = DW;
    }

    /**
     * Validated, then recomputed, because a non-zero delay count rules out a software breakpoint
     * in canBeSoftware.
     */
    public void setDelayCount(int DC) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewDelayCount(DC);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        delayCount = DC;
        adjustIsSoftwareBreakpointIfNecessary();
    }

    public void setDelayCountNoValidate(int DC) {
        delayCount = DC;
    }

    /**
     * Neither validated nor followed by a recompute.
     */
    public void setDelayedSWBP(boolean DSWBP) {
        //  No adjustIsSoftwareBreakpointIfNecessary() necessary for this field
        delayedSWBP = DSWBP;
    }

    /**
     * Validated, but the software breakpoint flag is left as it was even though canBeSoftware
     * reads dmaBP.
     */
    public void setDMABP(ControlPoint.DMABP DB) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewDMABP(DB);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        dmaBP = DB;
    }

    /**
     * Not validated; observers are told synchronously, in registration order, after the slot is
     * stored.
     */
    public void setEmulationSlot(int e) {
        emulationSlot = e;
        notifyObservers(ControlPointObserver.ControlPointEvent.CP_EMUL_SLOT_ASSIGNED);
    }

    /**
     * Enabling is validated by the adapter, which can report that hardware control points have run
     * out.
     */
    public void setEnabled(boolean E) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewEnabled(E);
        // That OUT_OF_CPS failure is ignored for a software breakpoint, so it can still be
        // enabled; every other failure is thrown.
        if (status == ControlPointMediatorException.FailType.OUT_OF_CPS && isSoftwareBreakpoint == true)
            status = ControlPointMediatorException.FailType.NO_FAIL;
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        enabled = E;
    }

    public void setEnabledNoValidate(boolean e) {
        enabled = e;
    }

    /**
     * Validated as a pair, then both are stored before the type change and resolve, since
     * resolveBreakAddress reads fileName, fileLine and breakType.
     */
    public void setFileNameAndLine(String FN, int FL) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewFileNameAndLine(FN, FL);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        fileName = FN;
        fileLine = FL;
        // Forcing PROGRAM type makes the line-breakpoint branch of resolveBreakAddress apply; the
        // software breakpoint flag is not recomputed for this change.
        breakType = ControlPoint.BreakType.PROGRAM;
        resolveBreakAddress();
    }

    /**
     * Validated but not followed by a recompute; haltOnCondition matters to isDetached for
     * stopwatch points.
     */
    public void setHaltOnCondition(boolean HOC) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewHaltOnCondition(HOC);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        haltOnCondition = HOC;
    }

    public void setHaltOnConditionNoValidate(boolean hoc) {
        haltOnCondition = hoc;
    }

    public void setDataCapture(boolean DC) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewDataCapture(DC);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        dataCapture = DC;

        //  No adjustIsSoftwareBreakpointIfNecessary() necessary for this field
    }

    /**
     * Moves the point into sequence IS and gives it a position after the members that precede it
     * in store order.
     */
    public void setInSequence(int IS) {
        // Fall back to the control point store when there is no sandbox
        WritableControlPointStore cpStore = dataStore.getControlPointMediator().getSandbox();
        if(cpStore == null){
            cpStore = (WritableControlPointStore) dataStore.getControlPointStore();
        }
        // With neither store there is nothing to count positions against, so the call fails with
        // NO_SANDBOX before validation.
        if(cpStore == null)
            throw new ControlPointMediatorException(ControlPointMediatorException.FailType.NO_SANDBOX);

        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewInSequence(IS);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        // Work out this CP's position within the new sequence
        int newSeqPos = 0;
        int numCPs = cpStore.getNumberControlPoints();
        for (int C = 0; C < numCPs; C++) {
            ControlPoint CP = cpStore.getControlPoint(C);
            if (CP == this) {
                break;
            }
            if (CP.getInSequence() == IS)
                newSeqPos++;
        }

        inSequence = IS;
        // Leaving all sequences (default inSequence) resets the position to the store's default
        // position instead of the counted one.
        if (inSequence != dataStore.getDefaultInSequence())
            localSetSequencePosition(newSeqPos);
        else
            localSetSequencePosition(dataStore.getDefaultSequencePosition());
        // The recompute comes after both fields are set, because canBeSoftware requires the
        // default inSequence.
        adjustIsSoftwareBreakpointIfNecessary();
    }

    /**
     * Changes only the sequence number; sequencePosition and the software flag are left as they
     * were.
     */
    public void setInSequenceNoValidate(int IS) {
        inSequence = IS;
    }

    public void setInvisible(boolean I) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewInvisible(I);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        invisible = I;
    }

    /**
     * Opcode and status changes are validated but do not recompute the software breakpoint flag.
     */
    public void setSoftwareBreakpointOpCode(long opcode) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewSoftwareBreakpointOpCode(opcode);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        softwareBreakpointOpCode = opcode;
    }


    public void setSoftwareBreakpointStatus(int status) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType fail = validateNewSoftwareBreakpointStatus(status);
        if (fail != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(fail);

        softwareBreakpointStatus = status;
    }

    /**
     * Sets the flag directly after validation; a later validated setter that calls
     * adjustIsSoftwareBreakpointIfNecessary replaces this value with the adapter's verdict.
     */
    public void setIsSoftwareBreakpoint(boolean ISB) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewIsSoftwareBreakpoint(ISB);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        isSoftwareBreakpoint = ISB;

        //  No adjustIsSoftwareBreakpointIfNecessary() necessary for this field
    }

    public void setIsSoftwareBreakpointNoValidate(boolean ISB) {
        isSoftwareBreakpoint = ISB;
    }

    /**
     * Validated and then recomputed, because any stopwatch toggle other than NEITHER rules out a
     * software breakpoint in canBeSoftware.
     */
    public void setStopwatchToggle(ControlPoint.Toggle SWT) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewStopwatchToggle(SWT);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        stopwatchToggle = SWT;

        adjustIsSoftwareBreakpointIfNecessary();
    }

    public void setStopwatchToggleNoValidate(ControlPoint.Toggle SWT) {
        stopwatchToggle = SWT;
    }

    /**
     * Same as the stopwatch toggle: trace toggling other than NEITHER rules out a software
     * breakpoint.
     */
    public void setTraceToggle(ControlPoint.Toggle TT) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewTraceToggle(TT);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        traceToggle = TT;

        adjustIsSoftwareBreakpointIfNecessary();
    }

    public void setTraceToggleNoValidate(ControlPoint.Toggle TT) {
        traceToggle = TT;
    }

    /**
     * Validated and recomputed, since canBeSoftware requires the default inAnd.
     */
    public void setInAnd(int IA) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewInAnd(IA);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        inAnd = IA;

        adjustIsSoftwareBreakpointIfNecessary();
    }

    public void setInAndNoValidate(int IA) {
        inAnd = IA;
    }

    /**
     * Match value and matchBP are validated but do not recompute the software flag.
     */
    public void setMatch(long M) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewMatch(M);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        match = M;

        //  No adjustIsSoftwareBreakpointIfNecessary() necessary for this field
    }

    public void setMatchBP(boolean MBP) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewMatchBP(MBP);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        matchBP = MBP;

        //  No adjustIsSoftwareBreakpointIfNecessary() necessary for this field
    }

    /**
     * Validated and recomputed, since a non-zero pass count rules out a software breakpoint.
     */
    public void setPassCount(int PC) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewPassCount(PC);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        passCount = PC;

        adjustIsSoftwareBreakpointIfNecessary();
    }

    public void setPassCountNoValidate(int PC) {
        passCount = PC;
    }

    /**
     * Moving to the current position returns at once, skipping the store lookup and validation.
     */
    public void setSequencePosition(int SP) {
        if(SP == sequencePosition)
            return;

        // Fall back to the control point store when there is no sandbox
        WritableControlPointStore cpStore = dataStore.getControlPointMediator().getSandbox();
        if(cpStore == null){
            cpStore = (WritableControlPointStore) dataStore.getControlPointStore();
        }
        if(cpStore == null)
            throw new ControlPointMediatorException(ControlPointMediatorException.FailType.NO_SANDBOX);

        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewSequencePosition(SP);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        // Implementation
        int defSeqPos = dataStore.getDefaultSequencePosition();
        int maxBPs = dataStore.getMaxBPsInSequence();
        DefaultControlPoint[] tempSeqArray = new DefaultControlPoint[maxBPs];
        int c;
        for (c = 0; c < maxBPs; c++)
            tempSeqArray[c] = null;

        // Load tempSeqArray with all the CPs from cpStore with the same inSequence value
        //     Except for CPs with the default sequence position
        for (c = 0; c < cpStore.getNumberControlPoints(); c++) {
            DefaultControlPoint dcp = (DefaultControlPoint) cpStore.getControlPoint(c);
            int seqPos = dcp.getSequencePosition();
            // Members at the default position are left out; every other position has to be below
            // maxBPs or the array write throws ArrayIndexOutOfBoundsException.
            if ((dcp.getInSequence() == inSequence)
                    && seqPos != defSeqPos)
                tempSeqArray[seqPos] = dcp;
        }

        // Remove this CP from its original location in tempSeqArray
        if (sequencePosition != defSeqPos) {
            for (c = sequencePosition; c < maxBPs - 1; c++)
                tempSeqArray[c] = tempSeqArray[c + 1];
            tempSeqArray[maxBPs - 1] = null;
        }

        // Insert this CP into its new location in tempSeqArray
        if (SP != defSeqPos) {
            // Shift everything above the insert point up one
            for (c = maxBPs - 1; c > SP; c--)
                tempSeqArray[c] = tempSeqArray[c - 1];
            tempSeqArray[SP] = this;
        }

        // Store the new CP positions of all BPs in the tempSeqArray
        for (c = 0; c < maxBPs; c++) {
            DefaultControlPoint dcp = tempSeqArray[c];
            if (dcp != null)
                dcp.localSetSequencePosition(c);
        }

        sequencePosition = SP;
    }

    /**
     * Raw assignment with no validation or renumbering, used only while other points' positions
     * are being recalculated.
     */
    private void localSetSequencePosition(int SP) {
        sequencePosition = SP;
    }

    /**
     * Validated, but the break address is not re-resolved; resolveBreakAddress has to run for the
     * new name to take effect.
     */
    public void setSymbolName(String SN) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewSymbolName(SN);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        symbolName = SN;

        //  No adjustIsSoftwareBreakpointIfNecessary() necessary for this field
    }

    /**
     * The range, interrupt match and trigger setters below are validated by the adapter and leave
     * the software breakpoint flag unchanged.
     */
    public void setBreakOnRange(boolean Break) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewBreakOnRange(Break);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        BreakOnRange = Break;
    }

    public void setInterruptMatch(ControlPoint.InterruptMatch IM) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewInterruptMatch(IM);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        InterruptMatch = IM;
    }

    public void setTriggerOut(boolean Trigger) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewTriggerOut(Trigger);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        TriggerOut = Trigger;
    }

    public void setTriggerOnWatchdog(boolean Trigger) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewTriggerOnWatchdog(Trigger);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        TriggerOnWatchdog = Trigger;
    }

    public void setTriggerOnWakeup(boolean Trigger) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewTriggerOnWakeup(Trigger);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        TriggerOnWakeup = Trigger;
    }

    public void setTriggerOnStack(boolean Trigger) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewTriggerOnStack(Trigger);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        TriggerOnStack = Trigger;
    }

    public void setTriggerOnSleep(boolean Trigger) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewTriggerOnSleep(Trigger);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        TriggerOnSleep = Trigger;
    }

    public void setTriggerOnReset(boolean Trigger) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewTriggerOnReset(Trigger);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        TriggerOnReset = Trigger;
    }

    public void setTBLXXBP(ControlPoint.TBLXXBP T) {
        // Overall validation and notification of caller for failure
        ControlPointMediatorException.FailType status = validateNewTBLXXBP(T);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);

        tblXXBP = T;

        //  No adjustIsSoftwareBreakpointIfNecessary() necessary for this field
    }

    // Validation
    public ControlPointMediatorException.FailType validateNewAccessType(ControlPoint.AccessType AT) {
        // Every validateNew method below follows this pattern: it fails with IllegalStateException
        // when no adapter is set, then returns the adapter's verdict for this point, the proposed
        // value and the current sandbox, which is null when none exists. None of them changes the
        // point.
        validateInitialization();
        return theTargetEmulationAdapter.validateAccessType(this, AT, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewAddressMask(long AM) {
        validateInitialization();
        return theTargetEmulationAdapter.validateAddressMask(this, AM, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewBreakAddress(long BA) {
        validateInitialization();
        return theTargetEmulationAdapter.validateBreakAddress(this, BA, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewBreakOnClockswitch(boolean b) {
        validateInitialization();
        return theTargetEmulationAdapter.validateBreakOnClockswitch(this, b, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewBreakOnReset(boolean b) {
        validateInitialization();
        return theTargetEmulationAdapter.validateBreakOnReset(this, b, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewBreakOnSleep(boolean b) {
        validateInitialization();
        return theTargetEmulationAdapter.validateBreakOnSleep(this, b, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewBreakOnStack(boolean b) {
        validateInitialization();
        return theTargetEmulationAdapter.validateBreakOnStack(this, b, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewBreakOnWakeup(boolean b) {
        validateInitialization();
        return theTargetEmulationAdapter.validateBreakOnWakeup(this, b, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewBreakOnWatchdog(boolean b) {
        validateInitialization();
        return theTargetEmulationAdapter.validateBreakOnWatchdog(this, b, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewBreakType(ControlPoint.BreakType BT) {
        validateInitialization();
        return theTargetEmulationAdapter.validateBreakType(this, BT, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewDataBus(ControlPoint.DataBus DB) {
        validateInitialization();
        return theTargetEmulationAdapter.validateDataBus(this, DB, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewDataWidth(ControlPoint.DataWidth DW) {
        validateInitialization();
        return theTargetEmulationAdapter.validateDataWidth(this, DW, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewDelayCount(int DC) {
        validateInitialization();
        return theTargetEmulationAdapter.validateDelayCount(this, DC, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewDMABP(ControlPoint.DMABP DB) {
        validateInitialization();
        return theTargetEmulationAdapter.validateDMABP(this, DB, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewEnabled(boolean E) {
        validateInitialization();
        return theTargetEmulationAdapter.validateEnabled(this, E, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewFileNameAndLine(String FN, int FL) {
        validateInitialization();
        return theTargetEmulationAdapter.validateFileNameAndLine(this, FN, FL, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewHaltOnCondition(boolean HOC) {
        validateInitialization();
        return theTargetEmulationAdapter.validateHaltOnCondition(this, HOC, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewDataCapture(boolean DC) {
        validateInitialization();
        return theTargetEmulationAdapter.validateDataCapture(this, DC, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewInSequence(int IS) {
        validateInitialization();
        return theTargetEmulationAdapter.validateInSequence(this, IS, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewInvisible(boolean I) {
        validateInitialization();
        return theTargetEmulationAdapter.validateInvisible(this, I, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewIsSoftwareBreakpoint(boolean isSoftwareBreakpoint) {
        validateInitialization();
        return theTargetEmulationAdapter.validateIsSoftwareBreakpoint(this, isSoftwareBreakpoint, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewIsSoftwareBreakpointUsingCPStore(boolean isSoftwareBreakpoint) {
        validateInitialization();
        // Validates against the mediator's main control point store instead of the sandbox; the
        // cast requires that store to be a DefaultControlPointStore.
        return theTargetEmulationAdapter.validateIsSoftwareBreakpoint(this, isSoftwareBreakpoint, (DefaultControlPointStore)dataStore.getControlPointMediator().getControlPointStore());
    }

    public ControlPointMediatorException.FailType validateNewStopwatchToggle(ControlPoint.Toggle SWT) {
        validateInitialization();
        return theTargetEmulationAdapter.validateStopwatchToggle(this, SWT, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewTraceToggle(ControlPoint.Toggle TT) {
        validateInitialization();
        return theTargetEmulationAdapter.validateTraceToggle(this, TT, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewInAnd(int IA) {
        validateInitialization();
        return theTargetEmulationAdapter.validateInAnd(this, IA, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewMatch(long M) {
        validateInitialization();
        return theTargetEmulationAdapter.validateMatch(this, M, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewMatchBP(boolean MBP) {
        validateInitialization();
        return theTargetEmulationAdapter.validateMatchBP(this, MBP, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewPassCount(int PC) {
        validateInitialization();
        return theTargetEmulationAdapter.validatePassCount(this, PC, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewSequencePosition(int SP) {
        validateInitialization();
        return theTargetEmulationAdapter.validateSequencePosition(this, SP, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewSoftwareBreakpointOpCode(long opcode) {
        validateInitialization();
        return theTargetEmulationAdapter.validateSoftwareBreakpointOpCode(this, opcode, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewSoftwareBreakpointStatus(int status) {
        validateInitialization();
        return theTargetEmulationAdapter.validateSoftwareBreakpointStatus(this, status, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewTBLXXBP(ControlPoint.TBLXXBP T) {
        validateInitialization();
        return theTargetEmulationAdapter.validateTBLXXBP(this, T, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewSymbolName(String SN) {
        validateInitialization();
        return theTargetEmulationAdapter.validateSymbolName(this, SN, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewBreakOnRange(boolean Break) {
        validateInitialization();
        return theTargetEmulationAdapter.validateBreakOnRange(this, Break, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewInterruptMatch(ControlPoint.InterruptMatch IM) {
        validateInitialization();
        return theTargetEmulationAdapter.validateInterruptMatch(this, IM, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewTriggerOut(boolean Break) {
        validateInitialization();
        return theTargetEmulationAdapter.validateTriggerOut(this, Break, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewTriggerOnWatchdog(boolean Break) {
        validateInitialization();
        return theTargetEmulationAdapter.validateTriggerOnWatchdog(this, Break, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewTriggerOnWakeup(boolean Break) {
        validateInitialization();
        return theTargetEmulationAdapter.validateTriggerOnWakeup(this, Break, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewTriggerOnStack(boolean Break) {
        validateInitialization();
        return theTargetEmulationAdapter.validateTriggerOnStack(this, Break, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewTriggerOnSleep(boolean Break) {
        validateInitialization();
        return theTargetEmulationAdapter.validateTriggerOnSleep(this, Break, getSandbox());
    }

    public ControlPointMediatorException.FailType validateNewTriggerOnReset(boolean Break) {
        validateInitialization();
        return theTargetEmulationAdapter.validateTriggerOnReset(this, Break, getSandbox());
    }

    /**
     * The shared precondition for every validation: a point built without an adapter fails here
     * with the bundle's message rather than with a NullPointerException deeper down.
     */
    private void validateInitialization() {
        if (theTargetEmulationAdapter == null) {
            throw new IllegalStateException(resourceBundle.getString("NO_TARGET_EMULATION_ADAPTER_FOUND"));
        }
    }

    /**
     * Duplicates are ignored, so an observer is notified at most once per event however often it
     * is added.
     */
    public void addObserver(ControlPointObserver observer) {
        if (observers.contains(observer) == false)
            observers.add(observer);
    }

    public void removeObserver(ControlPointObserver observer) {

        observers.remove(observer);
    }

    /**
     * Observers are called in the order they were added, on the calling thread.
     */
    public void notifyObservers(ControlPointObserver.ControlPointEvent event) {
        for (ControlPointObserver cpo : observers)
            cpo.update(this, event);
    }

    /**
     * Null when no data store is set or the mediator has no sandbox; the adapter validations
     * receive that null unchanged.
     */
    private WritableControlPointStore getSandbox() {
        WritableControlPointStore retVal = null;
        if (dataStore != null) {
            retVal = dataStore.getControlPointMediator().getSandbox();
        }

        return retVal;
    }

    /**
     * Asks only whether a line breakpoint's file and line map to at least one source line;
     * breakAddress is not changed. Non-PROGRAM points, points at the default file or line, a
     * missing translator and a TranslatorException all give false.
     */
    public boolean resolvable() {
        boolean retVal = false;

        if ((fileName.contentEquals(dataStore.getDefaultFileName()) == false)
                && (fileLine != dataStore.getDefaultFileLine())
                && (this.breakType == ControlPoint.BreakType.PROGRAM)) {

            ITranslator translator = dataStore.getAssembly().getLookup().lookup(ITranslator.class);
            if(translator != null){
                try {
                    Collection<ISourceLine> sourceLines = translator.sourceLinesFromFileLine(fileName, fileLine);
                    // The returned line's address is not used; finding any line is enough.
                    if (sourceLines.isEmpty() == false) {
                        ISourceLine sourceLine = sourceLines.iterator().next();

                        retVal = true;
                    }
                } catch (TranslatorException ex) {
                }
            }
        }

        return retVal;
    }

    /**
     * True for a line breakpoint whose breakAddress is still the store default, which is what
     * resolveBreakAddress leaves when the translator finds no line or is missing.
     */
    public boolean unresolved() {
        boolean retVal = false;

        if ((fileName.contentEquals(dataStore.getDefaultFileName()) == false)
                && (fileLine != dataStore.getDefaultFileLine())
                && (this.breakType == ControlPoint.BreakType.PROGRAM)
                && (breakAddress == dataStore.getDefaultBreakAddress())) {

            retVal = true;
        }


        return retVal;
    }

    /**
     * Writes the core settings at FINE level, addresses in hex; the range, trigger, combiner and
     * enable-value settings are not included.
     */
    @Override
    public void log() {
        Logger logger = MPLABLogger.mplog;
        logger.fine("ControlPoint dump");
        logger.fine("   accessType:               " + accessType.toString());
        logger.fine("   addressMask:              " + Long.toHexString(addressMask));
        logger.fine("   breakAddress:             " + Long.toHexString(breakAddress));
        logger.fine("   breakOnClockswitch:       " + Boolean.toString(breakOnClockswitch));
        logger.fine("   breakOnReset:             " + Boolean.toString(breakOnReset));
        logger.fine("   breakOnSleep:             " + Boolean.toString(breakOnSleep));
        logger.fine("   breakOnStack:             " + Boolean.toString(breakOnStack));
        logger.fine("   breakOnWakeup:            " + Boolean.toString(breakOnWakeup));
        logger.fine("   breakOnWatchdog:          " + Boolean.toString(breakOnWatchdog));
        logger.fine("   breakType:                " + breakType.toString());
        logger.fine("   dataBus:                  " + dataBus.toString());
        logger.fine("   dataCapture:              " + Boolean.toString(dataCapture));
        logger.fine("   dataWidth:                " + dataWidth.toString());
        logger.fine("   delayCount:               " + delayCount);
        logger.fine("   dmaBP:                    " + dmaBP.toString());
        logger.fine("   emulationSlot:            " + emulationSlot);
        logger.fine("   enabled:                  " + Boolean.toString(enabled));
        logger.fine("   fileLine:                 " + fileLine);
        logger.fine("   fileName:                 " + fileName);
        logger.fine("   haltOnCondition:          " + Boolean.toString(haltOnCondition));
        logger.fine("   inAnd:                    " + inAnd);
        logger.fine("   inSequence:               " + inSequence);
        logger.fine("   isSoftwareBreakpoint:     " + Boolean.toString(isSoftwareBreakpoint));
        logger.fine("   match:                    " + match);
        logger.fine("   matchBP:                  " + Boolean.toString(matchBP));
        logger.fine("   passCount:                " + passCount);
        logger.fine("   sequencePosition:         " + sequencePosition);
        logger.fine("   softwareBreakpointOpCode: " + softwareBreakpointOpCode);
        logger.fine("   softwareBreakpointStatus: " + softwareBreakpointStatus);
        logger.fine("   stopwatchToggle:          " + stopwatchToggle.toString());
        logger.fine("   symbolName:               " + symbolName);
        logger.fine("   tblXXBP:                  " + tblXXBP.toString());
        logger.fine("   traceToggle:              " + traceToggle.toString());
        logger.fine("   uuid:                     " + uuid.toString());
    }

    // Settings added with combiners, trigger inputs and range breaks. The adapters that do not
    // program them ignore them when the control points are sent to the target.

    public boolean getBreakOnDeadManTimer() {
        return breakOnDeadManTimer;
    }

    /**
     * Validation here only checks for an adapter, then the flag is stored and the software
     * breakpoint flag recomputed.
     */
    public void SetBreakOnDeadManTimer(boolean b) {
        ControlPointMediatorException.FailType status = validateNewBreakOnDeadManTimer(b);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);
        breakOnDeadManTimer = b;
        adjustIsSoftwareBreakpointIfNecessary();
    }

    /**
     * Returns NO_FAIL whenever an adapter is set; the adapter is not consulted for this setting.
     */
    public ControlPointMediatorException.FailType validateNewBreakOnDeadManTimer(boolean b) {
        validateInitialization();
        return ControlPointMediatorException.FailType.NO_FAIL;
    }

    public long getBreakOnRangeStartAddress() {
        return breakOnRangeStartAddress;
    }

    /**
     * The range addresses, data value mask and panel selection are stored without validation or
     * recompute.
     */
    public void setBreakOnRangeStartAddress(long address) {
        breakOnRangeStartAddress = address;
    }

    public long getBreakOnRangeEndAddress() {
        return breakOnRangeEndAddress;
    }

    public void setBreakOnRangeEndAddress(long address) {
        breakOnRangeEndAddress = address;
    }

    public int getDataValueMask() {
        return dataValueMask;
    }

    public void setDataValueMask(int mask) {
        dataValueMask = mask;
    }

    public ControlPoint.PanelSelect getPanelSelect() {
        return panelSelect;
    }

    public void setPanelSelect(ControlPoint.PanelSelect select) {
        panelSelect = select;
    }

    public boolean getBreakOnExecutionOutOfBounds() {
        return breakOnExecutionOutOfBounds;
    }

    /**
     * The break-on setters in this group recompute the software breakpoint flag without
     * validation, while the matching trigger-on setters only store the value.
     */
    public void setBreakOnExecutionOutOfBounds(boolean b) {
        breakOnExecutionOutOfBounds = b;
        adjustIsSoftwareBreakpointIfNecessary();
    }

    public boolean getTriggerOnExcecutionOutOfBounds() {
        return triggerOnExecutionOutOfBounds;
    }

    public void setTriggerOnExecutionOutOfBounds(boolean b) {
        triggerOnExecutionOutOfBounds = b;
    }

    public boolean getBreakOnMCLRReset() {
        return breakOnMCLRReset;
    }

    public void setBreakOnMCLRReset(boolean b) {
        breakOnMCLRReset = b;
        adjustIsSoftwareBreakpointIfNecessary();
    }

    public boolean getTriggerOnMCLRReset() {
        return triggerOnMCLRReset;
    }

    public void setTriggerOnMCLRReset(boolean b) {
        triggerOnMCLRReset = b;
    }

    public boolean getBreakOnTriggerIn() {
        return breakOnTriggerIn;
    }

    public void setBreakOnTriggerIn(boolean b) {
        breakOnTriggerIn = b;
        adjustIsSoftwareBreakpointIfNecessary();
    }

    public boolean getTriggerOnTriggerIn() {
        return triggerOnTriggerIn;
    }

    public void setTriggerOnTriggerIn(boolean b) {
        triggerOnTriggerIn = b;
    }

    public Collection<FieldPosition> getEnableValues() {
        // Returns a fresh list, so changes by the caller do not reach the point.
        return new ArrayList<FieldPosition>(enableValues);
    }

    public void setEnableValues(Collection<FieldPosition> values) {
        // A null argument leaves an empty list rather than null, so getEnableValues and copy
        // always have a list to work with.
        enableValues = new ArrayList<FieldPosition>();
        if (values != null)
            enableValues.addAll(values);
    }

    public ControlPoint.ValueRelation getValueRelation() {
        return valueRelation;
    }

    public void setValueRelation(ControlPoint.ValueRelation expression) {
        valueRelation = expression;
    }

    public Combiner getCombiner() {
        return combiner;
    }

    /**
     * Both factories only build the combiner; it affects the point only after setCombiner.
     */
    public Combiner getNewSequenceCombiner(String name) {
        return newCombiner(Combiner.CombinerType.Sequence, name);
    }

    public Combiner getNewLatchAndCombiner(String name) {
        return newCombiner(Combiner.CombinerType.LatchAnd, name);
    }

    /**
     * A new, empty combiner bound to this control point's emulation adapter; it is attached only
     * by setCombiner.
     */
    protected Combiner newCombiner(Combiner.CombinerType type, String name) {
        Combiner c = new Combiner();
        c.setCombinerType(type);
        c.setCombinerName(name);
        // The new combiner gets this point's adapter, the same one setCombiner assigns again.
        c.SetTargetEmualtionAdapter(theTargetEmulationAdapter);
        return c;
    }

    /**
     * Makes this control point a COMBINER point driven by newCombiner, enabled as asked.
     */
    public void setCombiner(Combiner newCombiner, boolean isEnabled) {
        // A null combiner passes validation and detaches the current one while leaving breakType
        // as it was; enabled is still set from isEnabled.
        ControlPointMediatorException.FailType status = validateNewCombiner(newCombiner);
        if (status != ControlPointMediatorException.FailType.NO_FAIL)
            throw new ControlPointMediatorException(status);
        combiner = newCombiner;
        if (combiner != null) {
            // Whatever adapter the combiner held, it is rebound to this point's adapter, and the
            // point's type becomes COMBINER.
            combiner.SetTargetEmualtionAdapter(theTargetEmulationAdapter);
            breakType = ControlPoint.BreakType.COMBINER;
        }
        // Enabled is set directly, without validateNewEnabled and its OUT_OF_CPS check.
        enabled = isEnabled;
        // The recompute runs after the type change, so a COMBINER point fails canBeSoftware's
        // PROGRAM test.
        adjustIsSoftwareBreakpointIfNecessary();
    }

    /**
     * Removes the combiner; the basic (non-combiner) control points that were its stages are
     * deleted from the sandbox with it.
     */
    public void deleteCombiner() {
        if (combiner == null)
            return;
        // Without a sandbox the stage points stay in place, but the combiner is still removed
        // below.
        WritableControlPointStore cpStore = getSandbox();
        if (cpStore != null) {
            for (CombinerStage stage : combiner.getStages()) {
                ControlPoint event = stage.getEvent();
                // Stages with no event, events that carry their own combiner, and this point
                // itself are kept; only basic stage points are deleted.
                if (event != null && event.getCombiner() == null && event != this)
                    cpStore.deleteControlPoint(event);
            }
        }
        combiner = null;
        // Only a COMBINER type is reset to the store default, so a type changed by other means is
        // kept.
        if (breakType == ControlPoint.BreakType.COMBINER)
            breakType = dataStore.getDefaultBreakType();
    }

    /**
     * A combiner can only be attached when the device's emulation hardware has combiners.
     */
    public ControlPointMediatorException.FailType validateNewCombiner(Combiner newCombiner) {
        validateInitialization();
        // Any non-null combiner is refused with COMBINERS_NOT_SUPPORTED when the data store
        // reports no combiner support; null always passes once an adapter is present.
        if (newCombiner != null && dataStore.getCombinerSupport() == null)
            return ControlPointMediatorException.FailType.COMBINERS_NOT_SUPPORTED;
        return ControlPointMediatorException.FailType.NO_FAIL;
    }
}
