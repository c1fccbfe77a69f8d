/*
 * Builds a protection map for data EEPROM from the boot and secure segment fuses. Reset zeroes the
 * map, then marks each enabled segment from its boundary to the map end. The boot fill runs
 * second, so it replaces secure marks where the two ranges overlap.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.memory.Memory;

public class CEECodeGuardMap extends CCodeGuardMap
{
    private long m_Start;
    public CEECodeGuardMap(long[] BootBoundary, long[] SecBoundary, long start, long size, Memory pCFGMem, long[] FuseLoc)
        {
            super(size, pCFGMem, FuseLoc);
            m_Start = start;
            for(int i = 0; i< 4; i++)
            {
                this.m_BootBoundary[i] = BootBoundary[i];
                this.m_SecBoundary[i] = SecBoundary[i];
            }
        }

        /**
         * boundary is an absolute address, and m_Start is subtracted to get the map index. A zero
         * boundary marks nothing. Entries are overwritten, not ORed.
         */
        public void SetEEMap(long boundary, byte mask)
        {
            if(boundary != 0)
            {
                boundary -= m_Start;
                memset(m_pMap, (int)boundary, mask, (int)(m_size-boundary));
            }
        }

        public void Reset()
        {
            long FSS = this.GetFuseVal(CODEGUARD_SECURITY_SEGMENT);
            long FBS = this.GetFuseVal(CODEGUARD_BOOT_SEGMENT);
            memset(m_pMap, 0, (byte)0, m_size);
            if((this.ValidFuse(CODEGUARD_SECURITY_SEGMENT)) && ((FSS & 0x10) != 0x10))
            {
                // Bits 9:8 of the fuse pick one of the four boundaries. For example, FSS 0x0200
                // selects m_SecBoundary[2].
                this.SetEEMap(m_SecBoundary[(int)((FSS&0x300) >> 8)], SEC_SEG);
            }
            if((this.ValidFuse(CODEGUARD_BOOT_SEGMENT)) && ((FBS & 0x10) != 0x10))
            {
                this.SetEEMap(m_BootBoundary[(int)((FBS&0x300) >> 8)], BOOT_SEG);
            }
        }
}
