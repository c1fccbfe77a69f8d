/*
 * Simulates a PIC16 mid-range core one instruction step at a time. init builds the program
 * counter, stack, interrupt handler and an opcode-to-handler table from the data store, and
 * singleStep hands each step to whichever of two executors is current. The running executor reads
 * two program words, decodes them with the disassembler, and runs the matching handler. It then
 * ticks interrupts, peripherals, the stopwatch and the SCL engine once per instruction cycle,
 * including any extra cycles that handlers ask for through requestExtraCycles. A power-saving mode
 * request swaps in an executor that only lets time pass without fetching, and RUN or WAKING_UP
 * switches back. init must run before any step or reset, since it creates every collaborator.
 */
package com.microchip.mplab.mdbcore.simulator.pic16;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.disasm.InvalidInstructionException;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PendingHalt;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.SimulatorTraceBufferEntry;
import com.microchip.mplab.mdbcore.simulator.breakpoint.BreakpointController;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.ADDFSR;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.ADDLW;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.ADDWF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.ADDWFC;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.ANDLW;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.ANDWF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.ASRF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.BCF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.BRA;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.BRW;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.BSF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.BTFSC;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.BTFSS;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.CALL;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.CALLW;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.CLRF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.CLRW;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.CLRWDT;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.COMF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.DECF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.DECFSZ;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.GOTO;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.INCF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.INCFSZ;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.IORLW;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.IORWF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.LSLF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.LSRF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.MOVF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.MOVIW;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.MOVLB;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.MOVLP;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.MOVLW;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.MOVWF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.MOVWI;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.NOP;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.OPTION;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.RESET;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.RETFIE;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.RETLW;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.RETURN;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.RLF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.RRF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.SLEEP;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.SUBLW;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.SUBWF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.SUBWFB;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.SWAPF;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.TRIS;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.XORLW;
import com.microchip.mplab.mdbcore.simulator.pic16.instructions.XORWF;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;

import java.util.UUID;

public class ProcessorMidRange extends ProcessorDefault {

    /**
     * Cycles counted since the last reset() or resetPOR(); both executors add one per cycle, while
     * resetMCLR leaves it untouched.
     */
    protected long curCycle = 0;
    /**
     * Handler looked up for the word at the current PC; when the fetched word is the halt marker
     * it keeps the handler from the previous step.
     */
    protected MidrangeInstruction curInstruction = null;
    protected DisAsm disAsm = null;
    /**
     * Decode result, passed back into Disassemble on every fetch so the same object is filled
     * again; the handler and the HALT check both read it.
     */
    protected DisAsm.Instruction disAsmInstruction = null;
    /**
     * Cycles beyond the first that the current instruction needs; handlers raise it via
     * requestExtraCycles, and it is cleared after each running step and on every core reset.
     */
    protected int extraCyclesRequested = 0;
    protected MidrangeInstructionSet instructionSet = null;
    protected Memory progMemory = null;
    protected MidrangeProgramCounter programCounter = null;
    protected PIC16Stack stack = null;
    /**
     * Number of programming latches; init replaces this default with the data store's count and
     * sizes programHoldingRegisters to match.
     */
    protected long programLatches = 1;
    protected long[] programHoldingRegisters = null;
    protected boolean isCooper = false;  // True when using Cooper Core
    protected ShadowRegs shadowRegs = null;
    protected SCL scl = null;
    /**
     * Address of the last program word, which is overwritten with RETLW_0_OPCODE on devices with
     * calibration memory.
     */
    protected long endAddress;
    /**
     * Opcode of RETLW 0x00, written to the last program word on devices with calibration memory.
     */
    protected long RETLW_0_OPCODE = 13312; // 0x3400;
    private ExecuteOperation runningOperation; // running in normal execution mode
    private ExecuteOperation powerSaveOperation; // running in low power mode: stores no execution history, does not fetch/decode/execute
    /**
     * Executor to return to when leaving a power-saving mode; it is only ever set from currentExec
     * while that is not powerSaveOperation, so it always holds runningOperation.
     */
    private ExecuteOperation previousExec; // this is previously executing in running mode before low power mode
    private ExecuteOperation currentExec; // current processor execution mode
    /**
     * Address and the two program words read by the latest fetch; word2 is read from the next PC
     * and passed to the disassembler along with word1.
     */
    long pc;
    long word1;
    long word2;

