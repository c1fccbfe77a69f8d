/*
 * Models a generic simulated processor that the family-specific processors build on. init takes a
 * SimulatorDataStore and builds the SFR, NMMR, pin and peripheral sets from it, plus a stopwatch
 * and the streaming-data mediator. Nearly every other method reads through that data store, so
 * init must run first and deInit last. reset performs a power-on reset: it clears general-purpose
 * RAM, applies each register's POR masks, and resets peripherals and counters. resetMCLR applies
 * only the MCLR masks and resets peripherals. Mode changes, bulk memory refreshes and register
 * resets are broadcast to observers, with flags set during notification so listeners can tell the
 * cause.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerEntry;
import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerRequest;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.simulator.breakpoint.BreakpointController;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

import java.util.ArrayList;
import java.util.UUID;

public class ProcessorDefault implements Processor {

    // Trace entry flag bits
    public static final int TRACE_DST_VALID = 8192;
    public static final int TRACE_SRC_VALID = 2048;
    public static final int TRACE_PSV_ACCESS = 1024;
    public static final int TRACE_TABLE_BYTE = 512;
    public static final int TRACE_W_VALID = 256;
    public static final int TRACE_NOT_TABLE_WRITE = 112;
    public static final int TRACE_TABLE_RW = 8;
    public static final int TRACE_ODD_ACCESS = 4;
    public static final int TRACE_NEOE = 2;
    public static final int TRACE_FNOP = 1;

   public ProcessorDefault() {
   }

    protected SimulatorDataStore  dataStore = null;
    protected InstructionSet    instructionSet = null;
    protected InterruptHandler  interruptHandler = null;

    protected ArrayList<ProcessorObserver> observers = new ArrayList<ProcessorObserver>();

    // Peripherals, pins and SFRs and NMMRs
    protected PeripheralSet     peripheralSet = null;
    protected PinSet            pinSet = null;
    protected SFRSet            sfrSet = null;
    protected NMMRSet           nmmrSet = null;

    /**
     * True only while sendMemoryNotify is broadcasting, so memory observers can call
     * getInHaltNotify to tell a forced refresh from an ordinary write.
     */
    protected boolean inHaltNotify = false;
    /**
     * True only while resetRegisters sends its change event; getInReset exposes it so observers
     * can recognise reset-driven changes.
     */
    protected boolean inResetNotify = false;

    /**
     * Instruction words handed over by program(); the array reference is stored exactly as passed
     * in.
     */
    long[] progMem;

    protected boolean idle = false;   // in idle, core OSC remains active
    protected boolean sleep = false;   // in sleep, core OSC is stopped

    protected OperatingMode operatingMode;
    protected ProcessorWakeSource wakeSource;

    protected ProgramCounter programCounter;

    protected BreakpointController breakpointController = new BreakpointController();

    /**
     * Counts cycles since the last resetSimulationCycle and is advanced only together with the
     * stopwatch, by incSimulationCycle.
     */
    protected long simulationCycle;
    /**
     * Advances with every simulated cycle but is zeroed on its own by resetStopwatch, so an
     * interval can be timed without disturbing the cycle count.
     */
    protected Stopwatch stopwatch;

    protected SimulatorStreamingDataMediator simulatorSDM = null;
    protected SimulatorTraceBufferEntry entry = new SimulatorTraceBufferEntry();
    protected boolean traceEnabled = false;

    /**
     * One reusable change event sent to every memory by sendMemoryNotify; reset notifications
     * build their own event instead, so that it can carry this processor as its source.
     */
    protected MemoryEvent MEMORY_CHANGED = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED);
    protected AnalyzerRequest analyzerRequest = null;

    /**
     * Starts as NO_HALT and is put back to NO_HALT by reset; checkForHaltAtReset moves it to
     * HALT_AT_RESET_VECTOR.
     */
    private PendingHalt pendingHaltState = PendingHalt.NO_HALT;
    private MessageHandler messageHandler;

    @Override
    public void init(SimulatorDataStore DS) {
        // The data store is assigned first because createInstructionSet and every init call below
        // read it.
        dataStore = DS;
        // Startup mode defaults to run
        operatingMode = OperatingMode.RUN;
        resetSimulationCycle();
        createInstructionSet();
        // No interrupt handler is created here, so getInterruptHandler returns null unless
        // something else assigns one.
        interruptHandler = null;
        messageHandler = DS.getMessageHandler();

        // Each set is constructed and then initialised against the same data store; the stopwatch
        // and streaming mediator are set up after them.
        sfrSet = new SFRSet();
        sfrSet.init(dataStore);
        nmmrSet = new NMMRSet();
        nmmrSet.init(dataStore);
        pinSet = new PinSet();
        pinSet.init(dataStore);
        peripheralSet = new PeripheralSet();
        peripheralSet.init(dataStore);

        resetSimulationCycle();
        stopwatch = new Stopwatch();
        stopwatch.reset();

        simulatorSDM = dataStore.getSimulatorStreamingDataMediator();
        analyzerRequest = simulatorSDM.getAnalyzerRequest();
    }

    @Override
    public void deInit() {
        // Peripherals are torn down first, then the register and pin sets and the instruction set,
        // and the data store last, after everything that was initialised from it.
        peripheralSet.deInit();

        sfrSet.deInit();
        nmmrSet.deInit();
        pinSet.deInit();
        if (instructionSet != null) {
            instructionSet.deInit();
        }

        dataStore.deInit();

        // With these references cleared, any later call that reaches them fails with
        // NullPointerException, so init must run again before the processor is reused.
        dataStore = null;
        sfrSet = null;
        nmmrSet = null;
        instructionSet = null;
        interruptHandler = null;
        pinSet = null;
        stopwatch = null;
    }

    /**
     * Protected hook called from init once dataStore is set; a subclass that overrides it supplies
     * its own instruction set.
     */
    protected void createInstructionSet() {
        instructionSet = new InstructionSet(dataStore);
    }

    /**
     * Initialize the breakpoint controller.
     * The assembly listing must have been loaded at this point.
     */
    public void initBreakpointController() {
        // Requires init to have set dataStore; the controller receives this processor, the
        // assembly listing and the message handler.
        breakpointController.init(this, dataStore.getAssembly(), dataStore.getMessageHandler());
    }

    @Override
    public PeripheralSet getPeripheralSet() {
        return peripheralSet;
    }

    @Override
    public InterruptHandler getInterruptHandler() {
        return interruptHandler;
    }

    @Override
    public PinSet getPinSet() {
        return pinSet;
    }

    @Override
    public SFRSet getSFRSet() {
        return sfrSet;
    }

    @Override
    public NMMRSet getNMMRSet() {
        return nmmrSet;
    }

    @Override
    public long getPC() {
        return programCounter.getPC();
    }

    @Override
    public void setPC(long address) {
        programCounter.setPC(address);
    }

    @Override
    public boolean reset() {
        // Clearing the pending halt first means a halt requested before the reset does not survive
        // it.
        setPendingHaltState(PendingHalt.NO_HALT);
        messageHandler.outputMessage("Resetting SFRs");

        // Zeroes general-purpose RAM, then applies POR masks to every SFR and then every NMMR, all
        // before any peripheral is reset.
        porResetDataMem();

        messageHandler.outputMessage("Resetting peripherals");

        resetPeripherals();
        // Both the cycle count and the stopwatch restart at zero, and the method always reports
        // success.
        resetSimulationCycle();
        resetStopwatch();

        return true;
    }

    /**
     * Do special internal appropriate for reset for this processor.
     */
    public boolean resetInternal() {
        return true;
    }

    /**
     * Do resets for this processor when MCLR is on.
     */
    public boolean resetMCLR() {
        // Reset special function registers using their MCLR masks.
        mclrResetSFRandNMMRMem();

        // Unlike reset, this leaves general-purpose RAM, the cycle count, the stopwatch and the
        // pending halt untouched.
        resetPeripherals();
        return true;
    }

    /**
     * Do resets for this processor when POR reset is active.
     */
    public boolean resetPOR() {
        // By default a POR is the same as a standard CPU reset.
        return reset();
    }

    protected void resetPeripherals() {
        // Peripherals are reset in index order, and the count is re-read on every pass of the
        // loop.
        for (int i = 0; i < peripheralSet.getNumPeripherals(); i++)
            peripheralSet.getPeripheral(i).reset();
    }

    @Override
    public boolean singleStep() {
        return true;
    }

    private long getNextInstruction() {
        return progMem[(int) getPC()];
    }

    void getNextOpcode() {

    }

    @Override
    public boolean program(long[] instWord) {
        // The processor is reset straight after the image is stored, so a newly programmed image
        // starts from a power-on state.
        progMem = instWord;
        reset();
        return true;
    }

    @Override
    public void setPCWrapped(boolean state) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public long getNanoSecondsPerInstruction() {
        // Integer nanoseconds per cycle: at 4,000,000 cycles per second this gives 1,000,000,000 /
        // 4,000,000 = 250, and the fraction is truncated, so 3,000,000 gives 333.
        return 1000000000L/dataStore.getCyclesPerSecond();
    }

    @Override
    public long getStopwatch() {
        return stopwatch.getValue();
    }

    public void resetStopwatch() {
        stopwatch.reset();
    }

    @Override
    public long getSimulationCycle() {
        return this.simulationCycle;
    }

    protected void incSimulationCycle() {
        simulationCycle++;
        stopwatch.increment();
    }

    public void resetSimulationCycle() {
        simulationCycle = 0;
    }

    @Override
    public void setWakeSource(ProcessorWakeSource source) {
        wakeSource = source;
    }

    @Override
    public ProcessorWakeSource getWakeSource() {
        return wakeSource;
    }

    @Override
    public OperatingMode requestOperatingMode(OperatingMode mode, ProcessorWakeSource wakeSource) {
        // wakeSource is not used here; the requested mode is simply entered.
        setOperatingMode(mode);
        // The requested mode is always returned, because this default never refuses or substitutes
        // a mode.
        return mode;
    }

    protected void setOperatingMode(OperatingMode mode) {
        // Observers hear only about real changes, and the field is updated before they are told,
        // so getOperatingMode already returns the new mode. RUN to IDLE sends POWER_SAVE_ENTERED
        // with IDLE. IDLE to RUN sends WAKEUP with RUN, because oldMode reports isPowerSavingMode.
        // IDLE to IDLE sends nothing.
        OperatingMode oldMode = operatingMode;
        operatingMode = mode;
        if (mode != oldMode) {
            switch(mode) {
                case SLEEP:
                case RETENTION_DEEP_SLEEP:
                case DEEP_SLEEP:
                case DOZE:
                case IDLE:
                    notifyObservers(ProcessorObserver.ProcessorEvent.POWER_SAVE_ENTERED, mode);
                    break;

                case RUN:
                    if (oldMode.isPowerSavingMode())
                        notifyObservers(ProcessorObserver.ProcessorEvent.WAKEUP, operatingMode);
                    break;
            }
        }
    }

    @Override
    public OperatingMode getOperatingMode() {
        return operatingMode;
    }

    public long getMaxPC() {
        return dataStore.getMaxPC();
    }

    protected Memory getProgMem() {
        return dataStore.getProgMemory();
    }

    protected Memory getEEMem() {
        return dataStore.getEEDataMemory();
    }

    protected Memory getDataMem() {
        return dataStore.getSFRMemory();
    }

    protected Memory getCFGMem() {
        return dataStore.getCFGMemory();
    }

    protected int getSFRMemSize() {
        // Returns the word size from the memory's model; any exception on the way, for example
        // from a null memory or model, yields 0. The size getters below follow the same pattern.
        try {
            return dataStore.getSFRMemory().GetMemoryModel().WordSize();
        } catch (Exception ex) {
        }

        return 0;
    }

    protected int getNMMRMemSize() {
        try {
            return dataStore.getNMMRMemory().GetMemoryModel().WordSize();
        } catch (Exception ex) {
        }

        return 0;
    }

    public int getProgMemSize() {
        try {
            return dataStore.getProgMemory().GetMemoryModel().WordSize();
        } catch (Exception ex) {
        }

        return 0;
    }

    protected int getEEDataMemSize() {
        try {
            return dataStore.getEEDataMemory().GetMemoryModel().WordSize();
        } catch (Exception ex) {
        }

        return 0;
    }

    protected int getCFGMemSize() {
        try {
            return dataStore.getCFGMemory().GetMemoryModel().WordSize();
        } catch (Exception ex) {
        }

        return 0;
    }

    /**
     * Send memory modified notifications.
     * These are typicaly needed when some other entity has modified memory
     * unbeknown to the memory class. (Someone poked values for example.)
     */
    @Override
    public void sendMemoryNotify() {
        // The flag stays true across all five notifications, which go to NMMR, SFR, stack, EEPROM
        // and program memory in that order; any memory the data store does not provide is skipped.
        inHaltNotify = true;

        Memory mem = dataStore.getNMMRMemory();
        if (mem != null) {
            ((com.microchip.mplab.util.observers.Subject) mem).Notify(MEMORY_CHANGED);
        }

        mem = dataStore.getSFRMemory();
        if (mem != null) {
            ((com.microchip.mplab.util.observers.Subject) mem).Notify(MEMORY_CHANGED);
        }

        mem = dataStore.getStackMemory();
        if (mem != null) {
            ((com.microchip.mplab.util.observers.Subject) mem).Notify(MEMORY_CHANGED);
        }

        mem = dataStore.getEEDataMemory();
        if (mem != null) {
            ((com.microchip.mplab.util.observers.Subject) mem).Notify(MEMORY_CHANGED);
        }

        mem = dataStore.getProgMemory();
        if (mem != null) {
            ((com.microchip.mplab.util.observers.Subject) mem).Notify(MEMORY_CHANGED);
        }

        inHaltNotify = false;
    }

    @Override
    public boolean getInHaltNotify() {
        return inHaltNotify;
    }

    @Override
    public void setInHaltNotify(boolean halt) {
        inHaltNotify = halt;
    }

    protected void updatePeripherals ()
    { }

    protected void checkForHaltAtReset()
    {
        // This acts only when the PC is 0 and a reset-vector halt has not already been marked
        // processed; in that case a breakpoint at address 0 becomes a pending
        // HALT_AT_RESET_VECTOR.
        if((getPC() == 0) && (getPendingHaltState() != PendingHalt.PROCESSED_RESET_VECTOR_HALT)) {
            if(breakpointController.catchBreakpoints(getPC()))
                setPendingHaltState(PendingHalt.HALT_AT_RESET_VECTOR);
        }
    }

    public PendingHalt getPendingHaltState()
    {
        return pendingHaltState;
    }

    public void setPendingHaltState(PendingHalt pendingHaltState)
    {
        this.pendingHaltState = pendingHaltState;
    }

    protected static class SimData {
        long cycles;
        long currentTracePC;
        boolean bFetchRegEmpty;
        boolean bHalted;
        boolean bDisassemble;
        boolean bIO;
        boolean bTracing;
        boolean bFilterTrace;
    }

    protected enum ResetType {MCLR, POR};
    protected enum RegisterType {SFR, NMMR};

    protected void mclrResetSFRandNMMRMem() {
        // An MCLR reset touches only register contents, SFRs before NMMRs; general-purpose RAM
        // keeps its values.
        resetRegisters(RegisterType.SFR, ResetType.MCLR);
        resetRegisters(RegisterType.NMMR, ResetType.MCLR);
    }

    protected void porResetDataMem() {
        Memory sfrMem = dataStore.getSFRMemory();

        // A gprStart equal to Long.MAX_VALUE means there is no GPR range, and clearing is skipped.
        // Addresses run from gprStart inclusive to gprEnd exclusive. With start 0x800, end 0x804
        // and a word increment of 2, the words at 0x800 and 0x802 are zeroed.
        long gprEnd = dataStore.getGPREnd();
        long gprStart = dataStore.getGPRStart();

        // Clear all GPRs for a POR reset
        if (gprStart != Long.MAX_VALUE) {
            // One word at a time: 16-bit data memories hold two addresses per word.
            int wordInc = Math.max(1, sfrMem.GetMemoryModel().WordIncrement());
            // Math.max keeps the step at least 1, since an increment of 0 would never advance the
            // loop.
            for (long gprAddress = gprStart; gprAddress < gprEnd; gprAddress += wordInc) {
                sfrMem.WriteWord(gprAddress, 0);
            }
        }

        // The masks are applied after the RAM clear, so any register address that also lies in the
        // GPR range ends with its POR value rather than zero.
        resetRegisters(RegisterType.SFR, ResetType.POR);
        resetRegisters(RegisterType.NMMR, ResetType.POR);

        return;
    }

    /**
     * Reset the appropriate NMMRs (or SFRs) following on POR or MCLR
     * @param reg The type of register to deal with: either RegisterType.SFR or RegisterType.NMMR
     * @param rt The type of reset dealing with: either ResetType.MCLR or ResetType.POR
     *
     */
    private void resetRegisters(RegisterType reg, ResetType rt) {
        // Each register is read, masked and written back as (curVal & andMask) | orMask. With
        // curVal 0x00FF, an AND mask of 0x000F and an OR mask of 0x0100, the result is 0x010F. A
        // count of zero skips the memory lookup and the notification.
        int count =  getRegisterCount(reg);
        if (count > 0) {
            Memory fileMem = getRegisterMemory(reg);
            for (int index = 0; index < count; index++) {
                SimulatorDataStore.SFRDesc regDesc = getRegisterDesc(reg, index);
                long andValue = 0;
                long orValue = 0;
                switch (rt) {
                    case MCLR:
                        andValue = regDesc.getMCLRAndMask();
                        orValue = regDesc.getMCLROrMask();
                        break;
                    case POR:
                        andValue = regDesc.getPORAndMask();
                        orValue = regDesc.getPOROrMask();
                        break;
                }

                long address = regDesc.getAddress();
                long curVal = fileMem.ReadWord(address);
                long newVal = (curVal & andValue) | orValue;
                fileMem.WriteWord(address, newVal);
            }

            // Send a single change notification for all registers, flagged as a reset.
            inResetNotify = true;
            ((com.microchip.mplab.util.observers.Subject) fileMem).Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED, this));
            // The flag is cleared right after the event, so getInReset is true only while
            // observers handle it; the event also names this processor as its source.
            inResetNotify = false;
        }
    }

    @Override
    public boolean getInReset() {
        return inResetNotify;
    }

    /**
     * get the number of registers of the given type
     * @param t Type of register desired
     */
    private int getRegisterCount(RegisterType t) {
        // The default branch returns 0, which makes resetRegisters do nothing for that type.
        switch (t) {
            case NMMR:
                return dataStore.getNumNMMRs();

            case SFR:
                return dataStore.getNumSFRs();

            default:
                return 0;
        }
     }

    /**
     * Get the memory wrapper object for the given type of register.
     * @param t Type of register, either NMMR or SFR
     */
    private Memory getRegisterMemory(RegisterType t) {
        Memory mem = null;
        switch (t) {
            case NMMR:
                mem = dataStore.getNMMRMemory();
                break;
            case SFR:
                mem = dataStore.getSFRMemory();
                break;
            default:
                mem = null;
        }
        return mem;
    }

    /**
     * Get the descriptor for an index of a particular type.
     * @param t Type of register to get, either NMMR or SFR
     * @param i Index of the register.
     */
    private SimulatorDataStore.SFRDesc getRegisterDesc(RegisterType t, int i) {
        SimulatorDataStore.SFRDesc desc = null;
        switch (t) {
            case NMMR:
                // These checks run only with assertions enabled; without them an out-of-range
                // index goes straight to the data store lookup.
                assert i < dataStore.getNumNMMRs() : String.valueOf(i) +  " out of range for " + t;
                desc = dataStore.getNMMR(i);
                break;
            case SFR:
                assert i < dataStore.getNumSFRs() : String.valueOf(i) +  " out of range for " + t;
                desc = dataStore.getSFR(i);
                break;
            default:
                desc = null;
        }
        assert desc != null : "Invalid register type: " + t;
        return desc;
    }

    @Override
    public void addObserver(ProcessorObserver observer) {
        // The list allows duplicates, so an observer added twice is notified twice, and
        // removeObserver drops one occurrence at a time.
        observers.add(observer);
    }

    @Override
    public void removeObserver(ProcessorObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObservers(ProcessorObserver.ProcessorEvent event, Object eventObject){
        // Observers run in registration order on the caller's thread; adding or removing observers
        // from inside notify would make the list iterator throw ConcurrentModificationException.
        for (ProcessorObserver observer : observers)
            observer.notify(event, eventObject);
    }

    /**
     * Build an analyzer entry with the current state of the requested digital
     * pins and send it.
     */
    public void fillAndSendAnalyzerEntry(long simulationCycle, UUID cpUUID) {
        // A fresh entry is attached to the request before it is filled, and sendAnalyzerRecord is
        // called only after every requested pin has been set. A pin reads HIGH, LOW for any other
        // state it reports, or UNDEFINED when the pin set has no pin of that name.
        AnalyzerRequest request = simulatorSDM.getAnalyzerRequest();
        AnalyzerEntry aEntry = new AnalyzerEntry();
        request.setEntry(aEntry);

        aEntry.setCycle(simulationCycle);
        aEntry.setControlPointUUID(cpUUID);

        ArrayList<String> pinNames = request.getDigitalPinNames();
        for (String pinName : pinNames) {
            Pin pin = pinSet.getPin(pinName);
            if (pin != null) {
                com.microchip.mplab.mdbcore.simulator.Pin.PinState pinState = pin.get();
                if (pinState == Pin.PinState.HIGH) {
                    aEntry.setDigitalPin(pinName, AnalyzerEntry.PinState.HIGH);
                } else {
                    aEntry.setDigitalPin(pinName, AnalyzerEntry.PinState.LOW);
                }
            } else {
                aEntry.setDigitalPin(pinName, AnalyzerEntry.PinState.UNDEFINED);
            }
        }
        simulatorSDM.sendAnalyzerRecord();
    }
}
