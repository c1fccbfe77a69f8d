package com.microchip.mplab.mdbcore.simulator;

/**
 * Standard base type for instruction types as well as helpful routines
 * 
 */
public abstract class InstructionDefault implements Instruction {

    /**
     * All Instruction types must provide a valid InstDesc
     *
     * @param instDesc new instruction description
     */
    public InstructionDefault(final SimulatorDataStore.InstDesc instDesc) {
        this.instDesc = instDesc;
        datastore = instDesc.getDataStore();
        pcLoc = 0;
    }

    /**
     * Lets an existing instance be reused for another instruction. This resets pcLoc the same way
     * the constructor does.
     */
    public void init(final SimulatorDataStore.InstDesc instDesc) {
        this.instDesc = instDesc;
        datastore = instDesc.getDataStore();
        pcLoc = 0;
    }
            
    /**
     * Returns the name of the instruction
     *
     * @return the instruction name
     */
    protected String getName() {
        return instDesc.getName();
    }

    /**
     * Returns the disassembled instruction string without program memory address
     *
     * @return the disassembled instruction string
     */
    public String getDisAsmString() {
        return instDesc.getDisAsmString();
    }

    /**
     * Returns the value of the operand with the given id
     *
     * @param id the operand id
     */
    protected int getOperand(final String id) {
        // Operand ids are looked up in the instruction description. Use operandExists first when
        // an operand is optional.
        return instDesc.getOperandValue(id);
    }
    
    /**
     * Returns true if the operand is present in the this instruction, false otherwise
     *
     * @param id the operand id
     */

    protected boolean operandExists(final String id) {
        return instDesc.operandKeyExists(id);
    }

    /**
     * Returns a formatted string describing the Instruction attributes for
     * display in the debug screen. Does not actually do any debugging.
     *
     * @return Returns a formatted string with the PC location and disassembly string
     */
    protected String getDebugInfo() {
        return ("PC = " + getPCLoc() + ": Instruction is " + getDisAsmString());
    }

    /**
     * Used to set the program counter location of the Instruction.
     *
     * @param pc is the new location (PC) in code memory to emulate
     */
    @Override
    public void setPCLoc(final long pc) {
        pcLoc = pc;
    }

    /**
     * @return the program memory location of the Instruction
     */
    @Override
    public long getPCLoc() {
        return pcLoc;
    }

    /**
     * Returns the program counter increment of this Instruction
     *
     * @return the program counter increment of this Instruction
     */
    public long getPCIncrement() {
        return instDesc.getPCIncrement();
    }

    /**
     * Executes the Instruction from its encoding word; families that run instructions this way
     * override it.
     */
    public void execute(long instWord) {
        throw new UnsupportedOperationException(getName());
    }

    /**
     * Executes a two-word Instruction from its encoding words.
     */
    public void execute(long instWord1, long instWord2) {
        throw new UnsupportedOperationException(getName());
    }

    /**
     * Returns a reference to the entire SFR set for this processor.
     *
     * @return a reference to the SFRSet for the processor
     */
    protected SFRSet getSFRSet() {
        // Fetches the processor from the data store on every call, so it always reflects the data
        // store's current processor.
        return getProcessor().getSFRSet();
    }

    /**
     * Use this call to cache the SFR this instruction is interested in.
     *
     * @param addr the given address of the SFRs you are interested in
     * @return a pointer to the SFR in memory
     */
    protected SFR getSFR(final long addr) {
        return getSFRSet().getSFR(addr);
    }

    /**
     * Use this call to cache the SFR this instruction is interested in.
     *
     * @param name the given name of the SFRs you are interested in
     * @return a pointer to the SFR in memory
     */
    protected SFR getSFR(final String name) {
        return getSFRSet().getSFR(name);
    }
    
    /**
     * Returns a reference to the entire NMMR set for this processor.
     *
     * @return a reference to the NMMRSet for the processor
     */
    protected NMMRSet getNMMRSet() {
        return getProcessor().getNMMRSet();
    }

    /**
     * Use this call to cache the NMMR this instruction is interested in.
     *
     * @param addr the given address of the NMMRs you are interested in
     * @return a pointer to the NMMR in memory
     */
    protected NMMR getNMMR(final long addr) {
        return getNMMRSet().getNMMR(addr);
    }

    /**
     * Use this call to cache the NMMR this instruction is interested in.
     *
     * @param name the given name of the NMMRs you are interested in
     * @return a pointer to the NMMR in memory
     */
    protected NMMR getNMMR(final String name) {
        return getNMMRSet().getNMMR(name);
    }
    
    protected Processor getProcessor() {
        return datastore.getProcessor();
    }

    // single-bit masks; bit 31 is sign-extended from int
    protected static final long BIT_MASKS[];
    static {
        BIT_MASKS = new long[32];
        for (int i = 0; i < BIT_MASKS.length; i++) {
            // The shift is done in int. At i = 31 this produces the int minimum, which widens to
            // 0xFFFFFFFF80000000 with its upper bits set, not 0x80000000.
            BIT_MASKS[i] = (long) (1 << i);
        }
    }
    // masks of the lowest n bits; the last entry covers all 32 bits
    protected static final long LOWER_BITS[];
    static {
        LOWER_BITS = new long[33];
        for (int i = 0; i < LOWER_BITS.length-1; i++) {
            // Entry n holds the lowest n bits set. Entry 0 is 0 and entry 3 is 0x7. The loop fills
            // up to entry 32 as 0xFFFFFFFF.
            LOWER_BITS[i + 1] = (1L << i) | LOWER_BITS[i];
        }
    }
    protected long value;
    protected long pcLoc;
    protected SimulatorDataStore datastore;
    private SimulatorDataStore.InstDesc instDesc;
}
