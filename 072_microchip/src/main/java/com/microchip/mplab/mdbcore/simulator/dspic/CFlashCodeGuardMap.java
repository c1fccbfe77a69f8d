/*
 * Builds the flash protection map, tagging each entry with a segment bit (boot or secure) and
 * security bits taken from the general, boot and secure fuses. Reset fills the whole map with the
 * general bits, then SetBoot and SetSecure overwrite their ranges, so segment entries replace the
 * general bits rather than adding to them. Lookups index the map by address >> 1, masked by
 * m_size. GetBootVector and GetSecVector report where each segment starts, and both are 0 after
 * Reset when their segment stays unset.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.memory.Memory;

public class CFlashCodeGuardMap extends CCodeGuardMap
{
    private long m_VectorEnd;
    private long m_BootVector;
    private long m_SecVector;

    public CFlashCodeGuardMap(long VecEnd, long[] BootBoundary, long[] SecBoundary, long size, Memory pCFGMem, long[] FuseLoc)
        {
            // The base class rounds size >> 2 up to an all-ones index mask.
            super(size >> 2, pCFGMem, FuseLoc);
            m_VectorEnd = VecEnd;
            System.arraycopy(BootBoundary, 0, this.m_BootBoundary, 0, 4);
            System.arraycopy(SecBoundary, 0, this.m_SecBoundary, 0, 4);

        }

        /**
         * boundary is a map index the caller has already halved. Every entry below boundary gets
         * BOOT_SEG. Entries from the vector-end index plus 32 up to boundary also get security.
         */
        public void SetBoot(long boundary, byte security)
        {
            int i, start;
            if(boundary != 0)
            {
                start = (int)(m_VectorEnd >> 1);
                m_BootVector = m_VectorEnd;
                for(i = 0; i< start; i++)
                   m_pMap[i] = BOOT_SEG;
                for(i = start; i< (start+32); i++)     //RESET vectors
                       m_pMap[i] = BOOT_SEG;
                for(i = start+32; i< boundary; i++)
                    m_pMap[i] = (byte)(BOOT_SEG | security);
            }

        }

        /**
         * start is an address, halved here. boundary is a map index. For example, start 0x402
         * gives index 0x201, so entries 0x201 through 0x220 get plain SEC_SEG and entries 0x221 up
         * to boundary - 1 get SEC_SEG | security.
         */
        public void SetSecure(long start, long boundary, byte security)
        {
            if(boundary != 0)
            {
                m_SecVector = start;
                start  >>= 1;
                int i;
                for(i = (int)start; i< start+32; i++)
                   m_pMap[i] = SEC_SEG;
                for(i = (int)(start+32); i< boundary; i++)
                    m_pMap[i] = (byte)(SEC_SEG | security);
            }
        }

        public byte IsWriteProtect(long addr)
        {
            return (byte)(m_pMap[(((int)(addr>>1)) & m_size)] & WRITE_PR);
        }

        public byte GetTBLSecurity(long addr)
        {
            return (byte)(m_pMap[(((int)(addr>>1)) & m_size)] & TBL_HIGH_SEC);
        }

        public long GetBootVector(){return m_BootVector;}
        public long GetSecVector(){return m_SecVector;}

        public void Reset()
        {
            long FGS = GetFuseVal(CODEGUARD_GENERAL_SEGMENT);
            long FSS = GetFuseVal(CODEGUARD_SECURITY_SEGMENT);
            long FBS = GetFuseVal(CODEGUARD_BOOT_SEGMENT);
            byte security=0;
            m_SecVector = 0;
            m_BootVector = 0;
            // The general bits are GEN_HIGH when FGS bit 0x0004 is clear and ACCESS_SEG when bit
            // 0x0001 is clear. An invalid general fuse leaves the map at 0.
            if(ValidFuse(CODEGUARD_GENERAL_SEGMENT))
            {
                //high security fuse
                if((FGS & CFG_GS_SECURE_MASK)==0)
                    security =GEN_HIGH;
                if((FGS & CFG_WRPR_MASK)==0) //write protection fuse
                    security |= ACCESS_SEG;
            }
            memset(m_pMap, 0, security, m_size);
            // The boot segment is applied unless FBS bits 2:1 are both set. Bit 0x0008 set gives
            // no high-security bit, and bit 0x0001 clear adds ACCESS_SEG.
            if(ValidFuse(CODEGUARD_BOOT_SEGMENT) && (FBS & 0x0006) != 0x0006)
            {
                if((FBS & 0x0008) != 0){  //Check for DISABLE fuse bit
                   security = 0;
                }else{
                   security = BOOT_HIGH;
                }
                if((FBS & 0x0001) == 0){ //code protection bit
                    security |= ACCESS_SEG;
                }
                // The cast binds before >> 1, so the index is (FBS & 6) >> 1. For example, FBS
                // 0x0002 selects m_BootBoundary[1], which is then halved into a map index.
                SetBoot(m_BootBoundary[(int)(FBS&0x0006)>>1]>>1,security);
            }
            if(ValidFuse(CODEGUARD_SECURITY_SEGMENT) && ((FSS & 0x0006) != 0x0006))
            {
                if((FSS & 0x0008) != 0){ //Check for DISABLE fuse bit
                   security = 0;
                }else{
                   security = SEC_HIGH;
                }
                if((FSS & 0x0001) == 0){
                    security |= ACCESS_SEG;
                }
                // The secure range starts 2 past the boot boundary and is set only when it lies
                // below the secure boundary. This test uses the FBS index even when the boot fuse
                // is not valid.
                if(m_BootBoundary[(int)(FBS&0x0006)>>1] < m_SecBoundary[(int)(FSS&0x0006)>>1])
                {
                    SetSecure(m_BootBoundary[(int)(FBS&0x0006)>>1] + 2,m_SecBoundary[(int)(FSS&0x0006)>>1]>>1,security);
                }
            }
        }
}
