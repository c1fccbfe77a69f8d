package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CAluStatus.STATUS;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits.ID_ACC;

public class CAluMAC {
    private static final int ACC_SIZE = 40;             // Accumumator Size
    
    private CAluMACStatus m_statusPtr;            // Pointer to CPU Status register bits
    private CInterrupt m_pInterrupt;            // Pointer to CPU Interrupt object

    private long m_macalu;                    // DSP op parameters in 64 bit registers
    private long m_macop2;

    private SFR m_pAccAL;                // Pointers to accomludator RAM
    private SFR m_pAccAH;
    private SFR m_pAccAU;
    private SFR m_pAccBL;
    private SFR m_pAccBH;
    private SFR m_pAccBU;
    private SFR m_pCORCON;
    private SFR m_pINTCON1;

        // Bit mask to test sign bit of accumulator
    public static final long ACC_SIGN = (1L << (ACC_SIZE - 1));

    
    public CAluMAC(SimulatorDataStore datastore) {
        Processor16Bits pr = (Processor16Bits)datastore.getProcessor();
        m_statusPtr = pr.GetMACStatusPtr();
        m_pInterrupt = pr.GetInterrupt();
        
        m_pAccAL = pr.getSFRSet().getSFR("ACCAL");
        m_pAccAH = pr.getSFRSet().getSFR("ACCAH");
        m_pAccAU = pr.getSFRSet().getSFR("ACCAU");
        
        m_pAccBL = pr.getSFRSet().getSFR("ACCBL");
        m_pAccBH = pr.getSFRSet().getSFR("ACCBH");
        m_pAccBU = pr.getSFRSet().getSFR("ACCBU");
        
        m_pCORCON = pr.getSFRSet().getSFR("CORCON");
        m_pINTCON1 = pr.getSFRSet().getSFR("INTCON1");

        m_macop2 = 0;
        m_macalu = 0;
    }
  
    private int SUBOV39 (int A39, int B39, int AccX39)
    {
      // Subtraction overflows into bit 39 when the operand signs differ and the result sign
      // differs from the minuend: positive minus negative giving negative, or negative minus
      // positive giving positive.
      return ((A39!=0 && B39== 0 && AccX39== 0) || 
	      (A39==0 && B39!= 0 && AccX39!= 0))?1:0;
    }

    private int ADDOV39 (int  A39, int B39, int AccX39)
    {
      // Addition overflows into bit 39 only when both operands share a sign and the result sign
      // differs from it.
      return ((A39!=0  &&  B39!=0 &&  AccX39==0) || 
	      (A39==0  &&  B39==0 &&  AccX39!=0))?1:0;
    }
    /**
     * Update the RAM for an DSP Accumulator
     * 
     * @param idAcc Which accumulator
     * @param acc Accumulator value to write
     */
    private void UpdateAccRam(Processor16Bits.ID_ACC idAcc, long acc) {
        // Only bits 0 to 39 are stored, as 16 + 16 + 8. Anything above bit 39 is dropped here,
        // which wraps 40-bit overflow.
        long accLSW = acc & 0xFFFF;
        long accMSW = (acc >> 16) & 0xFFFF;
        long accGuard = (acc >> 32) & 0xFF;
        if (idAcc == Processor16Bits.ID_ACC.ID_ACCA) {
            m_pAccAL.write(accLSW);
            m_pAccAH.write(accMSW);
            m_pAccAU.write(accGuard);
        } else if (idAcc == Processor16Bits.ID_ACC.ID_ACCB) {
            m_pAccBL.write(accLSW);
            m_pAccBH.write(accMSW);
            m_pAccBU.write(accGuard);
        }
    }
    
    /*********************************************************************
     * Function:        void ClearAccum(ID_ACC accum)
     * Input:		accum		Accumlator to clear
     * Output:		None
     * Side Effects:	None
     * Overview:	Clear a given Dsp accumulator									*
    **********************************************************************/
    public void ClearAccum(Processor16Bits.ID_ACC accum) {
        long acc = 0;
        UpdateAccRam(accum, acc);
        m_statusPtr.ClearAccXOverFlow(accum);
    }
    /*********************************************************************
     * Function:        void ClearAccumUpdate(ID_ACC accum)
     * Input:		 accum	Which Accumulator to clear
     * Output:		None
     * Side Effects:	None
     * Overview:	Clear a given Dsp accumulator and update saturate bits
     **********************************************************************/
     