    @Override
    public void init(SimulatorDataStore DS) {
        super.init(DS);
        dataStore = DS;
        // The Cooper family selects the Cooper stack, the shadow registers and the extra
        // instructions registered in fillInstructionSet.
        if  (dataStore.getDeviceFamily().equals(SimulatorDataStore.FamilyType.COOPER))  {
            this.isCooper = true;
        }
        this.programCounter = new MidrangeProgramCounter();
        this.disAsm = dataStore.getDisassembler();
        this.instructionSet = new MidrangeInstructionSet();
        this.interruptHandler = new MidrangeInterruptHandler();
        this.progMemory = dataStore.getProgMemory();

        this.runningOperation = new RunExecution();
        this.powerSaveOperation = new PowerSaveExecution();
        this.currentExec = this.previousExec = this.runningOperation;

        this.breakpointController.setDataMask(0xFF);

        // Cooper cores get CooperStack and all others get MidrangeStack; the stack type is chosen
        // only here.
        if (getIsCooper()) {
            this.stack = new CooperStack();
        } else {
            this.stack = new MidrangeStack();
        }
        if (this.isCooper) {
           this.shadowRegs = new ShadowRegs();
        }
        this.curCycle = 0;
        this.extraCyclesRequested = 0;

        this.programLatches = dataStore.getLatchesProgram();
        // One holding register per latch, all starting at zero; the latch count must be at least
        // one, because get/setProgrammingLatch take an address modulo it.
        this.programHoldingRegisters = new long[(int) this.programLatches];
        for (int i = 0; i < this.programLatches; i++) {
            this.programHoldingRegisters[i] = 0;
        }

        this.programCounter.init(dataStore);
        this.instructionSet.init();
        this.interruptHandler.init(dataStore);
        this.stack.init(dataStore);

        fillInstructionSet();

        // The word just below the data store's end address is the one that later receives
        // RETLW_0_OPCODE.
        this.endAddress = dataStore.getProgMemEndAddr() - 1;

        // Devices with calibration memory need RETLW 0 in the last program word.
        if (dataStore.hasCalibrationMemory()) {
            resetLastWord();
        }

        scl = dataStore.getSCL();
    }

    /**
     * Writes through the physical memory model rather than progMemory. It is called at init,
     * before each executed instruction and on every core reset, so a program write to that word
     * does not survive the next step.
     */
    private void resetLastWord() {
        this.progMemory.GetMemoryModel().GetPhysicalMemory().WriteWord(endAddress, RETLW_0_OPCODE);
    }

    public BreakpointController getBreakpointController() {
        return this.breakpointController;
    }

    @Override
    public OperatingMode requestOperatingMode(OperatingMode mode, ProcessorWakeSource wakeSource) {
        OperatingMode nextMode = mode;

        if (mode == OperatingMode.RUN) {
            switch (getOperatingMode()) {
                case SLEEP:
                    setWakeSource(wakeSource);
                    setOperatingMode(mode); // this will include a change to normal exec
                    break;
                case RUN:
                    setOperatingMode(mode);
                    break;
                case WAKING_UP:
                case DEEP_SLEEP:
                case RETENTION_DEEP_SLEEP:
                case IDLE:
                default:
                    break;
            }
        } else { // request not RUN
            setWakeSource(null);
            setOperatingMode(mode); // this will include a change of exec
        }
        return nextMode;
    }
    
    @Override
    protected void setOperatingMode(OperatingMode mode) {
        super.setOperatingMode(mode);
        switch(mode) {
        case SLEEP:
        case IDLE:
        case DEEP_SLEEP:
        case RETENTION_DEEP_SLEEP:
                prepareForPowerSave(); // remember the normal exec stepper for later (if not already done)
                this.currentExec = this.powerSaveOperation; // enable powerSave exec execution
                break;
        case RUN:
                this.currentExec = getPrevExecState(); // restore saved exec stepper
                break;
        case WAKING_UP:
            this.currentExec = getPrevExecState(); // restore saved exec stepper
            break;
        default:
                break;
        }
    }
    
    private void prepareForPowerSave() {
        // Without this guard, a second power-save request would store powerSaveOperation as the
        // executor to return to, and RUN would then never resume fetching.
        if (this.currentExec != this.powerSaveOperation) { // ignore repeated sets to powerSave
            storePrevExecState(currentExec);
        }
    }
    
    private ExecuteOperation getPrevExecState() {
        return this.previousExec;
    }

