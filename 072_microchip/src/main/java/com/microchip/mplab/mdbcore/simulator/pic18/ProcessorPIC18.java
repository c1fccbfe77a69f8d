/*
 * Simulates a PIC18 core one step at a time. init builds the program counter, stack, shadow
 * registers, interrupt handler, a mnemonic-to-instruction map and two steppers. singleStep hands
 * each step to whichever stepper is current. setOperatingMode swaps between the running and the
 * power-save stepper and keeps the one left behind in previousExec, so RUN or WAKING_UP can
 * restore it. Instructions lengthen a step through requestExtraCycles, which the running stepper
 * uses up and clears. All three resets share resetCore. init must run before any step or query.
 */
package com.microchip.mplab.mdbcore.simulator.pic18;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.disasm.InvalidInstructionException;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PendingHalt;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.breakpoint.BreakpointController;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.ADDFSR;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.ADDLW;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.ADDULNK;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.ADDWF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.ADDWFC;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.ANDLW;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.ANDWF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.BC;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.BCF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.BN;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.BNC;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.BNN;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.BNOV;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.BNZ;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.BOV;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.BRA;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.BSF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.BTFSC;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.BTFSS;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.BTG;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.BZ;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.CALL;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.CALLW;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.CLRF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.CLRWDT;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.COMF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.CPFSEQ;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.CPFSGT;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.CPFSLT;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.DAW;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.DCFSNZ;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.DECF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.DECFSZ;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.GOTO;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.INCF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.INCFSZ;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.INFSNZ;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.IORLW;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.IORWF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.LFSR;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.MOVF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.MOVFF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.MOVLB;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.MOVLW;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.MOVSF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.MOVSS;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.MOVWF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.MULLW;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.MULWF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.NEGF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.NOP;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.POP;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.PUSH;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.PUSHL;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.RCALL;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.RESET;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.RETFIE;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.RETLW;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.RETURN;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.RLCF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.RLNCF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.RRCF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.RRNCF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.SETF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.SLEEP;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.SUBFSR;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.SUBFWB;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.SUBLW;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.SUBULNK;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.SUBWF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.SUBWFB;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.SWAPF;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.TBLRD;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.TBLWT;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.TSTFSZ;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.XORLW;
import com.microchip.mplab.mdbcore.simulator.pic18.instructions.XORWF;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * PIC18 core simulator. Each step either fetches, decodes and executes one instruction and then
 * runs its cycles, or, in a low-power mode, runs one bare cycle of interrupts, peripherals,
 * stopwatch and SCL. The PC is a byte address that moves by one program word (two bytes) per
 * fetch; it is advanced before an instruction executes, so branches, calls and skips see the
 * address of the following instruction and overwrite it.
 */
public class ProcessorPIC18 extends ProcessorDefault {

    /**
     * Counts simulated cycles: each cycle of the running stepper and each power-save step adds
     * one. init, reset and resetPOR zero it; resetMCLR keeps it.
     */
    protected long curCycle = 0;
    /**
     * Decoded instruction of the current step, or null when its mnemonic has no entry in
     * instructions. A null value skips execution, tracing and the address handed to SCL, but the
     * cycle still runs.
     */
    protected PIC18Instruction curInstruction = null;
    protected DisAsm disAsm = null;
    /**
     * Result of the last decode: passed back to Disassemble as its last argument, then to the
     * instruction's execute.
     */
    protected DisAsm.Instruction disAsmInstruction = null;
    /**
     * Cycles beyond the first that the current instruction asked for. The running stepper runs
     * this count plus one cycles, so 2 means three cycles, and then sets it back to 0.
     */
    protected int extraCyclesRequested = 0;
    /**
     * Instructions keyed by the mnemonic the disassembler gives; the four table read and the four
     * table write forms share one instance each.
     */
    protected Map<String, PIC18Instruction> instructions = new HashMap<>();
    /**
     * Program memory; each decode reads two words from it.
     */
    protected Memory progMemory = null;
    protected PIC18ProgramCounter progCounter = null;
    protected PIC18Stack stack = null;
    protected ShadowRegs shadowRegs = null;
    /**
     * Number of programming latch bytes; set from the data store in init and never left below 1.
     */
    protected long programLatches = 1;
    /**
     * One byte-wide holding register per latch, indexed by address modulo programLatches.
     */
    protected long[] programHoldingRegisters = null;
    /**
     * True for devices with the extended instruction set; those instructions and the indexed
     * access bank then run only while the XINST configuration bit is set.
     */
    protected boolean isEGG = false;
    /**
     * XINST configuration field, or null on a device without one; getIsEGG then leaves it out of
     * the test.
     */
    protected Config configXINST = null;
    /**
     * Run once per cycle by both steppers.
     */
    protected SCL scl = null;
    private ExecuteOperation runningOperation; // normal fetch/decode/execute
    private ExecuteOperation powerSaveOperation; // low power: no fetch, cycles only
    private ExecuteOperation previousExec; // the stepper in use before a low power mode
    private ExecuteOperation currentExec; // the stepper in use now
    /**
     * Byte address of the instruction decoded last.
     */
    long pc;
    /**
     * word1 is the program word at pc and word2 the one at the next PC. Both go to the
     * disassembler so that an instruction spanning two words can be decoded. word2 is read even
     * when the instruction needs only one.
     */
    long word1;
    long word2;

