/*
 * Keeps Cortex-M7 caches in step with debugger memory access. onDebugStart reads CLIDR to learn
 * which caches exist and the data cache line size, so it must run before data reads or writes are
 * handled. onRun and onStop track whether the target is running, and onStop snapshots CCR so
 * enable checks need no register read while halted. Data accesses trigger clean or
 * clean-and-invalidate operations by address over whole lines, and instruction maintenance
 * invalidates the entire instruction cache.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public class M7CacheHandler extends CacheHandler {

    /**
     * Last CCR value read. It stays 0 until the first onStop, so both caches count as disabled
     * while halted before that.
     */
    protected long ccrFlags;
    protected RawMemoryAccess mem;
    protected boolean dataCacheImplemented;
    protected boolean instructionCacheImplemented;
    protected int dataCacheLineSize;
    protected boolean running = false;

    public M7CacheHandler(RawMemoryAccess mem) {
        ccrFlags = 0;
        dataCacheImplemented = false;
        instructionCacheImplemented = false;
        this.mem = mem;
    }

    /**
     * cacheType is a CCR bit position such as CCR_DC (16) or CCR_IC (17). While the target is
     * running, CCR is reread, because the target may have changed it.
     */
    protected boolean isCacheEnabled(int cacheType) throws RI4ControllerException {
        if (running) {
            ccrFlags = mem.readRawSFR32(CCR);
        }

        return ((0 != (ccrFlags & (1 << cacheType)))) ? true : false;
    }

    /**
     * The CCSIDR line size field is log2 of words per line minus 2. Adding 2 twice gives log2 of
     * bytes, so a field of 1 yields 1 << 5 = 32 bytes.
     */
    protected int getDataCacheLineSize() throws RI4ControllerException {
        int ccsidr = mem.readRawSFR32(CCSIDR);
        int line_len = (int) (((ccsidr & SCB_CCSIDR_LINESIZE_Msk) >> SCB_CCSIDR_LINESIZE_Pos) + 2);
        line_len += 2;
        line_len = 1 << line_len;

        return line_len;
    }

    @Override
    public void onDebugStart() throws RI4ControllerException {
        int clidrVal = mem.readRawSFR32(CLIDR_ADDRESS);
        instructionCacheImplemented = 0 != (clidrVal & 0x01);
        dataCacheImplemented = 0 != (clidrVal & 0x02);

        // A level 1 CLIDR type of 4 means a unified cache, which serves both data and
        // instructions, so both flags are set.
        if ((clidrVal & 0x07) == 4) // Special case for unified cache.
        {
            dataCacheImplemented = true;
            instructionCacheImplemented = true;
        }

        if (dataCacheImplemented) {
            dataCacheLineSize = getDataCacheLineSize();
        }
    }

    @Override
    public void onRun() throws RI4ControllerException {
        running = true;
    }

    @Override
    public void onStop() throws RI4ControllerException {
        ccrFlags = mem.readRawSFR32(CCR);
        running = false;
    }

    //	Invalidate cached memory for an address range.
    public void invalidateCache(long startAddr, int size, boolean write) throws RI4ControllerException {
        startAddr &= ~0;
        long endAddr = startAddr + size;
        long cacheOperation = 0;
        // A write cleans and invalidates lines so the core refetches the new data. A read only
        // cleans, pushing dirty lines to memory before that memory is read.
        if (write) {
            cacheOperation = DCCIMVAC;
        } else {
            cacheOperation = DCCMVAC;
        }

        // Addresses from 0x40000000 upward get no cache maintenance, and nothing is done while the
        // data cache is disabled.
        if ((startAddr >= 0x40000000) || (!isCacheEnabled(CCR_DC))) {
            return;
        }

        long mva = startAddr;
        // A range of four bytes or less is served by one operation on the address as given.
        if ((endAddr - startAddr) <= 4) {
            mem.writeRawSFR32(cacheOperation, (int) mva);
        } else {
            // Longer ranges round the start down and the end up to line boundaries. With 32-byte
            // lines, start 0x20000010 and size 0x40 give 0x20000000 to 0x20000060, which is three
            // operations.
            if ((startAddr & (dataCacheLineSize - 1)) != 0) {
                startAddr = (startAddr) & ~(dataCacheLineSize - 1);
            }
            if ((endAddr & (dataCacheLineSize - 1)) != 0) {
                endAddr = (endAddr + dataCacheLineSize - 1) & ~(dataCacheLineSize - 1);
            }
            System.out.printf("Invaliding 0x%x to 0x%x\n", startAddr, endAddr);
            for (mva = startAddr; mva < endAddr; mva += dataCacheLineSize) {

                mem.writeRawSFR32(cacheOperation, (int) mva);
            }

        }
    }

    @Override
    public void onDataRead(long adr, int size) throws RI4ControllerException {
        if (dataCacheImplemented) {
            invalidateCache(adr, size, false);
        }
    }

    @Override
    public void onDataWrite(long adr, int size) throws RI4ControllerException {
        if (dataCacheImplemented) {
            invalidateCache(adr, size, true);
        }
    }

    @Override
    public void invalidateInstrCache() throws RI4ControllerException {
        // A write to ICIALLU invalidates the whole instruction cache, whatever value is written.
        if (instructionCacheImplemented && isCacheEnabled(CCR_IC)) {
            mem.writeRawSFR32(ICIALLU, 0);
        }
    }

    /*	Processor system control block
     *	Platform Architecture
     * 	Cortex-M7
     */
    protected static final long CCR = 0xE000ED14L;
    protected static final long CLIDR_ADDRESS = 0xE000ED78L;
    /**
     * Bit positions in CCR; only CCR_IC and CCR_DC are tested here.
     */
    protected static final int CCR_BP = 18;
    protected static final int CCR_IC = 17;
    protected static final int CCR_DC = 16;
    protected static final int CCR_STKALIGN = 9;
    protected static final int CCR_BFHFNMIGN = 8;
    protected static final int CCR_DIV_0_TRP = 4;
    protected static final int CCR_UNALIGN_TRP = 3;
    protected static final int CCR_USERSETMPEND = 1;
    protected static final int CCR_NONBASETHRDENA = 0;
    protected static final long ICIALLU = 0xE000EF50L;
    protected static final long DCISW = 0xE000EF60L;
    protected static final long DCCISW = 0xE000EF74L;
    protected static final long DCCMVAC = 0xE000EF68L;
    protected static final long DCIMVAC = 0xE000EF5CL;
    protected static final long DCCIMVAC = 0xE000EF70L;
    protected static final long CCSIDR = 0xE000ED80L;
    protected static final int SCB_CCSIDR_WT_Pos = 31;
    protected static final long SCB_CCSIDR_WT_Msk = (7L << SCB_CCSIDR_WT_Pos);
    protected static final int SCB_CCSIDR_WB_Pos = 30;
    protected static final long SCB_CCSIDR_WB_Msk = (7L << SCB_CCSIDR_WB_Pos);
    protected static final int SCB_CCSIDR_RA_Pos = 29;
    protected static final long SCB_CCSIDR_RA_Msk = (7L << SCB_CCSIDR_RA_Pos);
    protected static final int SCB_CCSIDR_WA_Pos = 28;
    protected static final long SCB_CCSIDR_WA_Msk = (7L << SCB_CCSIDR_WA_Pos);
    protected static final int SCB_CCSIDR_NUMSETS_Pos = 13;
    protected static final long SCB_CCSIDR_NUMSETS_Msk = (0x7FFFL << SCB_CCSIDR_NUMSETS_Pos);
    protected static final int SCB_CCSIDR_ASSOCIATIVITY_Pos = 3;
    protected static final long SCB_CCSIDR_ASSOCIATIVITY_Msk = (0x3FFL << SCB_CCSIDR_ASSOCIATIVITY_Pos);
    protected static final long SCB_CCSIDR_LINESIZE_Pos = 0;
    protected static final long SCB_CCSIDR_LINESIZE_Msk = (7L << SCB_CCSIDR_LINESIZE_Pos);
}
