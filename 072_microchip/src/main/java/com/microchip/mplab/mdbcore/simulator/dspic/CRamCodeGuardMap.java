/*
 * Builds a RAM code-guard map. Reset clears the map, then marks RAM from a fuse-selected boundary
 * up to the end, secure segment first and boot segment second. It then reports to the processor
 * whether any RAM was marked.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;

public class CRamCodeGuardMap extends CCodeGuardMap {

    private boolean m_CGRam;

    private SFR m_pBSRAM;

    private SFR m_pSSRAM;

    private Processor16Bits m_pProcessor;

    public CRamCodeGuardMap(Processor16Bits pr, long [] BootBoundary, long [] SecBoundary, long size, Memory pCFGMem, long [] FuseLoc, SFRSet sfrset) {

        super(size, pCFGMem, FuseLoc);
        m_pProcessor = pr;
        m_pBSRAM = sfrset.getSFR("BSRAM");
        m_pSSRAM = sfrset.getSFR("SSRAM");

        // Exactly four boundaries are copied for each segment, so both arrays need at least four
        // entries.
        for (int i=0; i< 4; i++) {
            m_BootBoundary[i] = BootBoundary[i];
            m_SecBoundary[i] = SecBoundary[i];
        }
    }

    public void SetRAMMap(long boundary, byte mask) {

        if (boundary != 0) {
            memset(m_pMap, (int)boundary, mask, (int)(m_size - boundary));
            m_CGRam = true;
        }
    }

    public void Reset() {

        // fuse 1 is the secure segment fuse, fuse 0 the boot segment fuse
        long FSS = GetFuseVal(1);
        long FBS = GetFuseVal(0);

        m_CGRam = false;
        memset(m_pMap, 0, (byte)0, m_size);

        // Bits 6-7 of the fuse pick a row unless both bits are set, and bit 0 of SSRAM adds one.
        // For example, FSS 0x40 with SSRAM 1 gives 1 + 1, which selects m_SecBoundary[2].
        if(ValidFuse(1) && ((FSS & 0xC0) != 0xC0))
            SetRAMMap(m_SecBoundary[(int)((FSS & 0xC0) >> 6) + (int)(m_pSSRAM.read() & 1)], (byte)2);
        if(ValidFuse(0) && ((FBS & 0xC0) != 0xC0))
            SetRAMMap(m_BootBoundary[(int)((FBS & 0xC0) >> 6) + (int)(m_pBSRAM.read() & 1)], (byte)8);

        m_pProcessor.SetCodeGuardRamAccess(m_CGRam);
    }
}