    private void storePrevExecState(ExecuteOperation currentExec) {
        this.previousExec = currentExec;
    }
    
    private boolean executeInstruction() {
        return this.currentExec.stepInstruction();
    }
    
    /**
     * Full fetch-decode-execute step used while the core runs.
     */
    private class RunExecution implements ExecuteOperation {

        @Override
        public boolean stepInstruction() {
            getNextInstruction(); // decode

            // Trace fields are captured before incPC, so they hold this instruction's address and
            // the address after it; pmAddress2 is used for the later cycles of a multi-cycle
            // instruction.
            if (curInstruction != null) {
                curInstruction.resetTraceValues();
                curInstruction.pmAddress = programCounter.getPC(); // pc before increment
                curInstruction.pmAddress2 = programCounter.getNextPC(); // next pc before increment
                curInstruction.pmData = progMemory.ReadWord(curInstruction.pmAddress);
            }
            // A halt pending at the reset vector stops before the PC moves, leaving it at the
            // reset vector; marking it processed lets the next step run normally.
            if (getPendingHaltState() == PendingHalt.HALT_AT_RESET_VECTOR) {
                setPendingHaltState(PendingHalt.PROCESSED_RESET_VECTOR_HALT);
                return false;
            }
            programCounter.incPC();
            // A halt word stops the step after the PC has advanced past it, but before anything is
            // executed or any cycle is counted.
            if (disAsmInstruction.opcode.equalsIgnoreCase("HALT")) { // halt instruction reached
                return false;
            }
            if(dataStore.hasCalibrationMemory()) {
                resetLastWord();
            }
            
            executeNextInstruction(); // execute

            // always does this. Spec: 1 instruction per instruction cycle
            for (int cycle = 0; cycle < extraCyclesRequested + 1; cycle++) {
                // Runs extraCyclesRequested + 1 passes. For example, a handler that requested 1
                // extra cycle gets two passes: the first is traced at pmAddress with the real
                // word, the second at pmAddress2 with data 0, and each pass ticks interrupts,
                // peripherals and the stopwatch once.
                if (traceEnabled) {
                    if (curInstruction != null) {
                        if (cycle != 0) {
                            curInstruction.pmAddress = curInstruction.pmAddress2; // for multicycle instruction, additional cycles are done at addr2
                            curInstruction.pmData = 0x00;
                        }

                        entry.setCycleCount(curCycle);
                        entry.setdmDstAddressAndData(curInstruction.dmDestAddress, curInstruction.dmDestData);
                        entry.setdmSrcAddressAndData(curInstruction.dmSrcAddress, curInstruction.dmSrcData);
                        entry.setdmSrcYAddressAndData(curInstruction.dmSrcYAddress, curInstruction.dmSrcYData);
                        entry.setpmAddressAndData(curInstruction.pmAddress, curInstruction.pmData);
                        entry.setStatus(curInstruction.statusForTrace);
                        simulatorSDM.sendTraceRecord(entry);
                    }
                }
                if (simulatorSDM.isAnalyzerEnabled()) {
                    UUID cpUUID = null;
                    fillAndSendAnalyzerEntry(curCycle, cpUUID);
                }

                interruptHandler.checkForInterrupts(); // regardless of mode
                curCycle++;
                peripheralSet.updateAll();
                stopwatch.increment();

                // Every pass but the last hands curInstruction.pmAddress to the SCL engine; with
                // tracing on, that field already holds pmAddress2 from the second pass onward.
                if (cycle != extraCyclesRequested) { 
                    scl.run(curInstruction.pmAddress);
                } else {
                    scl.run();
                }
            }

            // Cleared here so the next instruction starts from one cycle. Breakpoints are then
            // checked at the PC the instruction left behind, which may be a jump target.
            extraCyclesRequested = 0;
            if (breakpointController.catchBreakpoints(programCounter.getPC())) {
                return false;
            }
            return true;                
        }
        
    }


    /**
     * Step used in the power-saving modes. It does no fetch, no trace and no breakpoint check, so
     * the PC stays where it is while one cycle of time passes. It always returns true, so it never
     * stops the simulation by itself.
     */
    private class PowerSaveExecution implements ExecuteOperation {

        @Override
        public boolean stepInstruction() {
            interruptHandler.checkForInterrupts(); // regardless of mode
            curCycle++;
            peripheralSet.updateAll();
            stopwatch.increment();
            scl.run();
            return true;
        }
        
    }
    
