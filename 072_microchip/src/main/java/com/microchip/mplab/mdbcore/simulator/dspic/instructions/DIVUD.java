package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Unsigned divide step; overflow is decided at count 17 rather than in the final step, so the
 * final step never touches OV.
 */
public class DIVUD extends Instruction30xxxx {
    protected boolean m_bDblWord;
    public DIVUD(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        long l;
        char src1, src2;
        int bit, cbit, nbit, cout;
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
            else
                w1 = 0;
            // Overflow when the high dividend word is at least the divisor, because then the
            // quotient cannot fit in 16 bits; for example 0x0005 against 0x0005 overflows.
            if ((w1) >= src2)
                pr.GetStatusPtr().SetOverFlow();         // Overflow
            else
                pr.GetStatusPtr().ClearOverFlow();

            src1 = w1;
            if ((src1 & 0x8000) != 0)
                nbit = 1;
            else
                nbit = 0;
            // An unsigned first step always subtracts next.
            cbit = 1;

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

            if (cbit == 0) {
                src1 = (char) (w1 + src2);
                // Carry out of the 16-bit add, from the operand top bits and the inverted result
                // MSB.
                cout = (w1 >> 15 & 0x1) & (src2 >> 15 & 0x1) | (src2 >> 15 & 0x1) & ((src1 >> 15 & 0x1) == 0 ? 1 : 0) | ((src1 >> 15 & 0x1) == 0 ? 1 : 0) & (w1 >> 15 & 0x1);
            } else {
                src1 = (char) (w1 - src2);
                // Borrow out of the 16-bit subtract, inverted so that 1 means no borrow.
                cout = (((w1 >> 15 & 0x1) == 0 ? 1 : 0) & (src2 >> 15 & 0x1) | (src2 >> 15 & 0x1) & (src1 >> 15 & 0x1) | (src1 >> 15 & 0x1) & ((w1 >> 15 & 0x1) == 0 ? 1 : 0)) == 0 ? 1 : 0;
            }
            // When C equals N the carry-out is inverted, so the 17th dividend bit shifted in is
            // accounted for.
            if ((cbit ^ nbit) == 0)
                cout = cout == 0 ? 1 : 0;

            nbit = src1 >> 15 & 0x01;

            // The previous carry becomes the next quotient bit.
            bit = cbit;
            zbit = 0;
            if (src1 == 0)
                zbit = 1;
            // Sets carry exactly when cout is 1.
            if (0 == (cout == 0 ? 1 : 0))
                cbit = 1;
            else
                cbit = 0;

            // Do not shift literations 0 or 1.
            w0 |= bit;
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
            // The source value must be divisor.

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
                else
                    zbit = 0;

                // Negative is in positon 15
                if (((src1 >> 15) & 0x1) == 0) // Unsigned
                    nbit = 1;

                // This only undoes the LSB; unlike the signed versions, no increment happens here.
                if (((zbit == 1 || nbit == 1)) && (cbit == 0)) {
                    w0 &= 0xfffe;                // Smaller magnitude quotient. could be a new guess
                    w1 = src1;    // only look at the first 16 bits
                }

            }

            // Unsigned result, N is always cleared.
            nbit = 0;
            if (w1 == 0)
                zbit = 1;
            else
                zbit = 0;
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
