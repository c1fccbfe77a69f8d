package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.breakpoint.BreakpointController;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx.AMODE;

/**
 * 16 bits-specific implementation of simulated
 * processor.
 *
 */
public class Processor16Bits extends ProcessorDefault {
    /**
     * General ALU that all the non-MAC Load methods fill; its size masks are set to 0xFF or 0xFFFF
     * to match the byte flag.
     */
    public CAlu m_pAlu;
    private CAluMAC m_dscAluPtr;
    private XAGU m_pXAGU;
    private YAGU m_pYAGU;

    /**
     * Reused trace record; each load or write-back overwrites the address and data fields it
     * touches, and other fields keep earlier values.
     */
    TRACE_BODY_ENTRY m_pTraceEntry = new TRACE_BODY_ENTRY();

    /**
     * Enumeration of accumulators used in MAC/DSC
     */
    public enum ID_ACC {
        ID_ACCA, ID_ACCB
    }

    /**
     * Write back DSP accumulator
     * @param opcodePtr
     * @param idAcc
     * @param awb
     */
    public void WriteBackDscAcc(
        Instruction30xxxx opcodePtr,
        ID_ACC idAcc,
        byte awb) {
        // An awb of zero means no write-back; the method then leaves the trace entry and both
        // accumulators unchanged.
        if (awb != 0) {
            // Write-back always uses the accumulator that is not the instruction's target, so
            // idAcc only selects which one is skipped.
            ID_ACC notAcc;
            if (idAcc == ID_ACC.ID_ACCA) {
                notAcc = ID_ACC.ID_ACCB;
            } else {
                notAcc = ID_ACC.ID_ACCA;
            }

            long corcon = GetCORCON();

            // value from accumulator 72 bit (PSV disabled)
            long accumulator = GetDscAluPtr().GetAccum(notAcc);

            // load saturator for finding if original value fits in 32 bits
            GetDscAluPtr().SetAluU(accumulator);

            // should round this accumulator
            boolean bOverflow = GetDscAluPtr().Round(notAcc, false);

            long data;

            // check saturation logic: saturate only if write back saturation is enabled and rounding overflowed
            if (RR_SFR.SATURATEDW(corcon) && bOverflow) {
                // Saturated result is chosen from the sign of the unrounded 40-bit value: bit 39
                // set gives the most negative word 0x8000, clear gives the most positive word
                // 0x7FFF.
                data = ((accumulator & 0x8000000000L) != 0 ? 0x8000L : 0x7FFFL);
            } else {
                // value from accumulator 72 bit (PSV disabled)
                accumulator = GetDscAluPtr().GetAccum(notAcc);
                data = (accumulator >> 16);
            }

            // Reloads the other accumulator into the MAC ALU after rounding; it runs before the
            // address is formed so the ALU state is restored even when awb selects no write-back.
            GetDscAluPtr().LoadAccum(notAcc);
            // correct wreg after stuffing
            if (awb == 13) // W13
            {
                opcodePtr.SetWRegLoc(m_pXAGU.GetWLoc(awb));
            } else {
                // awb 29 is 13 with bit 4 set: the low nibble still names W13, and the extra bit
                // selects the post-increment form.
                if (awb == 29) // [W13]+=2
                {
                    opcodePtr.SetWRegLoc(m_pXAGU.GetWLoc(awb & 0xF));
                    // Effective address is computed from W13's contents; the increment of W13 by 2
                    // is applied later through ProcessPostDecInc, after the store.
                    opcodePtr.SetWRegLoc(m_pXAGU.LoadDstEAX(opcodePtr.GetWRegLoc(), AMODE.AM_POSTINC, 2));
                }
            }

            m_pTraceEntry.dmDstAddr = opcodePtr.GetWRegLoc();
            m_pTraceEntry.dmDstData = data;

            // do write back only for W13
            if ((awb & 0xF) == 0xD) {
                doSetRamWord(opcodePtr.GetPCLoc(), opcodePtr.GetWRegLoc(), data);
                // update the state machine
                if (awb == 29) // [W13]+=2
                {
                    // only 1 post-inc instruction to process
                    m_pXAGU.ProcessPostDecInc(m_pXAGU.GetWLoc(awb & 0xF), AMODE.AM_POSTINC, 2);
                }
            } else {
                m_pTraceEntry.dmDstAddr = 0;
                m_pTraceEntry.dmDstData = 0;
            }
        }
    }