    @Override
    public void init(SimulatorDataStore DS) {
        // The superclass initialises first; dataStore is then set here as well.
        super.init(DS);
        dataStore = DS;
        // Only the PIC18EGG family gets the extended set; every other family keeps isEGG false,
        // whatever XINST holds.
        this.isEGG = dataStore.getDeviceFamily().equals(SimulatorDataStore.FamilyType.PIC18EGG);
        // Without an XINST field configXINST stays null, and getIsEGG treats the extended set as
        // on for an EGG device.
        if (dataStore.getConfigField("XINST") != null) {
            this.configXINST = new Config(dataStore, dataStore.getConfigField("XINST"));
        }
        this.disAsm = dataStore.getDisassembler();
        this.progMemory = dataStore.getProgMemory();

        // Each stepper is made once and reused on every mode switch. Current and previous both
        // start as the running stepper, so a RUN before any low-power mode still selects it.
        this.runningOperation = new RunExecution();
        this.powerSaveOperation = new PowerSaveExecution();
        this.currentExec = this.previousExec = this.runningOperation;

        // The breakpoint controller gets 0xFF, one data byte, as its data mask.
        this.breakpointController.setDataMask(0xFF);

        // Cleared so that a repeated init starts from cycle 0 with no leftover extra cycles.
        this.curCycle = 0;
        this.extraCyclesRequested = 0;

        this.programLatches = dataStore.getLatchesProgram();
        // One holding register per latch byte; at least one, because the accessors divide by the
        // count.
        if (this.programLatches < 1) {
            this.programLatches = 1;
        }
        // Made anew on every init, so all latch bytes start at 0.
        this.programHoldingRegisters = new long[(int) this.programLatches];

        // The program counter, stack and shadow registers come first: the interrupt handler and
        // the instructions fetch them from this processor when they are made.
        this.progCounter = new PIC18ProgramCounter();
        this.progCounter.init(dataStore);
        this.stack = new PIC18Stack();
        this.stack.init(dataStore);
        this.shadowRegs = new ShadowRegs();

        // resetCore casts the handler back to PIC18InterruptHandler, so it has to stay of that
        // type.
        this.interruptHandler = new PIC18InterruptHandler();
        this.interruptHandler.init(dataStore);

        // Rebuilds the whole map; this comes after the core parts the instructions draw on.
        fillInstructionSet();

        // Both steppers call scl on every cycle, so init has to finish before the first step.
        scl = dataStore.getSCL();
    }

    public BreakpointController getBreakpointController() {
        return this.breakpointController;
    }

    /**
     * Turns a requested mode into a change of state and returns the mode as requested. Example:
     * from SLEEP, a RUN request stores the wake source and restores the stepper saved when sleep
     * began; from DEEP_SLEEP the same request changes nothing.
     */
    @Override
    public OperatingMode requestOperatingMode(OperatingMode mode, ProcessorWakeSource wakeSource) {
        OperatingMode nextMode = mode;

        // A RUN request leaves SLEEP, IDLE or WAKING_UP (RETFIE ends a wake-up that way) and
        // keeps RUN; the deep sleep modes are left only by a reset, so they ignore it, although
        // the requested mode is still returned.
        if (mode == OperatingMode.RUN) {
            switch (getOperatingMode()) {
                case SLEEP:
                case IDLE:
                case WAKING_UP:
                    setWakeSource(wakeSource);
                    setOperatingMode(mode);
                    break;
                // RUN while already running still passes through setOperatingMode, which reselects
                // previousExec; that can only be the running stepper, because prepareForPowerSave
                // never stores the power-save one.
                case RUN:
                    setOperatingMode(mode);
                    break;
                default:
                    break;
            }
        } else {
            // WAKING_UP records who woke the core; any other request clears the wake source.
            if (mode == OperatingMode.WAKING_UP) {
                setWakeSource(wakeSource);
            } else {
                setWakeSource(null);
            }
            setOperatingMode(mode);
        }
        return nextMode;
    }