    @Override
    public void setPC(long address) {
        programCounter.setPC(address);
    }

    /**
     * Left empty, because fillInstructionSet builds the instruction table during init.
     */
    @Override
    protected void createInstructionSet() {
    }

    @Override
    public boolean singleStep() {
        // single step through simulation
        traceEnabled = simulatorSDM.isTraceEnabled();  // single step mode will check each time. 

        return executeInstruction();  // false on halt or breakpoint
    }

    

    /**
     * With no handler, nothing is executed, but the step still spends its cycles.
     */
    protected void executeNextInstruction() {
        if (curInstruction != null) {
            curInstruction.execute(disAsmInstruction);
        }
    }

    /**
     * Reads the word at the PC and the word at the next PC and decodes them without moving the PC.
     * A word equal to 0x61 is not decoded; only the opcode of the reused decode result is set to
     * HALT. A decode failure surfaces as SimulatorException SIM001 carrying the disassembler's
     * message.
     */
    protected void getNextInstruction() {
        pc = programCounter.getPC(); // program count retrieved

        word1 = progMemory.ReadWord(pc);
        word2 = progMemory.ReadWord(programCounter.getNextPC());
        try {
            if (word1 == 0x61) {  // check for break point.
                disAsmInstruction.opcode = "HALT";
            } else {
                disAsmInstruction = disAsm.Disassemble(word1, word2, pc, DisAsm.OPTIONS.DECODE_ONLY, disAsmInstruction);
                curInstruction = instructionSet.getInstruction(disAsmInstruction.opcode); // gets instr of inst.opcode or NOP
            }
        } catch (InvalidInstructionException ex) {
            throw new SimulatorException(SimulatorException.FailType.SIM001_FAILED_TO_DISASSEMBLE_INSTRUCTION, ex.getLocalizedMessage());
        }
    }

    /**
     * Rebuilds the table from scratch; each key must match the opcode string the disassembler
     * produces, since lookups use disAsmInstruction.opcode. The Cooper-only instructions are
     * registered only when isCooper is set, so on other cores those opcodes fall to
     * getInstruction's fallback.
     */
    protected void fillInstructionSet() {
        this.instructionSet.clear();
        // add all the instructions
        this.instructionSet.addInstruction("ADDLW", new ADDLW(dataStore));
        this.instructionSet.addInstruction("ADDWF", new ADDWF(dataStore));
        this.instructionSet.addInstruction("ANDLW", new ANDLW(dataStore));
        this.instructionSet.addInstruction("ANDWF", new ANDWF(dataStore));
        this.instructionSet.addInstruction("BCF", new BCF(dataStore));
        this.instructionSet.addInstruction("BSF", new BSF(dataStore));
        this.instructionSet.addInstruction("BTFSC", new BTFSC(dataStore));
        this.instructionSet.addInstruction("BTFSS", new BTFSS(dataStore));
        this.instructionSet.addInstruction("CALL", new CALL(dataStore));
        this.instructionSet.addInstruction("CLRF", new CLRF(dataStore));
        this.instructionSet.addInstruction("CLRW", new CLRW(dataStore));
        this.instructionSet.addInstruction("CLRWDT", new CLRWDT(dataStore));
        this.instructionSet.addInstruction("COMF", new COMF(dataStore));
        this.instructionSet.addInstruction("DECF", new DECF(dataStore));
        this.instructionSet.addInstruction("DECFSZ", new DECFSZ(dataStore));
        this.instructionSet.addInstruction("GOTO", new GOTO(dataStore));
        this.instructionSet.addInstruction("INCF", new INCF(dataStore));
        this.instructionSet.addInstruction("INCFSZ", new INCFSZ(dataStore));
        this.instructionSet.addInstruction("IORLW", new IORLW(dataStore));
        this.instructionSet.addInstruction("IORWF", new IORWF(dataStore));
        this.instructionSet.addInstruction("MOVLW", new MOVLW(dataStore));
        this.instructionSet.addInstruction("MOVF", new MOVF(dataStore));
        this.instructionSet.addInstruction("MOVWF", new MOVWF(dataStore));
        this.instructionSet.addInstruction("NOP", new NOP(dataStore));
        this.instructionSet.addInstruction("OPTION", new OPTION(dataStore));
        this.instructionSet.addInstruction("RETFIE", new RETFIE(dataStore));
        this.instructionSet.addInstruction("RETLW", new RETLW(dataStore));
        this.instructionSet.addInstruction("RETURN", new RETURN(dataStore));
        this.instructionSet.addInstruction("RLF", new RLF(dataStore));
        this.instructionSet.addInstruction("RRF", new RRF(dataStore));
        this.instructionSet.addInstruction("SLEEP", new SLEEP(dataStore));
        this.instructionSet.addInstruction("SUBLW", new SUBLW(dataStore));
        this.instructionSet.addInstruction("SUBWF", new SUBWF(dataStore));
        this.instructionSet.addInstruction("SWAPF", new SWAPF(dataStore));
        this.instructionSet.addInstruction("TRIS", new TRIS(dataStore));
        this.instructionSet.addInstruction("XORLW", new XORLW(dataStore));
        this.instructionSet.addInstruction("XORWF", new XORWF(dataStore));
        
        if (this.isCooper) { // add cooper instructions
            this.instructionSet.addInstruction("ADDFSR", new ADDFSR(dataStore));
            this.instructionSet.addInstruction("ADDWFC", new ADDWFC(dataStore));
            this.instructionSet.addInstruction("ASRF", new ASRF(dataStore));
            this.instructionSet.addInstruction("BRA", new BRA(dataStore));
            this.instructionSet.addInstruction("BRW", new BRW(dataStore));
            this.instructionSet.addInstruction("CALLW", new CALLW(dataStore));
            this.instructionSet.addInstruction("LSLF", new LSLF(dataStore));
            this.instructionSet.addInstruction("LSRF", new LSRF(dataStore));
            this.instructionSet.addInstruction("MOVIW", new MOVIW(dataStore));
            this.instructionSet.addInstruction("MOVLB", new MOVLB(dataStore));
            this.instructionSet.addInstruction("MOVLP", new MOVLP(dataStore));
            this.instructionSet.addInstruction("MOVWI", new MOVWI(dataStore));
            this.instructionSet.addInstruction("RESET", new RESET(dataStore));
            this.instructionSet.addInstruction("SUBWFB", new SUBWFB(dataStore));
        }
    }

