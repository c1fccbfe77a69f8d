package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.Memory;

public class InstructionFetch {
    /**
     * Placeholders with a 2-byte increment, so the PC advances one word past them like a normal
     * single-word instruction.
     */
    public static final DisAsm.Instruction INSTRUCTION_INVALID;

    static {
        INSTRUCTION_INVALID = new DisAsm.Instruction();
        INSTRUCTION_INVALID.opcode = "INVALID";
        INSTRUCTION_INVALID.inc = 2;
        INSTRUCTION_INVALID.instruction = "INVALID";
    }
    public static final DisAsm.Instruction INSTRUCTION_NOP;

    static {
        INSTRUCTION_NOP = new DisAsm.Instruction();
        INSTRUCTION_NOP.opcode = "NOP";
        INSTRUCTION_NOP.inc = 2;
        INSTRUCTION_NOP.instruction = "NOP";
    }

    private long romLatch;
    private DisAsm.Instruction currentInstruction;
    private DisAsm.Instruction nextInstruction;
    private long currentOpcodePC;
    private long nextInstructionPC;
    private final long[] currentEncoding = new long[2];
    private boolean fetchRegEmpty;
    private final CProgramCounter programCounter;
    private final Memory memory;
    private final Processor16Bits processor;
    private final DoLoop doLoop;
    private FetchInstructionMode fetchMode;
    private FetchModeAction fetchModeAction;
    private final FetchModeAction fetchModeSteady;
    private final FetchModeAction fetchModeDoLoop;

    public InstructionFetch(CProgramCounter programCounter, Memory memory, Processor16Bits processor, DoLoop doLoop) {
        currentInstruction = new DisAsm.Instruction();
        this.programCounter = programCounter;
        this.memory = memory;
        this.processor = processor;
        this.doLoop = doLoop;
        this.fetchMode = FetchInstructionMode.STEADY_STATE;
        this.fetchModeSteady = new FetchModeSteady();
        this.fetchModeDoLoop = new FetchModeDoLoop();
        this.fetchModeAction = fetchModeSteady;
    }

    public FetchInstructionMode getFetchMode() {
        return fetchMode;
    }

    /**
     * Selects the fetch strategy object once, so nextInstruction() needs no per-cycle mode test.
     */
    public void setFetchMode(FetchInstructionMode fetchMode) {
        this.fetchMode = fetchMode;
        switch (this.fetchMode) {
            case DO_LOOP:
                this.fetchModeAction = fetchModeDoLoop;
                break;
            case STEADY_STATE:
                this.fetchModeAction = fetchModeSteady;
                break;
        }
    }

    /**
     * This function allows to manually set the fetch address.
     * @param pc The PC Address where to jump to
     * @param romLatch The encoding read at that location
     * @param instruction The instruction being at that location
     */
    public void restartAt(long pc, long romLatch, DisAsm.Instruction instruction) {
        nextInstruction = instruction;
        nextInstructionPC = pc;
        this.romLatch = romLatch;
    }

    /**
     * This function can be used to unload any prefetched instruction.
     */
    public void clearPrefetch() {
        // Replacing the prefetched instruction with a NOP keeps the pipeline moving without
        // executing what had been fetched, and keeps the PC at the current opcode.
        nextInstruction = INSTRUCTION_NOP;
        nextInstructionPC = currentOpcodePC;
        romLatch = 0L;
    }

    public void setFetchRegEmpty(boolean state) {
        fetchRegEmpty = state;
    }

    public boolean isFetchRegEmpty() {
        return fetchRegEmpty;
    }

    public long getPC() {
        return programCounter.GetPC();
    }

    protected void fetchInstructionSteady() {
        updateCurrentInstruction();
        updateNextInstruction();
    }

    /**
     * One pipeline step: the prefetched instruction becomes current, then the next word is
     * fetched.
     */
    public void nextInstruction() {
        fetchModeAction.fetch();
    }

    private class FetchModeSteady implements FetchModeAction {
        @Override
        public void fetch() {
            fetchInstructionSteady();
        }
    }

    private class FetchModeDoLoop implements FetchModeAction {

        @Override
        public void fetch() {
            fetchInstructionDoLoop();
        }
    }

    /**
     * Update the Current Instruction
     */
    protected void updateCurrentInstruction() {
        // This is corresponding to the opcode that are executed
        currentInstruction = nextInstruction;
        currentOpcodePC = nextInstructionPC;
        currentEncoding[0] = romLatch;
    }

    public long getCurrentOpcodePC() {
        return currentOpcodePC;
    }

    public DisAsm.Instruction getCurrentInstruction() {
        return currentInstruction;
    }

    /**
     * Same as the steady fetch, but the DO loop is checked between the two steps; when it reports
     * the loop end, the fetch register is marked empty so updateNextInstruction does not increment
     * the PC again.
     */
    protected void fetchInstructionDoLoop() {
        updateCurrentInstruction();
        long pc = getPC();
        boolean emptyFetch = isFetchRegEmpty();
        if (doLoop.cycleDoLoopAndCheckForEnd(emptyFetch, pc)) {
            setFetchRegEmpty(true);
        }
        updateNextInstruction();
    }

    /**
     * Index 0 is the first word of the current instruction, index 1 the second word of a 32-bit
     * instruction.
     */
    public long getCurrentEncoding(int byteIndex) {
        return currentEncoding[byteIndex];
    }

    /**
     * This function will read the next word from program memory and decode it as the next instruction.
     * This instruction will be ready to be executed at the next cycle.
     */
    protected void updateNextInstruction() {
        // An empty fetch register means the PC was already set elsewhere, so it is read as is
        // rather than incremented.
        if (!isFetchRegEmpty()) {
            processor.incrementPC();
        }
        long pc = getPC();
        // Read Instruction From Program Memory
        romLatch = getRomLatch(pc);

        // For a 4-byte instruction the word just read is its second half: it goes into
        // currentEncoding[1] and the next instruction is left as it was.
        if (currentInstruction.inc == 4) {
            // previous instruction was a 32 bits long instruction
            // next fetch is not an instruction but the MSW of the previous 32 bits instruction
            currentEncoding[1] = romLatch;
        } else {
            // Get next Instruction and program counter value;
            nextInstruction = processor.lookupInstruction(romLatch, 0);
            nextInstructionPC = pc;
        }
        // The register is marked full so the next fetch increments the PC again.
        setFetchRegEmpty(false);
    }

    protected long getRomLatch(long pc) {
        return memory.ReadWord(pc);
    }

    public enum FetchInstructionMode {
        STEADY_STATE,
        DO_LOOP;
    }

    private interface FetchModeAction {

        void fetch();
    }

}