    public void ClearAccumUpdate(Processor16Bits.ID_ACC accum) {
        long acc = 0;
        UpdateAccRam(accum, acc);
        m_statusPtr.ClearAccXOverFlow(accum);
        m_statusPtr.ClearAccXSaturate(accum);
    }
    /*********************************************************************
     * Function:        void LoadAccum(ID_ACC idAcc)
     * Input:		idAcc	Which Accumulator to load
     * Output:		None
     * Side Effects:	None
     * Overview:	Set the Dsp accumulator to the ALU value				
     **********************************************************************/
    public void LoadAccum(ID_ACC idAcc) {
        // The accumulator is cleared before the ALU value is written. An ID other than A or B
        // writes nothing.
        long acc = 0;
        if (idAcc == ID_ACC.ID_ACCA) {
            UpdateAccRam(idAcc, acc);           // Clear acculumator of junk
            acc = m_macalu;
        } else if (idAcc == ID_ACC.ID_ACCB) {
            UpdateAccRam(idAcc, acc);
            acc = m_macalu;
        }
        UpdateAccRam(idAcc, acc);
    }
    
    /*********************************************************************
     * Function:        void BShiftRightA()
     * Input:		Wb	Shift right by Wb. If >= 16 result is filled with sign bit
     *					Wns	Value to be shifted
     *					Wnd Value shifted
     * Output:		None
     * Side Effects:	None
     * Overview:	Shift a given value by a given number of bits place into Wnd. Set status
     **********************************************************************/
    public void BShiftRightA() {
        // Only the low 16 bits of each operand count. A shift of 16 or more gives all sign bits,
        // and a negative count takes its low five bits.
        short Wb = (short) (m_macop2);
        short Wns = (short) (m_macalu);
        short Wnd;
        if (Wb >= 16) {
            Wnd = (short) (Wns < 0 ? -1 : 0);
        } else {
            // Wb is below 16 here, so the mask leaves positive counts unchanged.
            Wnd = (short) (Wns >> (Wb & 0x1f));
        }
        m_macalu = Wnd;
        long status = m_statusPtr.GetSTATUS();
        // Only SZ and N change; every other STATUS bit is kept as read.
        if (Wnd == 0) {
            status |= STATUS.SZ.mask();
            status &= ~STATUS.N.mask();
        } else {
            status &= ~STATUS.SZ.mask();
            if (Wnd < 0) {
                status |= STATUS.N.mask();
            } else {
                status &= ~STATUS.N.mask();
            }

        }
        m_statusPtr.SetSTATUS(status);
    }
    
    /**
     * A plain 64-bit multiply is used; signedness comes from how SetAluS/SetAluU and SetSecOperand
     * loaded the operands.
     */
    public void MultiplyIntSS() {
        m_macalu *= m_macop2;
    }
    /*********************************************************************
     * Function:        void MultiplyIntSU()
     * Input:		m_macalu	Loaded with Register Operand
     *				m_macop2	Loaded with File register operand
     * Output:		m_macalu	Multiply product
     * Side Effects:	None
     * Overview:	Perform integer operation signed and unsigned											
     **********************************************************************/
    public void MultiplyIntSU() {
        m_macalu *= m_macop2;
    }
    