    /**
     * After the superclass records the mode, this picks the matching stepper. Trace: RUN to SLEEP
     * stores the running stepper and selects power save; SLEEP to IDLE stores nothing, because
     * power save is already current; IDLE to RUN restores the running stepper.
     */
    @Override
    protected void setOperatingMode(OperatingMode mode) {
        super.setOperatingMode(mode);
        switch (mode) {
            case SLEEP:
            case IDLE:
            case DEEP_SLEEP:
            case RETENTION_DEEP_SLEEP:
                // Runs before currentExec changes, so the stepper being left is the one that gets
                // saved.
                prepareForPowerSave();
                this.currentExec = this.powerSaveOperation;
                break;
            case RUN:
            case WAKING_UP:
                this.currentExec = getPrevExecState();
                break;
            // Any other mode keeps the stepper already in use.
            default:
                break;
        }
    }

    /**
     * Called only from setOperatingMode, on entry to a low-power mode.
     */
    private void prepareForPowerSave() {
        // A repeated low-power request must not save the power-save stepper as the previous one.
        if (this.currentExec != this.powerSaveOperation) {
            storePrevExecState(currentExec);
        }
    }

    private ExecuteOperation getPrevExecState() {
        return this.previousExec;
    }

    private void storePrevExecState(ExecuteOperation currentExec) {
        this.previousExec = currentExec;
    }

    /**
     * Returns the current stepper's result: false stops stepping, true lets it continue.
     */
    private boolean executeInstruction() {
        return this.currentExec.stepInstruction();
    }

    /**
     * Each step runs in this order: decode, record trace fields, honour a pending reset-vector
     * halt, advance the PC, execute, run the cycles, clear the extra cycles, check breakpoints.
     */
    private class RunExecution implements ExecuteOperation {

        @Override
        public boolean stepInstruction() {
            // A failed disassembly throws SimulatorException here, before the PC or the cycle
            // counter moves.
            getNextInstruction(); // decode

            if (curInstruction != null) {
                curInstruction.resetTraceValues();
                curInstruction.pmAddress = progCounter.getPC(); // pc before increment
                curInstruction.pmAddress2 = progCounter.getNextPC();
                curInstruction.pmData = word1; // the word decode just read at this address
            }
            // The reset-vector halt comes after decode but before the PC moves, so the next step
            // runs this same instruction.
            if (getPendingHaltState() == PendingHalt.HALT_AT_RESET_VECTOR) {
                // Marking the halt as processed lets the next step run the instruction instead of
                // halting again.
                setPendingHaltState(PendingHalt.PROCESSED_RESET_VECTOR_HALT);
                return false;
            }
            progCounter.incPC();

            // While it executes, an instruction may call requestExtraCycles, which sets how many
            // times the loop below runs.
            executeNextInstruction(); // execute

            // Runs extraCyclesRequested plus one cycles. After a request of 1, cycles 0 and 1 each
            // check interrupts, advance the counter and update the peripherals, the stopwatch and
            // SCL.
            for (int cycle = 0; cycle < extraCyclesRequested + 1; cycle++) {
                if (traceEnabled && (curInstruction != null)) {
                    if (cycle != 0) {
                        // Further cycles of a multicycle instruction are traced at the next
                        // word with no data.
                        curInstruction.pmAddress = curInstruction.pmAddress2;
                        curInstruction.pmData = 0x00;
                    }
                    // Each cycle sends its own record, stamped with curCycle before the increment
                    // below; the data memory fields repeat the instruction's values on every
                    // cycle.
                    entry.setCycleCount(curCycle);
                    entry.setdmDstAddressAndData(curInstruction.dmDestAddress, curInstruction.dmDestData);
                    entry.setdmSrcAddressAndData(curInstruction.dmSrcAddress, curInstruction.dmSrcData);
                    entry.setdmSrcYAddressAndData(curInstruction.dmSrcYAddress, curInstruction.dmSrcYData);
                    entry.setpmAddressAndData(curInstruction.pmAddress, curInstruction.pmData);
                    entry.setStatus(curInstruction.statusForTrace);
                    simulatorSDM.sendTraceRecord(entry);
                }
                // Analyzer entries go out once per cycle, always with a null UUID.
                if (simulatorSDM.isAnalyzerEnabled()) {
                    UUID cpUUID = null;
                    fillAndSendAnalyzerEntry(curCycle, cpUUID);
                }

                // Interrupts are checked before the counter and the peripherals advance, so this
                // cycle's peripheral updates are first seen at the next cycle's check.
                interruptHandler.checkForInterrupts();
                curCycle++;
                peripheralSet.updateAll();
                stopwatch.increment();
                // SCL gets curInstruction.pmAddress on every cycle but the last; on the last
                // cycle, or with no instruction, it runs without an address. A two-cycle
                // instruction gives run(address) and then run().
                if ((cycle != extraCyclesRequested) && (curInstruction != null)) {
                    scl.run(curInstruction.pmAddress);
                } else {
                    scl.run();
                }
            }

            // Cleared after the loop: requestExtraCycles keeps the maximum, so a value left over
            // would lengthen every following instruction.
            extraCyclesRequested = 0;
            // Breakpoints are tested against the PC after execution, the next instruction to run.
            if (breakpointController.catchBreakpoints(progCounter.getPC())) {
                // The step has finished in full; the next one starts at the PC the breakpoint
                // matched.
                return false;
            }
            return true;
        }
    }

