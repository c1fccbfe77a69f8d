package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.memory.Memory;

public class CCodeGuardMap
{
        /**
         * Fuse index values for GetFuseVal and ValidFuse: boot 0, security 1, general 2.
         */
        public static final int CODEGUARD_GENERAL_SEGMENT =   0x0002;
        public static final int CODEGUARD_BOOT_SEGMENT =      0x0000;
        public static final int CODEGUARD_SECURITY_SEGMENT =  0x0001;

        protected static final int MODULE_SIZES = 4;
        protected static final int SECURITY_MODULES = 3;

        protected static final int CFG_SIZE_MASK   = 0x0006;
        protected static final int CFG_EE_SIZE_MASK = 0x0010;   //EEPROM
        protected static final int CFG_RAM_SIZE_MASK = 0x00C0;  //RAM
        protected static final int SFR_RAM_RELEASE_MASK = 0x0001; //RAM and SFR
        protected static final int CFG_SECURE_MASK = 0x0008;	//FBx,FSSS,FGSS
        protected static final int CFG_GS_SECURE_MASK = 0x0004;
        protected static final int CFG_WRPR_MASK = 0x0001;

        //Security locations and bits
        //Section is a grouping of the simulated memory in order of the specific addresses
        //The simulator will use regions to fill the Section with data.

        protected static final byte ACCESS_SEG = 0x20; //Write protected segment for Flash, protected Access to data that can't be written
        protected static final byte WRITE_PR = 0x20; //Write protected area for Flash
        protected static final byte BOOT_HIGH = 0x10; //High security/ code protected Boot fuse
        public static final byte BOOT_SEG = 0x08;		 //Boot area Fuse
        protected static final byte SEC_HIGH = 0x04;  //Secure Fuse high security
        public static final byte SEC_SEG = 0x02;		 //Secure area Fuse
        protected static final byte GEN_HIGH = 0x01;  //General high security fuse
        /**
         * Any of these map bits marks a byte as high security for GetHIGHSecurity and
         * GetTBLSecurity.
         */
        protected static final byte TBL_HIGH_SEC = (GEN_HIGH | SEC_HIGH | BOOT_HIGH);
        protected static final byte SECTION_MASK = (BOOT_SEG | SEC_SEG);

        protected static final int SR_RL_MASK =  0x01;
        protected static final int SR_IR_MASK =  0x02;
        protected static final int SR_IW_MASK =  0x04;


        private long[] m_FuseAddr = new long[SECURITY_MODULES];
        private Memory m_pConfigMem;
	protected int m_size;
        protected byte[] m_pMap;

        protected long[] m_BootBoundary = new long[MODULE_SIZES];
        protected long[] m_SecBoundary = new long[MODULE_SIZES];

        /**
         * Fills count entries from start; start+count must not pass the map length.
         */
        protected void memset(byte[] map, int start,byte val, int count)
        {
            int i;
            for(i = start; i<(start+count);i++)
                map[i] = val;
        }

        /**
         * Map size is rounded to a power of two so lookups can wrap with a mask.
         */
        public CCodeGuardMap(long size, Memory pCFGMem, long[] FuseLoc)
        {
            m_pConfigMem = pCFGMem;
            int mask = 0xFFFFFFFF;
            int bit = 0x80000000;
            // shrink the mask down to the highest set bit of size
            while(bit != 0)
            {
                // Stops at the highest set bit of size; e.g. size 0x1800 leaves mask 0x1FFF, so
                // the map holds 0x2000 entries.
                if( ((size^mask)&bit) == 0)
                   break;
                mask >>>= 1;
                bit >>>= 1;
            }
            // m_size is the index mask, one less than the map length.
            m_size = mask;
            m_pMap  = new byte[m_size+1];
            // Exactly three fuse addresses are copied; FuseLoc must have at least three entries.
            System.arraycopy(FuseLoc, 0, m_FuseAddr, 0, 3);
        }

        public byte GetSection(long addr)
        {
            // Addresses are halved and wrapped by m_size, so any address reaches a valid entry.
            return (byte)((m_pMap[((int)(addr>>1)) & (m_size) ]) & SECTION_MASK);
        }

        public boolean GetHIGHSecurity(long addr)
        {
            return (m_pMap[((int)(addr>>1)) & (m_size) ] & (TBL_HIGH_SEC)) != 0;
        }

        public byte GetSecurity(long addr)
        {
            return m_pMap[((int)(addr>>1)) & (m_size) ];
        }

        public long GetFuseVal(int idx) { return m_pConfigMem.ReadWord(m_FuseAddr[idx]); }

        /**
         * A fuse address of zero marks that fuse as absent.
         */
        public boolean ValidFuse ( int idx)
        {
            return m_FuseAddr[idx] != 0;
        }

}
