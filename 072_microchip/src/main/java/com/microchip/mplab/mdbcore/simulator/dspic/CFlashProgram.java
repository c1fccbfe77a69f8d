/*
 * Models flash programming state: the NVM address and control registers, plus 32 write latches for
 * each 4096-unit panel. The latches hold 0xFF after construction and after each Reset.
 * SetFlashLatch and GetFlashLatch map an address to a panel and a latch slot. The NVMCON helpers
 * flip single bits by read-modify-write, and InterruptOccured and InterruptedReset use
 * m_Programming and m_ExternalyControlled to end a programming run.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;

public class CFlashProgram
{



    /*****************************************************
     *Flash Program Constants
******************************************************/
  protected static final int MAX_FLASH_EA_MASK  = 0x00FFFFC0;
  /**
   * The latch index is masked with m_NumFlashLatchs - 1, so this count must stay a power of two.
   */
  protected static final int NUM_FLASH_LATCHS    = 0x20;      /* number of flash latches (32 WORDs) */
  /**
   * Each panel covers 1 << 12 = 4096 address units.
   */
  protected static final int PANNEL_SIZE_SHIFT    = 12;

  protected static final int LATCH_RESET_VAL   = 0xFF;

    /*****************************************************
     *Flash Program Variables
******************************************************/
   protected Processor16Bits  m_pProcessor;
   protected int           m_FlashSize;
   /**
    * Equals the flash size >> 12. For example, 0x8000 gives 8 panels.
    */
   protected int           m_pannels;
   protected long[][]         m_FlashLatch;   //[pannels][32 instr latches]
   protected SFR           m_pNVMADR;
   protected SFR           m_pNVMADRU;
   protected SFR           m_pNVMCON;

   protected boolean          m_Programming;
   protected boolean          m_ExternalyControlled;
   protected int            m_NumFlashLatchs;


    public CFlashProgram(Processor16Bits pr, SFRSet sfrset)
        {
            m_pNVMCON = sfrset.getSFR("NVMCON");
            m_pNVMADR = sfrset.getSFR("NVMADR");
            m_pNVMADRU = sfrset.getSFR("NVMADRU"); 
            m_NumFlashLatchs = NUM_FLASH_LATCHS;
            m_FlashSize = pr.getProgMemSize();
            m_pannels = m_FlashSize>>PANNEL_SIZE_SHIFT;

            m_FlashLatch = new long[m_pannels][NUM_FLASH_LATCHS];
            this.Reset();
        }

        public long GetNVMADR()
        {
            // If either register is missing, the result is 0. Otherwise it is low | upper << 16.
            // For example, 0x1234 and 0x01 give 0x011234.
            if((m_pNVMADR != null) && (m_pNVMADRU != null))
                return ((m_pNVMADR.read() | (m_pNVMADRU.read()<<16)));
            else return 0;
        }

        public void SetNVMADR(long adr)
        {
            // Writes only the low register. The upper part goes through SetNVMADRUpper.
            if (m_pNVMADR != null) m_pNVMADR.write(adr);
        }

        public void SetNVMADRUpper(long adr)
        {
            if (m_pNVMADRU != null) m_pNVMADRU.write(adr);
        }

        public long GetNVMCON()
        {
            return m_pNVMCON.read();
        }

        /**
         * Sets NVMCON bit 0x2000, which ClearWRERR clears.
         */
        public void SetERR() {m_pNVMCON.write(m_pNVMCON.read()|0x2000);}

        public void ClearWrite() {m_pNVMCON.write(m_pNVMCON.read() & ~0x8000);}

        public void ClearWRERR() {m_pNVMCON.write(m_pNVMCON.read() & ~0x2000);}

        /**
         * The address wraps modulo the flash size, selects its panel by >> 12, then halves and
         * masks to a slot 0 to 31. For example, 0x1046 with size 0x8000 gives panel 1 and slot
         * 0x823 & 0x1F = 3, so slots repeat every 64 address units.
         */
        public void SetFlashLatch(long nloc, long val)
        {
            int pannel;
            int loc = (int) nloc;
            loc %= m_FlashSize;
            pannel = (loc>>PANNEL_SIZE_SHIFT);
            loc>>=1;
            loc&=m_NumFlashLatchs-1;
            m_FlashLatch[pannel][loc] = val;
        }

        public long GetFlashLatch(long nloc)
        {
            int pannel;
            int loc = (int) nloc;
            loc %= m_FlashSize;
            pannel = (loc>>PANNEL_SIZE_SHIFT);
            loc>>=1;
            loc&=m_NumFlashLatchs-1;
            return m_FlashLatch[pannel][loc];
        }

        public void Program(boolean progLatchs, boolean InterruptTimed)
        {
        }
        public void BulkErase() {}
        public void ProgramWord() {}


        public void Reset()
        {
                int i, j;
                for(i = 0; i< m_pannels; i++)    /* loop thru flash pannels */
                    for(j = 0; j < NUM_FLASH_LATCHS; j++) /* reset all instruction latches */
                       this.m_FlashLatch[i][j] = LATCH_RESET_VAL;
        }

        /**
         * Acts only while m_Programming is set. It then sets error bit 0x2000 and clears bit
         * 0x8000.
         */
        public void InterruptedReset()
        {
            if (m_Programming)
            {
                SetERR();
                this.ClearWrite();
            }
          }
        /**
         * The flag is cleared only when programming is externally controlled.
         */
        public void InterruptOccured()
        {
            if(m_ExternalyControlled)
                m_Programming = false;
        }
}