    /**
     * Selected for SLEEP, IDLE and both deep sleep modes; each step is exactly one cycle.
     */
    private class PowerSaveExecution implements ExecuteOperation {

        /**
         * No fetch, no trace and no breakpoint check; only a mode change ends this stepper.
         */
        @Override
        public boolean stepInstruction() {
            // Uses the same per-cycle order as the running stepper, but SCL runs without an
            // address because nothing is fetched.
            interruptHandler.checkForInterrupts();
            curCycle++;
            peripheralSet.updateAll();
            stopwatch.increment();
            scl.run();
            return true;
        }
    }

    @Override
    public void setPC(long address) {
        // Writes straight to the program counter; the next decode reads from there.
        progCounter.setPC(address);
    }

    /**
     * Left empty; the instruction map comes from fillInstructionSet, which init calls.
     */
    @Override
    protected void createInstructionSet() {
    }

    @Override
    public boolean singleStep() {
        // Trace enablement is read on every step, so toggling it takes effect at the next
        // instruction.
        traceEnabled = simulatorSDM.isTraceEnabled();
        // Runs one step with the stepper the operating mode selected; in a low-power mode this
        // always returns true.
        return executeInstruction(); // false on a breakpoint
    }

    /**
     * With no matching instruction nothing executes, yet the running stepper has still moved the
     * PC and still runs its cycle.
     */
    protected void executeNextInstruction() {
        if (curInstruction != null) {
            curInstruction.execute(disAsmInstruction);
        }
    }

    /**
     * Reads the word at the PC and the word after it, then decodes them with DECODE_ONLY; the PC
     * itself does not move here.
     */
    protected void getNextInstruction() {
        pc = progCounter.getPC();

        word1 = progMemory.ReadWord(pc);
        word2 = progMemory.ReadWord(progCounter.getNextPC());
        try {
            disAsmInstruction = disAsm.Disassemble(word1, word2, pc, DisAsm.OPTIONS.DECODE_ONLY, disAsmInstruction);
            curInstruction = instructions.get(disAsmInstruction.opcode); // null for an unknown opcode
        } catch (InvalidInstructionException ex) {
            // The disassembler's exception is rethrown as a SimulatorException with the same
            // message; pc, word1 and word2 keep the values just read.
            throw new SimulatorException(SimulatorException.FailType.SIM001_FAILED_TO_DISASSEMBLE_INSTRUCTION, ex.getLocalizedMessage());
        }
    }

