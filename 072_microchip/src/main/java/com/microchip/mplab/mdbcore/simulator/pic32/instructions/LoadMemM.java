package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32MessageCodes;

/**
 * Base for load-multiple instructions that fill an ordered list of registers from consecutive
 * words starting at base register plus offset.
 */
public abstract class LoadMemM extends InstructionTypeR {

    long addressMask;
    int[][] reglist;

    public LoadMemM(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
    }
    int reglist_index;

    @Override
    protected boolean LoadAluOrMDU() {
        return true;
    }

    @Override
    protected void Compute() {

        long baseAddress = m_processor.readCoreReg(GetSrcRSIdx());
        long addr = baseAddress + GetLiteral();
        // The whole list is loaded only when the start address has no addressMask bits set and is
        // not zero; otherwise nothing is written.
        if (((addr & addressMask) == 0) && (addr != 0)) {
            LoadMemM(addr);
        } else if (addr == 0) {
            m_processor.SetAddressReadError(PIC32MessageCodes.ECoreError.ERR_UNIMPLEMENTED_PERIPHACCESS, addr);
        } else {
            m_processor.SetAddressReadError(PIC32MessageCodes.ECoreError.ODD_WORDACCESS, addr);
        }
        // Completion is set for every path, including the two error paths.
        setCompleted(true);
    }

    /**
     * Return a reference to the register list for 32bit instructions.
     * The register list means an ordered set of registers along with an ordered list
     * of memory addresses to be read/written by one of the LOAD/STORE(M) commands
     *
     * Typically the list will be used as follows:
     * int[] reglist = getReglist32(2);
     * for(int index = 0; index < reglist.length; index++){
     *      int regnumber = reglist[index];
     *      long address = ramBaseaddress + 4*index;
     * }
     *
     * @param index select which reglist index (2..23)
     * @return reference to register list, or null if the index is out of range
     */
    int[] getReglist32(int index) {
        // Valid indices map to reglist32[index - 1], so index 2 gives {16, 17} and index 19
        // gives the full list ending in 30 and 31; reglist32 has 19 rows, so index 20..23
        // returns null.
        int[] reglist = null;
        if (index > 1 && index < 24 && index - 1 < reglist32.length) {
            reglist = reglist32[index - 1];
        }
        return reglist;
    }

    /**
     * Return a reference to the register list for 16bit instructions.
     * The register list means an ordered set of registers along with an ordered list
     * of memory addresses to be read/written by one of the LOAD/STORE(M) commands
     *
     * Typically the list will be used as follows:
     * int[] reglist = getReglist16(2);
     * for(int index = 0; index < reglist.length; index++){
     *      int regnumber = reglist[index];
     *      long address = ramBaseaddress + 4*index;
     * }
     *
     * @param index select which reglist index (1..3)
     * @return reference to register list, or null if the index is out of range
     */
    int[] getReglist16(int index) {
        // Valid indices 1..3 map directly to reglist16[1..3], so row 0 ({16, 31}) is never
        // returned; index 1 gives {16, 17, 31}.
        int[] reglist = null;
        if (index > 0 && index < 4) {
            reglist = reglist16[index];
        }
        return reglist;
    }

    /**
     * Return a list of registers to be loaded according to the spec of the LM16/LM32/LMP16/LMP32 commands
     * @return an ordered list of register numbers to load
     */
    protected abstract int[] getReglist();

    /**
     * Register reglist[i] receives the word at address + 4*i, so list order fixes memory order;
     * with {16, 17, 31} at 0x1000, r31 comes from 0x1008. The start address alone is checked
     * against the mask before the loop.
     */
    protected void LoadMemM(long address) {
        int[] reglist = getReglist();
        for (int index = 0; index < reglist.length; index++) {
            int regnumber = reglist[index];
            // read a word at address into register
            long memValue = m_processor.loadRamWord(address + 4 * index);
            m_processor.writeCoreReg(regnumber, memValue);
        }
    }

    // list of registers used in 16 bit instructions only
    int[][] reglist16 = {
        {16, 31},
        {16, 17, 31},
        {16, 17, 18, 31},
        {16, 17, 18, 19, 31}
    };


    // full list of all possible register lists in 32 bit instructions.
    int[][] reglist32 = {
        {16},
        {16, 17},
        {16, 17, 18},
        {16, 17, 18, 19},
        {16, 17, 18, 19, 20},
        {16, 17, 18, 19, 20, 21},
        {16, 17, 18, 19, 20, 21, 22},
        {16, 17, 18, 19, 20, 21, 22, 23},
        {16, 17, 18, 19, 20, 21, 22, 23, 30},
        {31},
        {16, 31},
        {16, 17, 31},
        {16, 17, 18, 31},
        {16, 17, 18, 19, 31},
        {16, 17, 18, 19, 20, 31},
        {16, 17, 18, 19, 20, 21, 31},
        {16, 17, 18, 19, 20, 21, 22, 31},
        {16, 17, 18, 19, 20, 21, 22, 23, 31},
        {16, 17, 18, 19, 20, 21, 22, 23, 30, 31},
    };
}