    /**
     * Prefetch values for the MAC/DSC ALU
     * @param opcodePtr
     * @param pFetch
     * @param sFetch
     * @param SquareOrED
     */
    public void PreFetchDscALU(
        Instruction30xxxx opcodePtr,
        byte pFetch,
        byte sFetch,
        char SquareOrED) {
        AMODE mode;

        int priW = 0;
        int secW = 0;

        // The upper nibble of each fetch byte selects the pointer register; the lower nibble
        // selects the W register that receives the fetched operand.
        priW = ((pFetch >> 4) & 0xF);
        secW = ((sFetch >> 4) & 0xF);

        // process primary mode
        mode = opcodePtr.GetSrcMode();

        // first operand
        if (mode == AMODE.AM_BASEDISP && priW == 8) {
            // invalid operand
            m_pTraceEntry.dmSrcAddr = 0;
            m_pTraceEntry.dmSrcData = 0;
        } else {
            // With W9 as base, the displacement comes from the contents of W12.
            if (mode == AMODE.AM_BASEDISP && priW == 9) {
                opcodePtr.SetSrcModify((short) m_pXAGU.GetWLoc(12));
            }
            opcodePtr.SetWRegLoc(m_pXAGU.GetWLoc(priW));

            // O/w compute MEA or load from direct address
            if (mode != AMODE.AM_DIRECT) {
                opcodePtr.SetWRegLoc(m_pXAGU.LoadSrcEAX(opcodePtr.GetWRegLoc(), mode, opcodePtr.GetSrcModify()));
            }

            long data = GetPrimaryRam(opcodePtr.GetWRegLoc());

            m_pTraceEntry.dmSrcAddr = opcodePtr.GetWRegLoc();
            m_pTraceEntry.dmSrcData = data;
            // Status bit 2048 (bit 11) is set each time an operand is actually fetched.
            SetStatusBit(2048L);

            // squaring operation or ED instruction copies to second W
            // register
            doSetRamWord(opcodePtr.GetPCLoc(), m_pXAGU.GetWLoc(pFetch & 0x0F), data);
        }

        // process destination mode
        mode = opcodePtr.GetDestMode();

        // second operand
        if (mode == AMODE.AM_BASEDISP && secW == 10) {
            // invalid operand
            m_pTraceEntry.dmSrcYAddr = 0;
            m_pTraceEntry.dmSrcYData = 0;
        } else {
            // W12 is read through the X generator even though the operand goes through the Y
            // generator.
            if (mode == AMODE.AM_BASEDISP && secW == 11) {
                opcodePtr.SetDestModify((short) m_pXAGU.GetWLoc(12));
            }
            opcodePtr.SetDestRegLoc(m_pYAGU.GetWLoc(secW));

            // O/W compute MEA or load from direct address
            if (mode != AMODE.AM_DIRECT) {
                opcodePtr.SetDestRegLoc(m_pYAGU.LoadEAY(opcodePtr.GetDestRegLoc(), mode, opcodePtr.GetDestModify()));
            }

            long data = GetSecondaryRam(opcodePtr.GetDestRegLoc());

            // ED instruction is equivalent to accumulate difference abs(a[i]-b[i]) is computed
            // then is accumulated via a 40 bit adder
            if (SquareOrED == 'E'){
                opcodePtr.SetRamRegLoc(opcodePtr.GetDestRegLoc());
                // Destination is the same W register that received the X operand above, so the
                // difference overwrites it.
                opcodePtr.SetDestRegLoc(m_pXAGU.GetWLoc(pFetch & 0x0F));
                // abs( Wm-[Wy]) exploit A ALU
                LoadAluWR(opcodePtr);
                // SubtractNB is used so this step leaves the normal subtract path unchanged; the
                // absolute value and accumulation happen later in the MAC ALU.
                GetAluPtr().SubtractNB();
                UnLoadAlu(opcodePtr);
                // Trace data is the subtraction result, not the raw Y-memory word.
                data = doGetRamWord(opcodePtr.GetDestRegLoc());

                m_pTraceEntry.dmSrcYAddr = opcodePtr.GetDestRegLoc();
                m_pTraceEntry.dmSrcYData = data;
                SetStatusBit(2048L);
            } else {
                doSetRamWord(opcodePtr.GetPCLoc(), m_pXAGU.GetWLoc(sFetch & 0x0F), data);

                m_pTraceEntry.dmSrcYAddr = opcodePtr.GetDestRegLoc();
                m_pTraceEntry.dmSrcYData = data;
                SetStatusBit(2048L);
            }
        }
    }