    /**
     * Maps each mnemonic to one instruction object built with dataStore. The map is cleared first,
     * so a second init replaces every entry rather than keeping the old objects.
     */
    protected void fillInstructionSet() {
        this.instructions.clear();
        this.instructions.put("ADDFSR", new ADDFSR(dataStore));
        this.instructions.put("ADDLW", new ADDLW(dataStore));
        this.instructions.put("ADDULNK", new ADDULNK(dataStore));
        this.instructions.put("ADDWF", new ADDWF(dataStore));
        this.instructions.put("ADDWFC", new ADDWFC(dataStore));
        this.instructions.put("ANDLW", new ANDLW(dataStore));
        this.instructions.put("ANDWF", new ANDWF(dataStore));
        this.instructions.put("BC", new BC(dataStore));
        this.instructions.put("BCF", new BCF(dataStore));
        this.instructions.put("BN", new BN(dataStore));
        this.instructions.put("BNC", new BNC(dataStore));
        this.instructions.put("BNN", new BNN(dataStore));
        this.instructions.put("BNOV", new BNOV(dataStore));
        this.instructions.put("BNZ", new BNZ(dataStore));
        this.instructions.put("BOV", new BOV(dataStore));
        this.instructions.put("BRA", new BRA(dataStore));
        this.instructions.put("BSF", new BSF(dataStore));
        this.instructions.put("BTFSC", new BTFSC(dataStore));
        this.instructions.put("BTFSS", new BTFSS(dataStore));
        this.instructions.put("BTG", new BTG(dataStore));
        this.instructions.put("BZ", new BZ(dataStore));
        this.instructions.put("CALL", new CALL(dataStore));
        this.instructions.put("CALLW", new CALLW(dataStore));
        this.instructions.put("CLRF", new CLRF(dataStore));
        this.instructions.put("CLRWDT", new CLRWDT(dataStore));
        this.instructions.put("COMF", new COMF(dataStore));
        this.instructions.put("CPFSEQ", new CPFSEQ(dataStore));
        this.instructions.put("CPFSGT", new CPFSGT(dataStore));
        this.instructions.put("CPFSLT", new CPFSLT(dataStore));
        this.instructions.put("DAW", new DAW(dataStore));
        this.instructions.put("DCFSNZ", new DCFSNZ(dataStore));
        this.instructions.put("DECF", new DECF(dataStore));
        this.instructions.put("DECFSZ", new DECFSZ(dataStore));
        this.instructions.put("GOTO", new GOTO(dataStore));
        this.instructions.put("INCF", new INCF(dataStore));
        this.instructions.put("INCFSZ", new INCFSZ(dataStore));
        this.instructions.put("INFSNZ", new INFSNZ(dataStore));
        this.instructions.put("IORLW", new IORLW(dataStore));
        this.instructions.put("IORWF", new IORWF(dataStore));
        this.instructions.put("LFSR", new LFSR(dataStore));
        this.instructions.put("MOVF", new MOVF(dataStore));
        this.instructions.put("MOVFF", new MOVFF(dataStore));
        this.instructions.put("MOVLB", new MOVLB(dataStore));
        this.instructions.put("MOVLW", new MOVLW(dataStore));
        this.instructions.put("MOVSF", new MOVSF(dataStore));
        this.instructions.put("MOVSS", new MOVSS(dataStore));
        this.instructions.put("MOVWF", new MOVWF(dataStore));
        this.instructions.put("MULLW", new MULLW(dataStore));
        this.instructions.put("MULWF", new MULWF(dataStore));
        this.instructions.put("NEGF", new NEGF(dataStore));
        this.instructions.put("NOP", new NOP(dataStore));
        this.instructions.put("POP", new POP(dataStore));
        this.instructions.put("PUSH", new PUSH(dataStore));
        this.instructions.put("PUSHL", new PUSHL(dataStore));
        this.instructions.put("RCALL", new RCALL(dataStore));
        this.instructions.put("RESET", new RESET(dataStore));
        this.instructions.put("RETFIE", new RETFIE(dataStore));
        this.instructions.put("RETLW", new RETLW(dataStore));
        this.instructions.put("RETURN", new RETURN(dataStore));
        this.instructions.put("RLCF", new RLCF(dataStore));
        this.instructions.put("RLNCF", new RLNCF(dataStore));
        this.instructions.put("RRCF", new RRCF(dataStore));
        this.instructions.put("RRNCF", new RRNCF(dataStore));
        this.instructions.put("SETF", new SETF(dataStore));
        this.instructions.put("SLEEP", new SLEEP(dataStore));
        this.instructions.put("SUBFSR", new SUBFSR(dataStore));
        this.instructions.put("SUBFWB", new SUBFWB(dataStore));
        this.instructions.put("SUBLW", new SUBLW(dataStore));
        this.instructions.put("SUBULNK", new SUBULNK(dataStore));
        this.instructions.put("SUBWF", new SUBWF(dataStore));
        this.instructions.put("SUBWFB", new SUBWFB(dataStore));
        this.instructions.put("SWAPF", new SWAPF(dataStore));
        this.instructions.put("TSTFSZ", new TSTFSZ(dataStore));
        this.instructions.put("XORLW", new XORLW(dataStore));
        this.instructions.put("XORWF", new XORWF(dataStore));
        // Four keys share this one object, so any state it keeps is shared by the four forms; the
        // decoded form reaches execute through disAsmInstruction.
        PIC18Instruction tableRead = new TBLRD(dataStore);
        this.instructions.put("TBLRD*", tableRead);
        this.instructions.put("TBLRD*+", tableRead);
        this.instructions.put("TBLRD*-", tableRead);
        this.instructions.put("TBLRD+*", tableRead);
        // As with the reads, one object serves all four table write forms.
        PIC18Instruction tableWrite = new TBLWT(dataStore);
        this.instructions.put("TBLWT*", tableWrite);
        this.instructions.put("TBLWT*+", tableWrite);
        this.instructions.put("TBLWT*-", tableWrite);
        this.instructions.put("TBLWT+*", tableWrite);
    }