    public void MultiplyIntUS() {
        m_macalu *= m_macop2;
    }
    /*********************************************************************
     * Function:        void MultiplyIntUU()
     * Input:		m_macalu	Loaded with Register Operand
     *						m_macop2	Loaded with File register operand
     * Output:		m_macalu	Multiply product
     * Side Effects:	None
     * Overview:	Perform integer operation unsigned and unsigned		
     **********************************************************************/
    public void MultiplyIntUU() {
        m_macalu *= m_macop2;
    }
    /*********************************************************************
     * Function:        void UnloadAluAcc(ID_ACC accum)
     * Input:		Accumulator to save value
     *					m_macalu	ALU value
     * Output:		NONE
     *
     * Side Effects:	None
     * Overview:	Save m_macalu to the appropriate accum RAM										
     **********************************************************************/
    void UnloadAluAcc(ID_ACC idAcc) {
        UpdateAccRam(idAcc, GetALU());
    }
    /*********************************************************************
     * Function:        void MultiplyFix()
     * Input:		None
     * Output:		m_macalu	Multiply product
     * Side Effects:	None
     * Overview:	16*16 Multiply into the ALU, shifted left and sign extended from bit 32 in fractional mode
     **********************************************************************/
    public void MultiplyFix() {

        long alu = m_macalu;
        alu *= m_macop2;

        // In fractional mode the 1.15 by 1.15 product has two sign bits, and the left shift drops
        // one. Bit 32 is then taken as the sign and copied into the upper word. Example: 0x4000 *
        // 0x4000 = 0x10000000, which shifts to 0x20000000 (0.25).
        if (RR_SFR.FRACTIONAL(GetCORCON())) {
            alu <<= 1;
            if ((alu & 0x100000000L) != 0) {
                alu |= 0xffffffff00000000L;
            } else {
                alu &= 0x00000000ffffffffL;
            }
        }
        m_macalu = alu;
    }
    /*********************************************************************
     * Function:        void  MultiplyFixUpdate(ID_ACC accum)
     * Input:		accum	Update accumulator with the result of 16*16 Multiply
     * Output:		None
     * Side Effects:	Overwrites the ALU value with the product
     * Overview:	Loads RAM with 16*16 Multiply					
     **********************************************************************/
    public void MultiplyFixUpdate(ID_ACC accum) {

        long alu = m_macalu;
        long op = m_macop2;
        alu *= op;
        // Unlike MultiplyFix, the shifted product is not sign-folded at bit 32. The high bits are
        // cut only when UpdateAccRam masks to 40 bits.
        if (RR_SFR.FRACTIONAL(GetCORCON())) {
            alu <<= 1;
        }
        m_macalu = alu;
        UpdateAccRam(accum, alu);
        m_statusPtr.ClearAccXOverFlow(accum);
    }
    /*********************************************************************
     * Function:        void Negate()
     * Input:		None
     * Output:		m_macalu	-m_macalu
     * Side Effects:	None
     * Overview:	Negate ALU value				
     **********************************************************************/
    public void Negate() {
        // This is a 64-bit negation with no width limit and no status update.
        m_macalu = -m_macalu;
    }
    /*********************************************************************
     * Function:        void Negate(ID_ACC accum)
     * Input:		accum	Accum to input for negation
     * Output:		None
     * Side Effects:	None
     * Overview:	Negate accum and update, set overflow and saturation			
     **********************************************************************/
    public void Negate(ID_ACC idAccum) {
        boolean Super, Sat;

        Super = RR_SFR.SUPER_SATURATION(GetCORCON());
        long acc = 0;
        m_macalu = GetAccum(idAccum);

        if (idAccum == ID_ACC.ID_ACCA) {
            Sat = RR_SFR.SATURATEA(GetCORCON());
        } else if (idAccum == ID_ACC.ID_ACCB) {
            Sat = RR_SFR.SATURATEB(GetCORCON());
        } else {
            Sat = false;
        }
        // Negation is computed as 0 minus the accumulator, so the minuend sign is always 0 for the
        // overflow test.
        int A39 = 0;                // ACC is zero

        acc -= m_macalu;
        if (Sat) {
            // Accumulate into ACC, save any overflow into OV  
            int B39 = (int) ((m_macalu >> 39) & 0x1L);
            int AccX39 = (int) ((acc >> 39) & 0x1L);
            int OV39 = SUBOV39(A39, B39, AccX39);

            if (Super) {
                if (OV39 != 0) {
                    // AccX39 equal to OV39 means the wrapped result reads negative, so the true
                    // result was positive and saturates to the positive limit.
                    acc = SetSaturate40(acc, AccX39 == OV39, idAccum);
                }

                // Overflow is judged on bits 31..39 after saturation; all zero or all one means
                // the value fits in 32 bits.
                CheckOverFlow((int) ((acc >> 31) & 0x1FF), idAccum);
            } else {
                // Nine bits from 31 to 39 must all equal the sign for the value to fit in 32 bits;
                // 0x000 and 0x1FF are the only values that fit.
                int nSignBits = (int) ((acc >> 31) & 0x1FF);
                if (nSignBits != 0 && nSignBits != 0x1ff) {
                    // The same sign test picks the direction of 32-bit saturation as it does for
                    // 40-bit saturation above.
                    acc = SetSaturate32(acc, AccX39 == OV39, idAccum);
                }
                CheckOverFlow((int) ((acc >> 31) & 0x1FF), idAccum);
            }
        } else {
            int B39 = (int) ((m_macalu >> 39) & 0x1L);
            int AccX39 = (int) ((acc >> 39) & 0x1L);
            if (SUBOV39(A39, B39, AccX39) != 0) {
                SetCatastrophicOverFlow(idAccum);
            } else {
                CheckOverFlow((int) ((acc >> 31) & 0x1FF), idAccum);
            }
        }
        UpdateAccRam(idAccum, acc);
    }
    /*********************************************************************
     * Function:        void AddAccum(ID_ACC accum)
     * Input:		accum	Accum to add
     * Output:		None
     * Side Effects:	None
     * Overview:	Add accumutor + m_macalu into accum and update RAM and set overflow and saturation bits
     **********************************************************************/
    public void AddAccum(ID_ACC idAccum) {
        boolean Super, Sat;

        Super = RR_SFR.SUPER_SATURATION(GetCORCON());
        long acc = GetAccum(idAccum);
        if (idAccum == ID_ACC.ID_ACCA) {
            Sat = RR_SFR.SATURATEA(GetCORCON());
        } else if (idAccum == ID_ACC.ID_ACCB) {
            Sat = RR_SFR.SATURATEB(GetCORCON());
        } else {
            Sat = false;
        }
        int A39 = ((acc & ACC_SIGN) != 0) ? 1 : 0;

        acc += m_macalu;
        if (Sat) {
            // Accumulate into ACC, save any overflow into OV  
            int B39 = (int) ((m_macalu >> 39) & 0x1L);
            int AccX39 = (int) ((acc >> 39) & 0x1L);
            int OV39 = ADDOV39(A39, B39, AccX39);
            if (Super) {
                if (OV39 != 0) {
                    acc = SetSaturate40(acc, AccX39 == OV39, idAccum);
                }

                CheckOverFlow((int) ((acc >> 31) & 0x1FF), idAccum);
            } else {
                int nSignBits = (int) ((acc >> 31) & 0x1FF);
                if (nSignBits != 0 && nSignBits != 0x1ff) {
                    acc = SetSaturate32(acc, AccX39 == OV39, idAccum);
                }
                CheckOverFlow((int) ((acc >> 31) & 0x1FF), idAccum);
            }
        } else {
            int B39 = (int) ((m_macalu >> 39) & 0x1L);
            int AccX39 = (int) ((acc >> 39) & 0x1L);
            if (ADDOV39(A39, B39, AccX39) != 0) {
                SetCatastrophicOverFlow(idAccum);
            } else {
                CheckOverFlow((int) ((acc >> 31) & 0x1FF), idAccum);
            }
        }
        UpdateAccRam(idAccum, acc);
    }
     /*********************************************************************
     * Function:        void SubAccum(ID_ACC accum)
     * Input:		accum	Accum to subtract
     * Output:		None
     * Side Effects:	None
     * Overview:	Subtract accumutor[accum] - m_macalu into accum and update RAM and set overflow and saturation bits
     **********************************************************************/
    public void SubAccum(ID_ACC idAccum) {
        boolean Super, Sat;

        Super = RR_SFR.SUPER_SATURATION(GetCORCON());
        long acc = GetAccum(idAccum);

        if (idAccum == ID_ACC.ID_ACCA) {
            Sat = RR_SFR.SATURATEA(GetCORCON());
        } else if (idAccum == ID_ACC.ID_ACCB) {
            Sat = RR_SFR.SATURATEB(GetCORCON());
        } else {
            Sat = false;
        }
        int A39 = ((acc & ACC_SIGN) != 0) ? 1 : 0;

        acc -= m_macalu;
        if (Sat) {
            // Accumulate into ACC, save any overflow into OV  
            int B39 = (int) ((m_macalu >> 39) & 0x1L);
            int AccX39 = (int) ((acc >> 39) & 0x1L);
            int OV39 = SUBOV39(A39, B39, AccX39);

            if (Super) {
                if (OV39 != 0) {
                    acc = SetSaturate40(acc, AccX39 == OV39, idAccum);
                }

                CheckOverFlow((int) ((acc >> 31) & 0x1FF), idAccum);
            } else {
                int nSignBits = (int) ((acc >> 31) & 0x1FF);
                if (nSignBits != 0 && nSignBits != 0x1ff) {
                    acc = SetSaturate32(acc, AccX39 == OV39, idAccum);
                }
                CheckOverFlow((int) ((acc >> 31) & 0x1FF), idAccum);
            }
        } else {
            int B39 = (int) ((m_macalu >> 39) & 0x1L);
            int AccX39 = (int) ((acc >> 39) & 0x1L);
            if (SUBOV39(A39, B39, AccX39) != 0) {
                SetCatastrophicOverFlow(idAccum);
            } else {
                CheckOverFlow((int) ((acc >> 31) & 0x1FF), idAccum);
            }
        }
        UpdateAccRam(idAccum, acc);
    }
     /*****************************************************************
     * Function:        void ShiftAccum(ID_ACC accum, int nShift)
     * Input:		accum	Accum to shift
     *				nShift <0:Shift left, >0: Shift right, 0: don't shift
     * Output:		None
     * Side Effects:	None   
     * Overview:	Shift accum value with the requested shift, fill with sign bit for right shifts															
     **********************************************************************/
    public void ShiftAccum(ID_ACC idAccum, int nShift) {
        boolean Super, Sat;
        int AccXOV39;

        // A positive leftShift marks a left shift and is used below to build the expected sign
        // pattern; for right shifts it is zero or negative and the loops do not run.
        int leftShift = -nShift;
        boolean bUpdate = true;

        Super = RR_SFR.SUPER_SATURATION(GetCORCON());
        long acc = GetAccum(idAccum);

        if (idAccum == ID_ACC.ID_ACCA) {
            Sat = RR_SFR.SATURATEA(GetCORCON());
        } else if (idAccum == ID_ACC.ID_ACCB) {
            Sat = RR_SFR.SATURATEB(GetCORCON());
        } else {
            Sat = false;
        }
        int A39 = (int) ((acc >> 39) & 0x1L);
        int A31 = (int) ((acc >> 31) & 0x1L);

        if (nShift < 0) {
            nShift = -nShift;
            // Shifts beyond 16 bits raise a math error and leave the accumulator RAM unchanged.
            // The count is capped at 40 so the shift still yields status bits.
            if (nShift > 16) {
                bUpdate = false;
                m_pInterrupt.SetMathError(128L);
                if (nShift > ACC_SIZE) {
                    nShift = ACC_SIZE;
                }
            }
            acc <<= nShift;
        } else {
            // Right shifts OR the original bit 39 back in on each step so the 40-bit sign is
            // spread downward. Bits above 39 are dropped later by UpdateAccRam.
            long sign = (acc & ACC_SIGN);
            if (nShift > 16) {
                bUpdate = false;
                m_pInterrupt.SetMathError(128L);
                if (nShift > ACC_SIZE) {
                    nShift = ACC_SIZE;
                }
            }
            while (nShift-- > 0) {
                acc >>= 1;
                acc |= sign;
            }
        }
        // These hold every bit above 39 (or 31) after the shift. For a left shift that does not
        // overflow they must equal the original sign repeated once per shifted position.
        AccXOV39 = (int) (acc >> 39);
        int AccXOV31 = (int) (acc >> 31);

        int ExtendedA39Sign = A39;
        int ExtendedA31Sign = A31;

        int i = 0;
        // This builds the expected run of sign bits: for A39=1 and a 3-bit left shift,
        // ExtendedA39Sign becomes 0b1111.
        while (i++ < leftShift) {
            ExtendedA39Sign <<= 1;
            ExtendedA39Sign |= A39;
            ExtendedA31Sign <<= 1;
            ExtendedA31Sign |= A31;
        }
        i = 0;
        // Eight more sign bits cover bits 32 to 39, which lie above bit 31 but inside the 40-bit
        // register.
        while (i++ < 8) {
            ExtendedA31Sign <<= 1;
            ExtendedA31Sign |= A31;
        }
        if (Sat) {
            if (Super) {
                if ((leftShift > 0) &&
                        ((A39 != 0 && AccXOV39 != ExtendedA39Sign) ||
                        (A39 == 0 && AccXOV39 != 0))) {
                    // The saturation direction follows the original sign: a positive accumulator
                    // saturates high and a negative one saturates low.
                    acc = SetSaturate40(acc, (A39 == 0), idAccum);
                }
                CheckOverFlow((int) ((acc >> 31) & 0x1FF), idAccum);
            } else {
                if ((leftShift > 0) &&
                        ((A31 != 0 && AccXOV31 != ExtendedA31Sign) ||
                        (A31 == 0 && AccXOV31 != 0))) {
                    acc = SetSaturate32(acc, (A39 == 0), idAccum);
                }
                CheckOverFlow((int) ((acc >> 31) & 0x1FF), idAccum);
            }
        } else {
            // Without saturation, leaving 32 bits signals overflow. A left shift that changes the
            // 40-bit sign also raises a catastrophic overflow and sets the saturate bit; the value
            // still wraps.
            int nSignBits = (int) ((acc >> 31) & 0x1FF);
            if (nSignBits != 0 && nSignBits != 0x1ff) {
                SetOverFlow(idAccum);
            } else {
                m_statusPtr.ClearAccXOverFlow(idAccum);
            }
            if ((leftShift > 0) &&
                    ((A39 != 0 && AccXOV39 != ExtendedA39Sign) ||
                    (A39 == 0 && AccXOV39 != 0))) {
                SetCatastrophicOverFlow(idAccum);
            }
        }
        if (bUpdate) {
            UpdateAccRam(idAccum, acc);
        }
    }
    /*****************************************************************
     * Function:        boolean Shift(ID_ACC accum,int nShift, boolean bRound)
     * Input:		ID_ACC is which Accum to operate
     *					nShift shift < 0 means left shift, otherwise right shift
     *					bRound	round the accumulator
     *					
     * Output:		boolean true if rounding left the most significant 9 bits not all sign extensions
     * Side Effects:	None
     * Overview:	Shift an ACCUM by arg nShift SHiftLeft if -ve and Shift Right if 0 or +ve									
     **********************************************************************/
    public boolean Shift(ID_ACC accum, int nShift, boolean bRound) {
        boolean bOverflow = false;

        long acc = GetAccum(accum);

        long sign = (acc & ACC_SIGN);
        if (nShift < 0) {
            nShift = -nShift;
            // Counts are masked to five bits, so shifts of 32 or more wrap instead of being
            // clamped as ShiftAccum clamps them.
            nShift &= 0x1F;
            acc <<= nShift;
        } else {
            nShift &= 0x1F;
            while (nShift-- > 0) {
                acc >>= 1;
                acc |= sign;
            }
        }

        // The accumulator is written before rounding because Round reads its operand back from
        // RAM.
        UpdateAccRam(accum, acc);

        if (bRound) {
            bOverflow = Round(accum, false);
        }
        return bOverflow;
    }
    /*********************************************************************
     * Function:        boolean Round(ID_ACC accum, boolean bSetStatus)
     * Input:		accum		Accum to round		
     *				bSetStatus	update the overflow status
     * Output:		status register updated if requested, true on overflow
     * Side Effects:	None
     * Overview:	Round accumulator to produce 16 bit result in high word					
     **********************************************************************/
    boolean Round(ID_ACC accum, boolean bSetStatus) {
        long acc = GetAccum(accum);
        // Convergent mode sends an exact half (low word 0x8000) toward an even high word. Bit 16
        // is added so an odd high word rounds up: 0x18000 becomes 0x20000, and 0x28000 becomes
        // 0x20000.
        if (RR_SFR.CONVERGENT(GetCORCON()) && ((acc & 0xFFFFL) == 0x8000L)) {
            acc += acc & 0x10000;
            acc &= ~0xffffL;
        } else {
            // Conventional rounding adds one to the high word when bit 15 is set. Below half, the
            // low word is kept rather than cleared.
            if ((acc & 0x8000L) != 0) {
                acc += 0x10000;
                acc &= ~0xffffL;
            }
        }// for convergent rounding

        boolean bOverflow = false;
        int nSignBits = (int) ((acc >> 31) & 0x1FF);
        if (nSignBits != 0 && nSignBits != 0x1ff) {
            bOverflow = true;
        }
        if (bSetStatus) {
            CheckOverFlow(nSignBits, accum);
        }

        // Overflow is judged on the rounded value but never saturates; the rounded value is always
        // written.
        UpdateAccRam(accum, acc);

        return bOverflow;
    }
    /*********************************************************************
     * Function:        void SetAluS(long alu)
     * Input:		
     *			alu		Value of field to load
     * Output:		None
     * Side Effects:	None
     * Overview:	Set Motorolla ALU field.Set as a signed 16 bit		
     **********************************************************************/
    public void SetAluS(long alu) {
        if ((alu & 0x8000L) != 0) {
            // The value is sign-extended from bit 15 to the full 64 bits so later 64-bit
            // arithmetic sees the 16-bit signed value.
            m_macalu = alu | 0xffffffffffff0000L;
        } else {
            m_macalu = alu & 0x000000000000ffffL;
        }
    }
    /*********************************************************************
     * Function:        void SetAluU(long alu)
     * Input:		
     *			alu		Value of field to load
     * Output:		None
     * Side Effects:	None
     * Overview:	Set Motorolla ALU field.Set as an unsigned 32bit			
     **********************************************************************/
    public void SetAluU(long alu) {
        m_macalu =  alu;
    }
   /*********************************************************************
     * Function:        void ShiftAlu(int shift)
     * Input:		
     *			shift	Negative shifts left, otherwise shifts right
     * Output:		None
     * Side Effects:	None
     * Overview:	Shift Motorolla ALU field.             
     **********************************************************************/
    public void ShiftAlu (int shift){
        if (shift < 0) {                // Negative = left shift
            m_macalu <<= -shift;
        } else {
            // Java's >> is arithmetic, so a signed ALU value keeps its sign.
            m_macalu >>= shift;         // Signed field so sign extend
        }
    }
    /*********************************************************************
      * Function:        void SetSecOperand(long sec, boolean bIsSigned)
      * Input:		
      *			sec		Value of field to load
     *         bIsSigned = true if signed
      * Output:		None
      * Side Effects:	None
      * Overview:	Set Motorolla ALU field.             
      **********************************************************************/
    public void SetSecOperand(long sec ,boolean bIsSigned){
        // Unsigned operands, and signed ones with bit 15 clear, are cut to 16 bits. Example:
        // 0x8001 signed becomes -32767, and unsigned it stays 32769.
        if (bIsSigned && (sec & 0x8000L) != 0) {
            m_macop2 = sec | 0xffffffffffff0000L;
        } else {
            m_macop2 = sec & 0x000000000000ffffL;
        }  
    }
    /*********************************************************************
     * Function:        void SetOp2U(long op2)
     * Input:		
     *			op2		Value of field to load
     * Output:		None
     * Side Effects:	None
     * Overview:	Set Motorolla ALU field.Set as an unsigned 32bit			
     **********************************************************************/
    void SetOp2U(long op2) {
        m_macop2 = op2;
    }
    /*********************************************************************
     * Function:        long GetAccum(ID_ACC accum)
     * Input:		accum	Accum to retrive data from
     * Output:		None
     * Side Effects:	None
     * Overview:	Extract ACCUM by and return it as a long														
     **********************************************************************/
    public long GetAccum(ID_ACC accum){
        long accLSW;
        long accMSW;
        long accGuard;
        if ( accum == ID_ACC.ID_ACCA ){
            // Reads are masked to the register widths so stray upper bits cannot reach the packed
            // value. The result is 40 bits, zero-extended: bit 39 is not copied into bits 40 to
            // 63.
            accLSW = m_pAccAL.read()&0xffff;
            accMSW = m_pAccAH.read() & 0xffff;
            accGuard = m_pAccAU.read()&0xff;
        }else if (  accum == ID_ACC.ID_ACCB ){
            accLSW = m_pAccBL.read()&0xffff;
            accMSW = m_pAccBH.read()&0xffff;
            accGuard = m_pAccBU.read()&0xff;
        }else{
            accLSW = accMSW = accGuard = 0;
        }
        long acc = accGuard;
        acc <<= 16;
        acc |= accMSW;
        acc <<= 16;
        acc |= accLSW;

        return acc;
    }
     /*********************************************************************
     *	long GetALU();				Return value in the ALU			
     * Input:		None		
     * Output:		ALU value as a long
     * Side Effects:	None
     * Overview:	Return the ALU value						
     **********************************************************************/
    public long GetALU() {
        return m_macalu;
    }
    /*********************************************************************
     * Function:        long GetSecOperand()
     * Input:		
     * Output:		Integer value of FR
     * Side Effects:	None
     * Overview:	Return value in the second operand as a long			
     **********************************************************************/
    public long GetSecOperand() {
        return m_macop2;
    }
     /*********************************************************************
     * Function:        CORCON
     * Input:		None		
     * Output:		CORCON  Unsigned 16 bit
     * Side Effects:	None
     * Overview:	Return the value in Core Control Register	
     **********************************************************************/
    long GetCORCON() {
        return m_pCORCON.read();
    }