    @Override
    public long getPC() {
        return this.programCounter.getPC();
    }

    public MidrangeProgramCounter getProgramCounter() {
        return this.programCounter;
    }

    public long getCycleCount() {
        return this.curCycle;
    }

    @Override
    public long getSimulationCycle() {
        return this.getCycleCount();
    }

    @Override
    public boolean reset() {
        resetCore();
        this.curCycle = 0;
        return super.reset();
    }
    
    @Override
    public boolean resetMCLR() {
        resetCore();
        return super.resetMCLR();
    }
    
    @Override
    public boolean resetPOR() {
        return reset();  // same as reset
    }

    /**
     * Returns the PC to 0, drops pending extra cycles, restores the calibration word, and resets
     * the interrupt handler and stack; the cast relies on the handler created in init.
     */
    public void resetCore() {
        this.extraCyclesRequested = 0;
        this.programCounter.setPC(0);
        if(dataStore.hasCalibrationMemory()) {
            resetLastWord();
        }
        ((MidrangeInterruptHandler) this.interruptHandler).reset();
        this.stack.reset();
    }

    /**
     * Keeps the largest request made during one instruction rather than a sum: requests of 1 and
     * then 2 give 2 extra cycles, so three cycles in total.
     */
    public void requestExtraCycles(int cycles) {
        this.extraCyclesRequested = Math.max(this.extraCyclesRequested, cycles);
    }

    public PIC16Stack getStack() {
        return this.stack;
    }

    public ShadowRegs getShadowRegs() {
        return this.shadowRegs;
    }

    /**
     * Latches are indexed by address modulo the latch count; for example, with 32 latches, address
     * 69 maps to latch 5.
     */
    public long getProgrammingLatch(long address) {
        return this.programHoldingRegisters[(int) (address % this.programLatches)];
    }

    public void setProgrammingLatch(long address, long value) {
        // Only the low byte is stored, so 0x1A3 becomes 0xA3.
        this.programHoldingRegisters[(int) (address % this.programLatches)] = (value
                & 0xFF);
    }

    public boolean getIsCooper() {
        return this.isCooper;
    }

    /**
     * Implemented by RunExecution and PowerSaveExecution; currentExec holds the one used for each
     * step, chosen by setOperatingMode.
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
