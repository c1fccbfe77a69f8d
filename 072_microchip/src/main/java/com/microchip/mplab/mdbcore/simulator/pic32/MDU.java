/*
 * Models a multiply/divide unit whose results appear in the HI and LO registers. Callers set
 * operands with SetAluS/SetAluU and SetOp2S/SetOp2U, which either sign-extend or store the raw
 * value. Start(mode) then computes the result into the HI/LO fields, sets a cycle delay and marks
 * the unit busy. The next update() publishes the result: MUL zeros HI and LO and writes the low
 * word to the core register staged by SetDestRegIdx, while every other mode writes the HI/LO
 * fields to the registers. Both init methods must run first, because the accumulate modes read the
 * live HI/LO registers.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.NMMRSet;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MDU extends PeripheralDefault {

 /**
  * NONE takes no branch in Start but still marks the unit busy, so update() then writes back the
  * previous HI/LO fields.
  */
 public enum MDU_MODE {
     NONE,MULTS,MULTU,MULADDS,MULADDU,MULSUBS,MULSUBU,MUL,DIVS,DIVU}

    final long BIT31       = 0x80000000L;
    final long BIT0_30     = 0x7fffffff;
    final long BIT32_63    = 0xffffffff00000000L;
    final long BIT62       = 0x4000000000000000L;
    final long loHalfword_mask = 0x0000ffff;
    final long hiHalfWord_mask = 0xffff0000L;
    final long loWord_mask     = 0x00000000ffffffffL;
    final long hiWord_mask     = 0xffffffff00000000L;

    private long           m_mduResultHI;
    private long           m_mduResultLO;
    /**
     * 64-bit working value: it holds the first operand, then the product or the HI:LO sum, and
     * also sets the divide delay.
     */
    private long           m_mdualu;
    private long           m_mduop2;

    private int            m_DestRegIdx;
    /**
     * SetDestRegIdx only stages an index here; MultiplyReg copies it to m_DestRegIdx, so only a
     * MUL start takes a new destination.
     */
    private int            m_preDestRegIdx;

    /**
     * Counts Start calls since the last Clear.
     */
    private int            m_Level;
    private boolean        m_ComputationBusy = false;
    private long           m_OperationDelay;

    MDU_MODE     mduMode;
    PIC32Processor processor;
    NMMR regHI;
    NMMR regLO;

    public MDU(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        this.periphDesc = PD;
        this.dataStore = DS;
        this.name = PD.getPeriphID();
        this.processor = (PIC32Processor) dataStore.getProcessor();
    }


    public void init() {
        initNMMR();
    }

    @Override
    public void update()
    {
        // The delay is zeroed on every update, busy or not, so any delay that Start set lasts only
        // until the next update.
        m_OperationDelay = 0;
        if (m_ComputationBusy)
        {
            if ( mduMode == MDU_MODE.MUL)
            {
                regHI.write(0);
                regLO.write(0);
                processor.writeCoreReg(m_DestRegIdx, m_mduResultLO);
            }
            else
            {
                regHI.write(m_mduResultHI);
                regLO.write(m_mduResultLO);
            }
            ComputeComplete();
        }
    }


    public long getHI() { return m_mduResultHI; }
    public long getLO() { return m_mduResultLO; }
    /**
     * The setters keep the cached field and the register equal; writing only one of them would let
     * update() or the getters disagree with the register.
     */
    public void setHI(long value) { m_mduResultHI = value; regHI.write(value); }
    public void setLO(long value) { m_mduResultLO = value; regLO.write(value); }

    
    public void ComputeComplete()
    {
        m_ComputationBusy = false;
    }

    /**
     * The shift is arithmetic, so a negative product sign-fills HI. For example, m_mdualu = -1
     * gives LO 0xffffffff and HI -1, not 0xffffffff.
     */
    public void LoadResultHiLo(){
        m_mduResultLO = m_mdualu & loWord_mask;
        m_mduResultHI = m_mdualu >> 32;
    }

    public void Clear()
    {
        m_Level = 0;
        m_ComputationBusy = false;
        m_mduop2       = 0;
        m_mdualu       = 0;
        // Clear leaves a delay of 1 rather than 0.
        m_OperationDelay = 1;
    }

    public void SetDestRegIdx(int idx)
    {
        m_preDestRegIdx = idx;
    }

    public boolean IsBusy()
    {
        return m_ComputationBusy;
    }

    /**
     * Each branch sets m_OperationDelay and fills the HI/LO fields. Nothing is written to the
     * registers here; that happens in the next update().
     */
    public void Start( MDU_MODE m )
    {
        mduMode = m;
        boolean mulREG = false;

        if (m == MDU_MODE.MULTS)
        {
            ComputeSignedMulDelay();
            MultiplySS();
            LoadResultHiLo();
        } 
        else if (m == MDU_MODE.MULTU)
        {
            ComputeUnSignedMulDelay();
            MultiplyUU();
            LoadResultHiLo();
        }
        else if (m == MDU_MODE.MULADDS)
        {
            ComputeSignedMulDelay();
            MultiplyAddSS();
        }
        else if (m == MDU_MODE.MULADDU)
        {
            ComputeUnSignedMulDelay();
            MultiplyAddUU();
        }
        else if (m == MDU_MODE.MULSUBS)
        {
            ComputeSignedMulDelay();
            MultiplySubSS();
        }
        else if (m == MDU_MODE.MULSUBU)
        {
            ComputeUnSignedMulDelay();
            MultiplySubUU();
        }
        else if (m == MDU_MODE.MUL)
        {
            mulREG = true;
            ComputeSignedMulDelay();
            m_OperationDelay += 1;
            MultiplyReg();
        }
        else if (m == MDU_MODE.DIVS)
        {
            // Counts the significant bytes of the dividend from the top, skipping bytes that are
            // all 0x00 or all 0xff. For 0x00001234: the bytes at shift 24 and 16 are zero and the
            // byte at shift 8 is 0x12, so numBytes is 2 and the delay is 2*8 + 3 = 19. The loop
            // leaves at shift 0 without testing the low byte, so numBytes is at least 1 and a zero
            // dividend costs 12.
            int numBytes = 4;
            int shift = 24;
            long size;
            size = (m_mdualu >> shift) & 0xff;
            while ((size == 0) || (size == 0xff))
            {
                numBytes--;
                shift -= 8;
                if (shift == 0)
                    break;
                size = (m_mdualu >> shift) & 0xff;
            }

            m_OperationDelay = numBytes * 8;
            m_OperationDelay += 5 - numBytes;

            Divide();
        }
        else if (m == MDU_MODE.DIVU)
        {
            int numBytes = 4;
            int shift = 24;
            long size;
            size = (m_mdualu >> shift) & 0xff;
            // The unsigned form skips only 0x00 bytes, so 0xffffffff counts as 4 bytes, for a
            // delay of 33.
            while (size == 0)
            {
                numBytes--;
                shift -= 8;
                if (shift == 0)
                    break;
                size = (m_mdualu >> shift) & 0xff;
            }

            m_OperationDelay = numBytes * 8;
            m_OperationDelay += 5 - numBytes;

            Divide();
        }
        m_Level++;
        m_ComputationBusy = true;
    }


    public long GetAlu(){ return m_mdualu; }
    public long GetOp2(){ return m_mduop2; }
    /**
     * If any bit from 31 up is set, bits 32-63 are filled with ones. For example, 0x80000000
     * becomes 0xffffffff80000000, which is -2147483648 as a long.
     */
    public void SetAluS( long alu )
    {

        {
        if ((alu & 0xffffffff80000000L) != 0)
            m_mdualu = alu | BIT32_63;
        else
            m_mdualu = alu;
        }

    }
    public void SetOp2S( long op2 )
    {

        {
        if ((op2 & 0xffffffff80000000L) != 0)
            m_mduop2 = op2 | BIT32_63;
        else
            m_mduop2 = op2;
        }

    }
    /**
     * The unsigned setters store the value as given, so the operand must already fit in 32 bits to
     * be treated as unsigned.
     */
    public void SetOp2U( long op2 ) { m_mduop2 = op2; }
    public void SetAluU( long alu ) { m_mdualu = alu; }

    /**
     * Takes 1 cycle when bits 16-31 of op2 are all zeros or all ones, and 2 otherwise. For
     * example, 0x00012345 has upper half 0x0001 and costs 2, while 0xffff8000 costs 1.
     */
    void ComputeSignedMulDelay()
    {
        long size;
 
        {
            size = (m_mduop2 >> 16) & 0xffff;
            if ((size != 0) && (size != 0xffff))
                m_OperationDelay = 2;
            else
                m_OperationDelay = 1;
        }

    }

    /**
     * Any bit of op2 above bit 15 makes the multiply take 2 cycles.
     */
    void ComputeUnSignedMulDelay()
    {
 
        {
            if ((m_mduop2 & 0xffffffffffff0000L) != 0) {
                m_OperationDelay = 2;
            }
            else
                m_OperationDelay = 1;
        }

    }

    /**
     * Rebuilds the 64-bit accumulator from the live registers, with HI in the upper word and LO in
     * the lower.
     */
    void LoadHiLo()
    {
        long lo = regLO.read();
        long hi = regHI.read();
        m_mdualu = lo | (hi << 32);
    }

    /**
     * MultiplySS and MultiplyUU do the same 64-bit multiply; signed or unsigned treatment comes
     * only from how the operands were set.
     */
    void MultiplySS()
    {
        m_mdualu *= m_mduop2;

    }

    void MultiplyUU()
    {
        m_mdualu *= m_mduop2;
    }

    /**
     * The product is kept in m_mduop2 because LoadHiLo overwrites m_mdualu with the current HI:LO
     * before the sum.
     */
    void MultiplyAddSS()
    {
        m_mduop2 = m_mdualu * m_mduop2;
        LoadHiLo();
        m_mdualu += m_mduop2;
        LoadResultHiLo();
    }

    /**
     * Adds word by word, carrying out of the low word. For example, LO 0xffffffff plus a product
     * low word of 1 gives a sum of 0x100000000, so HI gains 1 and LO becomes 0.
     */
    void MultiplyAddUU()
    {
        MultiplyUU();
        long lo = regLO.read();
        long hi = regHI.read();

        long lo2 = m_mdualu & loWord_mask;
        long hi2 = m_mdualu >> 32;

        m_mduResultLO = lo + lo2;

        m_mduResultHI = hi + hi2 + (m_mduResultLO >> 32); // add carry out of the low word
        m_mduResultLO = m_mduResultLO & loWord_mask; //mask out overflow
    }

    /**
     * Subtracts word by word with a borrow. For example, LO 0 minus a low word of 1 gives LO
     * 0xffffffff and HI = hi - 1 - hi2.
     */
    void MultiplySubSS()
    {
        MultiplyUU();
        long lo = regLO.read();
        long hi = regHI.read();

        long lo2 = m_mdualu & loWord_mask;
        long hi2 = m_mdualu >> 32;

        m_mduResultLO = (lo - lo2) & loWord_mask;
        if (lo >= lo2)
            m_mduResultHI = hi - hi2;
        else
            m_mduResultHI = hi - 1 - hi2;
    }

    /**
     * The product is parked in m_mduop2 so that HI:LO can be loaded into m_mdualu and the product
     * subtracted from it.
     */
    void MultiplySubUU()
    {
        MultiplyUU();
        m_mduop2 = m_mdualu;

        LoadHiLo();
        m_mdualu -= m_mduop2;

        LoadResultHiLo();
    }

    void MultiplyReg()
    {
        // Only the low 32 bits of the product are kept, for LO and the destination register.
        m_mduResultLO = (m_mdualu * m_mduop2) & loWord_mask;
        m_mdualu = m_mduResultLO;

        // The destination index is latched here, at Start time, so a later SetDestRegIdx does not
        // redirect a MUL that is still pending.
        m_DestRegIdx = m_preDestRegIdx;
    }

    /**
     * Java long division truncates toward zero, and the remainder takes the dividend's sign. For
     * example, -7 / 2 gives LO -3 and HI -1.
     */
    void Divide()
    {
        //*divide by zero is undefined
        if (m_mduop2 != 0)
        {
            m_mduResultLO = m_mdualu / m_mduop2;
            m_mduResultHI = m_mdualu % m_mduop2;
        }
        else
        {
            // A zero divisor throws no exception; both LO and HI get the same fixed constant
            // instead.
            final long deadbeaf = 4008636142L;
            m_mduResultLO = deadbeaf;
            m_mduResultHI = deadbeaf;

        }
    }

    void Align() {}


    void AlignReg() {}

    void Write(){}

    void WriteReg(){ }

    void ExecuteMDU(){}

    void NullOperation() {}
    

    /**
     * Runs only through init(), after init(DS, PD) has set the processor; until then regHI and
     * regLO are null.
     */
    void initNMMR()
    {
        NMMRSet nmmrSet = processor.getNMMRSet();
        regHI = nmmrSet.getNMMR("hi");
        regLO = nmmrSet.getNMMR("lo");
    }

    
    void Sleep() {}
    void Idle() {}

    void WakeUp() {}
    void CreateBindings() {}

   void DisableExtCtrl() {}
   void EnableExtCtrl() {}

    void Reset()
    {
        Clear();
    }

    void Disable() { }

    void SetInterrupt() {}
}