    /**
     * Load W to ALU Input W reg 1[word/Byte]
     */
    public void LoadAluW1(Instruction30xxxx opcodePtr) {
        if (opcodePtr.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(opcodePtr.GetWRegLoc()));
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(opcodePtr.GetWRegLoc()));
        }

        LoadAluW1Trace();
    }

    /**
     * Load W to ALU Input W reg 1[word/Byte] by generating addresses
     */
    public void LoadAluW1Gen(Instruction30xxxx pop) {
        // overwrite the W reg according to addressing mode
        GenerateWSrcAddress(pop);

        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(pop.GetWRegLoc()));
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetWRegLoc()));
        }

        // overwrite the W reg according to addressing mode (dest address mode)
        GenerateWDstAddress(pop);

        LoadAluW1Trace();
    }

    /**
     * Load W1 to ALU Input W reg 1[word/Byte] by generating addresses,
     * W is always a word
     */
    public void LoadAluW1GenW(Instruction30xxxx pop) {
        // overwrite the W reg according to addressing mode
        GenerateWDataAddress(pop);
        m_pAlu.SetSizeMasks(0xFFFF);
        m_pAlu.SetAluWord((short) doGetRamWord(pop.GetWRegLoc()));
    }

    /**
     * Load W1 to ALU Input W reg 1 as a word by generating addresses;
     * returns a zero mask for an odd address
     */
    public short LoadAluW1GenB(Instruction30xxxx pop, int size, short mskTo) {
        // overwrite the W reg according to addressing mode
        GenerateWDataAddress(pop);
        long ulAddress = pop.GetWRegLoc();

        if ((ulAddress & 0x01) != 0) {
            mskTo = 0;
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(ulAddress));
        }
        return mskTo;
    }

    /**
     * Load W to ALU Input 1 as a word after generating the source address
     * and clearing the RAW address
     */
    public void LoadAluWGenW(Instruction30xxxx pop) {
        // overwrite the W reg according to addressing mode
        GenerateWSrcAddress(pop);

        // The RAW address is cleared before the read so this load does not match a pending write
        // address.
        ClearRAW();
        {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetWRegLoc()));
        }
    }

    public BreakpointController getBreakpointController() {
        return breakpointController;
    }

    /**
     * Load W and R to ALU Input W reg 1 R reg 2[word/Byte]
     */
    public void LoadAluWR(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(pop.GetWRegLoc()));
            m_pAlu.SetOp2Byte((byte) doGetRamByte(pop.GetRamRegLoc()));
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetWRegLoc()));
            m_pAlu.SetOp2Word((short) doGetRamWord(pop.GetRamRegLoc()));
        }

        LoadAluWRTrace();
    }

    /**
     * Load R to ALU Input W reg 1[word/Byte]
     */
    public void LoadAluR1(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(pop.GetRamRegLoc()));
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetRamRegLoc()));
        }

        LoadAluR1Trace();
    }

    /**
     * Load W to ALU Input reg 2[word/Byte]
     */
    void LoadALURS(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetOp2Byte((byte) doGetRamByte(pop.GetWRegLoc()));
        } else {
            m_pAlu.SetOp2Word((short) doGetRamWord(pop.GetWRegLoc()));
        }

        LoadALURSTrace();
    }

    /**
     * Load R to ALU Input 1 and W to reg 2[word/Byte]
     */
    public void LoadALUR(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(pop.GetRamRegLoc()));
            m_pAlu.SetOp2Byte((byte) doGetRamByte(pop.GetWRegLoc()));
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetRamRegLoc()));
            m_pAlu.SetOp2Word((short) doGetRamWord(pop.GetWRegLoc()));
        }

        LoadALURTrace();
    }

    /**
     * Load R and W to ALU Input R reg 1 W reg 2[word/Byte]
     * generate addresses
     */
    public void LoadAluRWGen(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(pop.GetRamRegLoc()));

            // overwrite the W reg according to addressing mode
            GenerateWSrcAddress(pop);

            m_pAlu.SetOp2Byte((byte) doGetRamByte(pop.GetWRegLoc()));

            GenerateWDstAddress(pop);
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetRamRegLoc()));

            // overwrite the W reg according to addressing mode (source address mode)
            GenerateWSrcAddress(pop);

            m_pAlu.SetOp2Word((short) doGetRamWord(pop.GetWRegLoc()));

            // overwrite the W reg according to addressing mode (dest address mode)
            GenerateWDstAddress(pop);
        }

        LoadAluRWTrace();
    }

    /**
     * Load R and W to ALU Input R reg 1 W reg 2[word/Byte]
     */
    public void LoadAluRW(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(pop.GetRamRegLoc()));
            m_pAlu.SetOp2Byte((byte) doGetRamByte(pop.GetWRegLoc()));
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetRamRegLoc()));
            m_pAlu.SetOp2Word((short) doGetRamWord(pop.GetWRegLoc()));
        }

        LoadAluRWTrace();
    }

    /**
     * Load Literal to ALU Input 1[word/Byte],  RAW address
     */
    public void LoadALUL1(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte(pop.GetLiteralByte());
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord(pop.GetLiteralWord());
        }

        // Records the W register location as the pending write address for a later RAW check.
        SetRAWAddress(pop.GetWRegLoc());

        LoadALUL1Trace();
    }

    /**
     * Load Literal and R to ALU Input 1[word/Byte],
     * R 2[word/Byte]
     */
    public void LoadAluLR(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte(pop.GetLiteralByte());
            m_pAlu.SetOp2Byte((byte) doGetRamByte(pop.GetRamRegLoc()));
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord(pop.GetLiteralWord());
            m_pAlu.SetOp2Word((short) doGetRamWord(pop.GetRamRegLoc()));
        }
        LoadAluLRTrace();
    }

    /**
     * Load Literal and W to ALU Input 1[word/Byte],
     * W 2[word/Byte]
     */
    public void LoadAluLW(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte(pop.GetLiteralByte());
            m_pAlu.SetOp2Byte((byte) doGetRamByte(pop.GetWRegLoc()));
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord(pop.GetLiteralWord());
            m_pAlu.SetOp2Word((short) doGetRamWord(pop.GetWRegLoc()));
        }
        LoadAluLWTrace();
    }

    /**
     * Load R and Literal to ALU Input 1[word/Byte],
     * Literal 2[word/Byte]
     */
    public void LoadAluRL(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(pop.GetRamRegLoc()));
            m_pAlu.SetOp2Byte(pop.GetLiteralByte());
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetRamRegLoc()));
            m_pAlu.SetOp2Word(pop.GetLiteralWord());
        }
        LoadAluRLTrace();
    }

    /**
     * Load W and Literal to ALU Input 1[word/Byte]
     * Literal 2[word/Byte]
     */
    public void LoadAluWL(Instruction30xxxx pop) {
        if (pop.IsBSet()) {
            m_pAlu.SetSizeMasks(0xFF);
            m_pAlu.SetAluByte((byte) doGetRamByte(pop.GetWRegLoc()));
            m_pAlu.SetOp2Byte(pop.GetLiteralByte());
        } else {
            m_pAlu.SetSizeMasks(0xFFFF);
            m_pAlu.SetAluWord((short) doGetRamWord(pop.GetWRegLoc()));
            m_pAlu.SetOp2Word(pop.GetLiteralWord());
        }
        LoadAluWLTrace();
    }

    /**
     * Load R and W to the MAC ALU Input (signed/unsigned)
     * W 2[word/Byte]
     */
    public void LoadMacAluRW(Instruction30xxxx pop, char sMode) {
        boolean secOpSigned = true;

        // load primary operand in MAC/DSC ALU
        switch (sMode) {
            case 's':
                // linear result signed
                secOpSigned = true;
                m_dscAluPtr.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'u':
                // linear resultunsigned
                secOpSigned = false;
                m_dscAluPtr.SetAluS(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'U':
                // unsigned x unsigned
                secOpSigned = false;
                m_dscAluPtr.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'S':
            // Any unknown mode character falls back to signed x signed.
            default:
                // signed x signed
                secOpSigned = true;
                m_dscAluPtr.SetAluS(doGetRamWord(pop.GetRamRegLoc()));
                break;
        }

        // do sign extension of the secondary? operand
        m_dscAluPtr.SetSecOperand(doGetRamWord(pop.GetWRegLoc()), secOpSigned);

        LoadMacAluRWTrace();
    }

    /**
     * Load R and W to the ALU Input (signed/unsigned)
     * W 2[word/Byte]
     */
    public void LoadAluRW(Instruction30xxxx pop, char sMode) {
        boolean secOpSigned = true;

        // load primary operand in ALU
        switch (sMode) {
            case 's':
                // linear result signed
                secOpSigned = true;
                m_pAlu.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'u':
                // linear resultunsigned
                secOpSigned = false;
                m_pAlu.SetAluS(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'U':
                // unsigned x unsigned
                secOpSigned = false;
                m_pAlu.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'S':
            default:
                // signed x signed
                secOpSigned = true;
                m_pAlu.SetAluS(doGetRamWord(pop.GetRamRegLoc()));
                break;
        }

        // do sign extension of the secondary? operand
        m_pAlu.SetSecOperand(doGetRamWord(pop.GetWRegLoc()), secOpSigned);

        LoadAluRWTrace();
    }

    /**
     * Load R and W to the MAC ALU Input (signed)
     * W 2[word/Byte]
     */
    public void LoadMacAluRWS(Instruction30xxxx pop) {
        // signed x signed
        boolean secOpSigned = true;

        // load primary operand in ALU
        m_dscAluPtr.SetAluS((short) doGetRamWord(pop.GetRamRegLoc()));

        // do sign extension of the secondary operand
        m_dscAluPtr.SetSecOperand((short) doGetRamWord(pop.GetWRegLoc()), secOpSigned);

        LoadMacAluRWSTrace();
    }

    /**
     * Load R and W to ALU Input (signed)
     * W 2[word/Byte]
     */
    public void LoadAluRWS(Instruction30xxxx pop) {
        // signed x signed
        boolean secOpSigned = true;

        // load primary operand in ALU
        m_pAlu.SetAluS((short) doGetRamWord(pop.GetRamRegLoc()));

        // do sign extension of the secondary operand
        m_pAlu.SetSecOperand((short) doGetRamWord(pop.GetWRegLoc()), secOpSigned);

        LoadAluRWSTrace();
    }

    /**
     * Load R and W to the MAC ALU Input (unsigned)
     * W 2[word/Byte]
     */
    public void LoadMacAluRWU(Instruction30xxxx pop) {
        // unsigned x unsigned
        // load primary operand in ALU
        m_dscAluPtr.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
        m_dscAluPtr.SetOp2U(doGetRamWord(pop.GetWRegLoc()));

        LoadMacAluRWUTrace();
    }

    /**
     * Load R and W to ALU Input (unsigned)
     * W 2[word/Byte]
     */
    public void LoadAluRWU(Instruction30xxxx pop) {
        // unsigned x unsigned

        // load primary operand in ALU
        m_pAlu.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
        m_pAlu.SetOp2U(doGetRamWord(pop.GetWRegLoc()));

        LoadAluRWUTrace();
    }

    /**
     * Load R and Literal to the MAC ALU Input (signed/unsigned)
     * Literal  2[word/Byte]
     */
    public void LoadMacAluRL(Instruction30xxxx pop, char sMode) {
        boolean secOpSigned = true;

        // load primary operand in ALU
        switch (sMode) {
            case 's':
                // linear result signed
                secOpSigned = true;
                m_dscAluPtr.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'u':
                // linear resultunsigned
                secOpSigned = false;
                m_dscAluPtr.SetAluS(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'U':
                // unsigned x unsigned
                secOpSigned = false;
                m_dscAluPtr.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'S':
            default:
                // signed x signed
                secOpSigned = true;
                m_dscAluPtr.SetAluS(doGetRamWord(pop.GetRamRegLoc()));
                break;
        }

	// do sign extension of the secondary operand
        m_dscAluPtr.SetSecOperand(pop.GetLiteral(), secOpSigned);

        LoadMacAluRLTrace();
    }

    /**
     * Load R and Literal to the ALU Input (signed/unsigned)
     * Literal  2[word/Byte]
     */
    public void LoadAluRL(Instruction30xxxx pop, char sMode) {
        boolean secOpSigned = true;

        // load primary operand in ALU
        switch (sMode) {
            case 's':
                // linear result signed
                secOpSigned = true;
                m_pAlu.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'u':
                // linear resultunsigned
                secOpSigned = false;
                m_pAlu.SetAluS(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'U':
                // unsigned x unsigned
                secOpSigned = false;
                m_pAlu.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
                break;
            case 'S':
            default:
                // signed x signed
                secOpSigned = true;
                m_pAlu.SetAluS(doGetRamWord(pop.GetRamRegLoc()));
                break;
        }

	// do sign extension of the secondary operand
        m_pAlu.SetSecOperand(pop.GetLiteral(),secOpSigned);

        LoadAluRLTrace();
    }

    /**
     * Load R and Literal to MAC Input (signed)
     * Literal  2[word/Byte]
     */
    public void LoadMacAluRLS(Instruction30xxxx pop) {
        // signed x signed
        boolean secOpSigned = true;

        // load primary operand in ALU
        m_dscAluPtr.SetAluS((short) doGetRamWord(pop.GetRamRegLoc()));

        // do sign extension of the secodary operand
        m_dscAluPtr.SetSecOperand(pop.GetLiteral(),secOpSigned);

        LoadMacAluRLSTrace();
    }

    /**
     * Load R and Literal to  ALU Input (signed)
     * Literal  2[word/Byte]
     */
    public void LoadAluRLS(Instruction30xxxx pop) {
        // signed x signed
        boolean secOpSigned = true;

        // load primary operand in ALU
        m_pAlu.SetAluS((short) doGetRamWord(pop.GetRamRegLoc()));

        // do sign extension of the secodary operand
        m_pAlu.SetSecOperand(pop.GetLiteral(),secOpSigned);

        LoadAluRLSTrace();
    }

    /**
     * Load R and Literal to  MAC ALU Input (unsigned)
     */
    public void LoadMacAluRLU(Instruction30xxxx pop) {
        // unsigned x unsigned

        // load primary operand in ALU
        m_dscAluPtr.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
        m_dscAluPtr.SetOp2U(pop.GetLiteral());

        LoadMacAluRLUTrace();
    }

    /**
     * Load R and Literal to ALU Input (unsigned)
     */
    public void LoadAluRLU(Instruction30xxxx pop) {
        // unsigned x unsigned

        // load primary operand in ALU
        m_pAlu.SetAluU(doGetRamWord(pop.GetRamRegLoc()));
        m_pAlu.SetOp2U(pop.GetLiteral());

        LoadAluRLUTrace();
    }

    /**
     * Load W and R to the MAC ALU Input (unsigned)
     * W 2[word/Byte]
     */
    public void LoadMacAluWRU(Instruction30xxxx pop) {
        // unsigned x unsigned
        // load primary operand in ALU

        if (pop.IsBSet()) {
            m_dscAluPtr.SetAluU(doGetRamByte(pop.GetWRegLoc()));
            m_dscAluPtr.SetOp2U(doGetRamByte(pop.GetRamRegLoc()));
        } else {
            m_dscAluPtr.SetAluU(doGetRamWord(pop.GetWRegLoc()));
            m_dscAluPtr.SetOp2U(doGetRamWord(pop.GetRamRegLoc()));
        }

        LoadMacAluWRUTrace();
    }

    /**
     * Load W and R to ALU Input (unsigned)
     * W 2[word/Byte]
     */
    public void LoadAluWRU(Instruction30xxxx pop) {
        // unsigned x unsigned

        // load primary operand in ALU
        if (pop.IsBSet()) {
            m_pAlu.SetAluU(doGetRamByte(pop.GetWRegLoc()));
            m_pAlu.SetOp2U(doGetRamByte(pop.GetRamRegLoc()));
        } else {
            m_pAlu.SetAluU(doGetRamWord(pop.GetWRegLoc()));
            m_pAlu.SetOp2U(doGetRamWord(pop.GetRamRegLoc()));
        }

        LoadAluWRUTrace();
    }

}
