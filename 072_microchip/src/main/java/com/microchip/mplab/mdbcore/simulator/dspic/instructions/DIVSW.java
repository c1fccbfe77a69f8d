package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Same stepping as DIVSD: 17 loads, 16 down to 1 add or subtract and shift, 0 corrects the
 * quotient and sets OV.
 */
public class DIVSW extends Instruction30xxxx {

    // DIVS(W) Wm,Wn
    protected boolean m_bDblWord;
    /**
     * This static holds the shifted dividend high word from the first step until the final
     * overflow test.
     */
    protected static char usDividend;
    public DIVSW(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        long l;
        char src1, src2;
        int bit, cbit, nbit;
        char w0, w1;
        long divide_count;
        l = encoding[0];
        SetWRegLoc(GetWLoc((int) (l >> 7 & 0x0f)));
        SetDestRegLoc(GetWLoc((int) (l >> 11 & 0x0f)));
        SetRamRegLoc(GetWLoc((int) (l >> 0 & 0x0f)));
        m_bDblWord = (encoding[0] & 0x40L) != 0;

        int zbit;

        divide_count = pr.GetRCOUNT();

        // get the divisor.
        src2 = (char) pr.doGetRamWord(GetPCLoc(), GetRamRegLoc());

        if (divide_count == 17) {
            // first cycle of divide.
            // LOW was loaded w+previous guess.
            // HIGH was loaded with hi+sign extend_1
            // if NEG then add divisor else subtract it.
            if (src2 == 0)
                pr.SetMathError (0x40);
            bit = 0;
            cbit = 0;      // the first was a guess at a divide.
            zbit = 0;

            w0 = (char) pr.doGetRamWord(GetPCLoc(), GetWRegLoc());
            if (m_bDblWord)
                w1 = (char) pr.doGetRamWord(GetPCLoc(), GetDestRegLoc());
            else if ((w0 & 0x8000) != 0)
                w1 = (char)0xffff;
            else
                w1 = 0;
            // For example w1=0xFFFF and w0=0x0000 give 0xFFFE, the sign-extended top bits compared
            // with the divisor for OV.
            usDividend = (char)((w1<<1) | (w0>>>15));

            src1 = w1;
            if ((src1 & 0x8000) != 0)
                nbit = 1;
            else
                nbit = 0;
            if ((src2 & 0x8000) == (src1 & 0x8000))
                cbit = 1;
            else
                cbit = 0;

            // Set 15 MSBits of quotient; 1st guess will be replaced later.
            src1 <<= 1;
            if ((w0 & 0x8000) != 0)
                src1 |= 1;
            w0 <<= 1;
            w0 |= bit;

            w1 = src1;
        } else if (divide_count != 0) {
            w0 = (char) pr.GetWREG0();
            w1 = (char) pr.GetWREG1();
            cbit = pr.GetStatusPtr().IsCarry() ? 1 : 0;
            nbit = pr.GetStatusPtr().IsNegative() ? 1 : 0;

            // continue divide steps.
            // LOW was loaded w+previous guess.
            // HIGH was loaded with hi+sign extend_1
            // if NEG then add divisor else subtract it.
            if (cbit == 0)
                src1 = (char) (w1 + src2);
            else
                src1 = (char) (w1 - src2);

            // The previous carry becomes the next quotient bit.
            bit = cbit;
            zbit = 0;
            if (src1 == 0) {
                zbit = 1;
            }

            if (((src2 & 0x8000) ^ (src1 & 0x8000)) == 0)
                cbit = 1;
            else
                cbit = 0;

            // Do not shift literations 0 or 1.
            w0 |= bit;
            // Only counts above 1 shift the remainder, leaving the last one unscaled for the final
            // correction.
            if (divide_count > 1) {
                // ROTATE CARRY 2 WORDS.
                src1 <<= 1;
                if ((w0 & 0x8000) != 0) {
                    src1 |= 1;
                }
            }
            w0 <<= 1;

            w1 = src1;
        } else {
            // Divide is count is zero do the final quotient adjustment.
            w0 = (char) pr.GetWREG0();
            w1 = (char) pr.GetWREG1();
            cbit = pr.GetStatusPtr().IsCarry() ? 1 : 0;
            nbit = pr.GetStatusPtr().IsNegative() ? 1 : 0;
            zbit = pr.GetStatusPtr().IsZero() ? 1 : 0;
            bit = 1;
            // Set LSBit of the quotient, this is the 17th bit.
            w0 |= bit;

            // The source value must be usDivisor.
            if (zbit == 0) {
                // The last microcode was not "actual dest" writeback.
                // LOW was loaded w+previous guess.
                // HIGH was loaded with hi+sign extend_1
                // if NEG then add divisor else subtract it.
                if (cbit == 0)
                    src1 = (char) (w1 + src2);
                else
                    src1 = (char) (w1 - src2);

                if ((src1) == 0)
                    zbit = 1;

                // Negative is in positon 15
                if (((src1 >> 15) & 0x1) == nbit)
                    nbit = 1;
                else
                    nbit = 0;

                if (zbit != 0 || nbit != 0) {
                    // The last writeback was actual dest.
                    // There is a guess in this last remainder. See if we can do better; i.e., see if a correction can be made to
                    // the guessed quotient. It was a valid guess.
                    if (cbit != 0) {
                        // Increment so we can get bigger quotient.
                        w0++;
                        w1 = src1;
                    }
                }

                if ((zbit != 0 || nbit != 0) && (cbit == 0)) {
                    w0 &= 0xfffe;                // Smaller magnitude quotient. could be a new guess
                    w1 = src1;    // only look at the first 16 bits
                }

            }

            // Find V correctly to see if quotient sign is valid
            if ((w1 & 0x8000) != 0)
                nbit = 1;
            else
                nbit = 0; // N bit was last microcode bit.
            if (w1 == 0)
                zbit = 1;
            else
                zbit = 0;

            // Uses the N flag left by the previous divide step
            if (pr.GetStatusPtr().IsNegative()) {
                if ((src2 & 0x8000) != 0)
                    if ((short)(usDividend - src2) >= 0 && (w0 & 0x8000) == 0)
                        bit = 0;
                    else
                        bit = 1;
                else if ((short)(usDividend + src2) < 0)
                    bit = 1;
                else
                    bit = 0;
            } else // Check if Divisor is a neg number
            if ((src2 & 0x8000) != 0)
                if ((short)(usDividend + src2) > 0)
                    bit = 1;
                else
                    bit = 0;
            else if ((short)(usDividend - src2) >= 0)
                bit = 1;
            else
                bit = 0;
            if (bit == 1)
                pr.GetStatusPtr().SetOverFlow();
            else
                pr.GetStatusPtr().ClearOverFlow();

        }

        if (cbit == 1) pr.GetStatusPtr().SetCarry();
        else pr.GetStatusPtr().ClearCarry();
        if (nbit == 1) pr.GetStatusPtr().SetNegative();
        else pr.GetStatusPtr().ClearNegative();
        if (zbit == 1) pr.GetStatusPtr().SetZero();
        else pr.GetStatusPtr().ClearZero();

        pr.SetWREG0 (w0);
        pr.SetWREG1 (w1);
    }

}