    long GetINTCON1() {
        return m_pINTCON1.read();
    }
     /*********************************************************************
     * Function:        long SetSaturate40(long acc, boolean SatPos,Processor16Bits.ID_ACC idAccum)
     * Input:		acc	40 bit Accumulator
     *			SatPos	: True positive saturation needed.False negative saturation
     * 
     * Output:		Saturated value
     * Side Effects:	
     *					Saturation bit of the accumulator is set
     * 
     * Overview:	Saturate a 40 bit accumulator to 40 bits									
     **********************************************************************/
    long SetSaturate40(long acc, boolean SatPos, ID_ACC idAccum) {
        if (SatPos) {
            // 0x7FFF...FFFF shifted right by 24 gives 0x7F_FFFF_FFFF, the largest positive 40-bit
            // value.
            acc = 0x7fffffffffffffffL;
            acc >>= 0x18;
        } else {
            // 1 << 39 is 0x80_0000_0000, the most negative 40-bit value once masked to 40 bits.
            acc = 0x0000000000000001L;
            acc <<= 39;
        }
        m_statusPtr.SetAccXSaturate(idAccum);
        return acc;
    }
    /*********************************************************************
     * Function:        long SetSaturate32(long acc, boolean SatPos,Processor16Bits.ID_ACC idAccum)
     * Input:		acc	40 bit Accumulator
     *				SatPos	: True positive saturation needed.False negative saturation
     * 
     * Output:		Saturated value
     * Side Effects:	
     *					Saturation bit of the accumulator is set
     * 
     * Overview:	 Saturate Accumulator to a 32 bit value
     **********************************************************************/
    long SetSaturate32(long acc, boolean SatPos, ID_ACC idAccum) {
        if (SatPos) {
            // 0x7FFF...FFFF shifted right by 32 gives 0x7FFFFFFF. The negative value -1 << 31
            // becomes 0xFF_8000_0000 after the 40-bit mask.
            acc = 0x7fffffffffffffffL;
            acc >>= 32;
        } else {
            acc = 0xffffffffffffffffL;
            acc <<= 31;
        }
        m_statusPtr.SetAccXSaturate(idAccum);
        return acc;
    }
     /*********************************************************************
     * Function:        void SetOverFlow(ID_ACC idAccum)
     * Input:		idAccum	:	Set the overflow bits for this accumm
     * 
     * Output:		
     * Side Effects:	
     * 
     * Overview:	Set the overflow status bits and interrupt flags for an accumulator
     **********************************************************************/
    void SetOverFlow(ID_ACC idAccum) {
        // Any ID other than ACCA is treated as ACCB here.
        if (idAccum == ID_ACC.ID_ACCA) {
            m_statusPtr.SetAccAOverFlow();
            m_statusPtr.SetAccABOverFlow();
            m_pInterrupt.SetAccAOverflow();
        } else {
            m_statusPtr.SetAccBOverFlow();
            m_statusPtr.SetAccABOverFlow();
            m_pInterrupt.SetAccBOverflow();
        }
    }
    /*********************************************************************
     * Function:        void SetCatastrophicOverFlow(ID_ACC idAccum)
     * Input:		idAccum	:	Set the overflow bits for this accumm
     * 
     * Output:		
     * Side Effects:	
     * 
     * Overview:	Set overflow, catastrophic overflow and saturation bits
     **********************************************************************/
    void SetCatastrophicOverFlow(ID_ACC idAccum) {
        SetOverFlow(idAccum);
        m_pInterrupt.SetCatastrophicOverflow(idAccum);
        // Catastrophic overflow also marks saturation, though the wrapped value is still stored.
        m_statusPtr.SetAccXSaturate(idAccum);
    }
    /*********************************************************************
     * Function:        void CheckOverFlow(int nSignBits, ID_ACC idAccum)
     * Input:		
     *				nSignBit	The most significant 9 bits of the accumulator
     *				idAccum		Which accumulator
     * 
     * Output:		
     *				AccOverFlow	Updated
     * Side Effects:	
     *						None
     * Overview:	Set status bits on the basis of the first 9 bits of the 40 bit accumulator.				
     **********************************************************************/
    void CheckOverFlow(int nSignBits, ID_ACC idAccum) {
        // Bits 31..39 must all match the sign for no overflow, so only 0x000 and 0x1FF clear the
        // flag.
        if (nSignBits != 0 && nSignBits != 0x1ff) {
            SetOverFlow(idAccum);
        } else {
            m_statusPtr.ClearAccXOverFlow(idAccum);
        }
    }

}
