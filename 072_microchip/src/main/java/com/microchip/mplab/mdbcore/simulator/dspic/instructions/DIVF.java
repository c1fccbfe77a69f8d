package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * One DIVF step per call; RCOUNT picks the phase: 17 starts, 16 down to 1 iterate, 0 finishes and
 * sets overflow.
 */
public class DIVF extends Instruction30xxxx {
    // DIVF Wm,Wn

    static protected char usDivisor, usDividend;

    public DIVF(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        long l;

        char src1, src2;
        int bit, ebit, cbit, nbit;
        char quot1, quot0;
        long Interim, divide_count;
        l = encoding[0];

        SetWRegLoc(GetWLoc((int) (l >> 11 & 0x0f)));
        SetRamRegLoc(GetWLoc((int) (l >> 0 & 0x0f)));

        divide_count = pr.GetRCOUNT();

        // get the divisor.
        src2 = (char) pr.doGetRamWord(GetPCLoc(), GetRamRegLoc());

        // At count 17 the dividend is only loaded and guessed, with no add or subtract yet; a zero
        // divisor raises math error 0x40, but the steps still run.
        if (divide_count == 17) {
            // first cycle of divide.
            // LOW was loaded w+previous guess.
            // HIGH was loaded with hi+sign extend_1
            // if NEG then add divisor else subtract it.
            if (src2 == 0)
                pr.SetMathError (0x40);
            bit = 0;
            cbit = 0;      // the first was a guess at a divide.
            ebit = 0;

            src1 = (char) pr.doGetRamWord(GetPCLoc(), GetWRegLoc());
            quot0 = 0;
            // Set 15 MSBits of quotient; 1st guess will be replaced later.
            quot1 = src1;
            if ((quot1 >> 15 & 0x1) == 1)
                nbit = 1;
            else
                nbit = 0;
            // Carry is set when divisor and dividend have the same sign, so the next step
            // subtracts; otherwise it adds.
            if ((src2 & 0x8000) == (quot1 & 0x8000))
                cbit = 1;
            else
                cbit = 0;

            // Original source as dividend.
            usDividend = src1;
            usDivisor = src2;

        } else if (divide_count != 0) {
            // Between steps, state is kept only in the C and N flags and in W0/W1, so nothing else
            // may write them while RCOUNT counts down.
            cbit = pr.GetStatusPtr().IsCarry() ? 1 : 0;
            nbit = pr.GetStatusPtr().IsNegative() ? 1 : 0;
            quot0 = (char) pr.GetWREG0();
            quot1 = (char) pr.GetWREG1();
            // The previous carry becomes the next quotient bit.
            bit = cbit;
            // continue divide steps.
            // LOW was loaded w+previous guess.
            // HIGH was loaded with hi+sign extend_1
            // if NEG then add divisor else subtract it.
            if (cbit == 0) {
                Interim = quot1 + src2;
            } else {
                Interim = quot1 - src2;
            }
            // Masking to 16 bits keeps the partial remainder a machine word; for example 0x0001 -
            // 0x0002 gives 0xFFFF.
            Interim &= 0xffff;

            ebit = 0;
            if (Interim == 0) {
                ebit = 1;
            }

            // Carry is the next quotient bit: 1 when the new remainder has the divisor's sign.
            if ((((src2 & 0x8000) ^ (Interim & 0x8000)) == 0)) {
                cbit = 1;
            } else {
                cbit = 0;
            }

            // Do not shift literations 0 or 1.
            quot0 = (char) (quot0 | bit);
            // At count 1 the remainder is not shifted, so the last partial remainder stays
            // unscaled for the final correction.
            if (divide_count > 1) {
                // ROTATE CARRY 2 WORDS.
                Interim <<= 1;
                if ((quot0 & 0x8000) != 0)
                    Interim |= 1;
            }
            // W0's top bit was moved into the remainder before this shift drops it; reversing the
            // order would lose that bit.
            quot0 <<= 1;

            quot1 = (char) Interim;    // only look at the first 16 bits
        } else {
            // Divide is count is zero do the final quotient adjustment.
            cbit = pr.GetStatusPtr().IsCarry() ? 1 : 0;
            ebit = pr.GetStatusPtr().IsZero() ? 1 : 0;
            nbit = pr.GetStatusPtr().IsNegative() ? 1 : 0;
            quot0 = (char) pr.GetWREG0();
            quot1 = (char) pr.GetWREG1();
            // The final step always sets the quotient LSB first, and the correction below may
            // clear it again.
            bit = 1;
            // Set LSBit of the quotient, this is the 17th bit.
            quot0 = (char) (quot0 | bit);
            // The source value must be usDivisor.

            if (ebit == 0) {
                // The last microcode was not "actual dest" writeback.
                // LOW was loaded w+previous guess.
                // HIGH was loaded with hi+sign extend_1
                // if NEG then add divisor else subtract it.
                if (cbit == 0)
                    Interim = quot1 + src2;
                else
                    Interim = quot1 - src2;
                Interim &= 0xffff;
                if ((Interim) == 0)
                    ebit = 1;

                // Negative is in positon 15
                if (((Interim >> 15) & 0x1) == nbit)
                    nbit = 1;
                else
                    nbit = 0;

                // A zero or matching-sign remainder means the guess stands; with carry set the
                // quotient goes up by one and the remainder is kept.
                if (ebit != 0 || nbit != 0) {
                    // The last writeback was actual dest.
                    // There is a guess in this last remainder. See if we can do better; i.e., see if a correction can be made to
                    // the guessed quotient. It was a valid guess.
                    if (cbit != 0) {
                        // Increment so we can get bigger quotient.
                        quot0++;
                        quot1 = (char) Interim;
                    }
                }

                // With carry clear the LSB set above is removed, which rounds the quotient toward
                // the smaller magnitude.
                if ((ebit != 0 || nbit != 0) && (cbit == 0)) {
                    quot0 &= 0xfffe;                // Smaller magnitude quotient. could be a new guess
                    quot1 = (char) Interim;    // only look at the first 16 bits
                }

            }

            // Find V correctly to see if quotient sign is valid
            if (quot1 >> 15 != 0)
                nbit = 1;
            else
                nbit = 0; // N bit was last microcode bit.

            // Overflow is worked out from the signs of the saved dividend and divisor, not from
            // the quotient, because the quotient may already have wrapped.
            if (usDividend >> 15 != 0) {
                if (usDivisor >> 15 != 0) {
                    if ((short)(usDividend - usDivisor) >= 0 && (quot0 & 0x8000) == 0)
                        bit = 0;
                    else
                        bit = 1;
                } else {
                    if ((short)(usDividend + usDivisor) < 0)
                        bit = 1;
                    else
                        bit = 0;
                }
            } else {
                if (usDivisor >> 15 != 0) {
                    if ((short)(usDividend + usDivisor) > 0)
                        bit = 1;
                    else
                        bit = 0;
                } else {
                    if ((short)(usDividend - usDivisor) >= 0)
                        bit = 1;
                    else
                        bit = 0;
                }
            }
            if (bit == 1)
                pr.GetStatusPtr().SetOverFlow();
            else
                pr.GetStatusPtr().ClearOverFlow();
        }

        // The flags are written on every step because the next step reads C and N back as its only
        // state.
        if (cbit == 1) pr.GetStatusPtr().SetCarry();
        else pr.GetStatusPtr().ClearCarry();
        if (nbit == 1) pr.GetStatusPtr().SetNegative();
        else pr.GetStatusPtr().ClearNegative();
        if (ebit == 1) pr.GetStatusPtr().SetZero();
        else pr.GetStatusPtr().ClearZero();

        pr.SetWREG0 (quot0);
        pr.SetWREG1 (quot1);
    }
}