    @Override
    public long getPC() {
        // Reads the program counter object, so the value reflects incPC and any jump made by the
        // last instruction.
        return this.progCounter.getPC();
    }

    public PIC18ProgramCounter getProgramCounter() {
        return this.progCounter;
    }

    /**
     * The counter that both steppers advance.
     */
    public long getCycleCount() {
        return this.curCycle;
    }

    @Override
    public long getSimulationCycle() {
        // Same value as getCycleCount.
        return this.getCycleCount();
    }

    @Override
    public boolean reset() {
        // Only this full reset zeroes the cycle counter; an MCLR reset keeps it.
        resetCore();
        // Zeroed after resetCore and before the superclass reset, whose result is returned.
        this.curCycle = 0;
        return super.reset();
    }

    @Override
    public boolean resetMCLR() {
        // Shares resetCore with reset, then returns the superclass MCLR result.
        resetCore();
        return super.resetMCLR();
    }

    @Override
    public boolean resetPOR() {
        // Handled as a full reset, so the cycle counter goes to 0 too.
        return reset();
    }

    public void resetCore() {
        // A pending request must not lengthen the first step after the reset. The PC, interrupt
        // handler and stack are reset as well; the stepper and the instruction map stay as they
        // are.
        this.extraCyclesRequested = 0;
        this.progCounter.setPC(0);
        ((PIC18InterruptHandler) this.interruptHandler).reset();
        this.stack.reset();
    }

    /**
     * Worked: requests of 1 and then 2 from one instruction leave 2, so its step runs three
     * cycles; a request of 0 changes nothing.
     */
    public void requestExtraCycles(int cycles) {
        // Requests from one instruction do not add up; the largest wins.
        this.extraCyclesRequested = Math.max(this.extraCyclesRequested, cycles);
    }

    public PIC18Stack getStack() {
        return this.stack;
    }

    public ShadowRegs getShadowRegs() {
        return this.shadowRegs;
    }

    /**
     * True while the extended instruction set is in use: on a device that has it, as long as the
     * XINST configuration bit (where the device has one) is set.
     */
    public boolean getIsEGG() {
        // Worked: an EGG device without XINST gives true, one with XINST 0 gives false, and a
        // non-EGG device gives false either way.
        return this.isEGG && ((this.configXINST == null) || (this.configXINST.get() == 1));
    }

    /**
     * Worked: with 64 latches, byte address 0x1043 reads entry 3, since 4163 mod 64 is 3.
     */
    public long getProgrammingLatch(long address) {
        // The byte address wraps onto the latch array.
        return this.programHoldingRegisters[(int) (address % this.programLatches)];
    }

    public void setProgrammingLatch(long address, long value) {
        // Only the low byte is kept: writing 0x1AB stores 0xAB, at the same wrapped index the
        // getter uses.
        this.programHoldingRegisters[(int) (address % this.programLatches)] = (value & 0xFF);
    }

    /**
     * Implemented by RunExecution and PowerSaveExecution; setOperatingMode chooses the one that
     * singleStep drives.
     */
    private interface ExecuteOperation {
        /**
         * Perform one step of the execute operation.
         *
         * @return True if execution may continue, false if it should stop.
         */
        public boolean stepInstruction();
    }
}
