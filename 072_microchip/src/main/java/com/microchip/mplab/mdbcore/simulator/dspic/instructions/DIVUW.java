/*
 * Simulates one step of an unsigned repeated division, and RCOUNT picks which step runs: a count
 * of 17 starts the division, 0 finishes it, and any other count does one add-or-subtract step. The
 * quotient builds up in the low word and the partial remainder in the high word. Steps after the
 * first read these back from WREG0 and WREG1, together with the carry, negative and zero flags the
 * previous step left, so the steps only work as a sequence driven by a changing RCOUNT.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class DIVUW extends Instruction30xxxx {

   /*
    * unsigned divide step: updates Z, C, N, the math error on divide by zero
    * and overflow
    */

   protected boolean m_bDblWord;

   // Public Methods 
   public DIVUW( SimulatorDataStore DS ) {
      super( DS );
   }

   public void execute( DisAsm.Instruction li ) {
      int mm;
      int nn;
      char w0, w1;
      boolean c, n, z;
      char wn;

      long rcount;
      byte q0;
      char r;
      boolean c_tmp;


      long enc = encoding[0];
      // Bits 7 to 10 select the low dividend register, bits 11 to 14 the high one, bits 0 to 3 the
      // divisor register, and bit 6 marks a double-word dividend.
      mm = (int) ((enc >> 7) & 0x0f);
      SetWRegLoc( GetWLoc( mm ) );
      nn = (int) ((enc >> 11) & 0x0f);
      SetDestRegLoc( GetWLoc( nn ) );
      mm = (int) ((enc >> 0) & 0x0f);
      SetRamRegLoc( GetWLoc( mm ) );
      m_bDblWord = (encoding[0] & 0x40) != 0;

      rcount = pr.GetRCOUNT();

      wn = (char) pr.doGetRamWord( GetPCLoc( ), GetRamRegLoc( ) );
      // First step: a zero divisor raises math error 64, the dividend is loaded, overflow is set
      // when the high word is not below the divisor, and the pair is shifted left by one.
      if (rcount == 17) {
         if (wn == 0) {
            pr.SetMathError( 64 );
         }
         c = n = z = false;
         q0 = 0;


         w0 = (char) pr.doGetRamWord( GetPCLoc( ), GetWRegLoc( ) ); ;
         if (m_bDblWord) {
            w1 = (char) pr.doGetRamWord( GetPCLoc( ), GetDestRegLoc( ) );
         } else {
            // With a zero high word, overflow can only be set by a zero divisor.
            w1 = 0;
         }

         if (w1 >= wn) {
            pr.GetStatusPtr( ).SetOverFlow( );
         } else {
            pr.GetStatusPtr( ).ClearOverFlow( );
         }

         r = w1;
         if ((r & 0x8000) != 0) {
            n = true;
         }
         c = true;
         // For example, high 0x0001 and low 0x8000 become high 0x0003 and low 0x0000, because the
         // low word's top bit moves into the high word.
         r = (char) (r << 1);
         if ((w0 & 0x8000) != 0) {
            r = (char) (r | 1);
         }
         w0 = (char) (w0 << 1);
         w0 |= q0;
         w1 = r;

      } else if (rcount != 0) {
         // Middle steps read W0 and W1 directly rather than the decoded registers, and take their
         // state from the previous step.
         w0 = (char) pr.GetWREG0( );
         w1 = (char) pr.GetWREG1( );
         c = pr.GetStatusPtr( ).IsCarry( );
         n = pr.GetStatusPtr( ).IsNegative( );
         if (c == false) {
            /*
             * add the divisor
             */
            r = (char) (w1 + wn);
            c_tmp = ((((w1 >> 15) & 1) & ((wn >> 15) & 1)) |
            ((wn >> 15) & 1) & (((r >> 15) & 1) == 0 ? 1 : 0)
            | (((r >> 15) & 1) == 0 ? 1 : 0) & ((w1 >> 15) & 1)) != 0;
         } else {
            /*
             * subtract the divisor
             */
            r = (char) (w1 - wn);
            c_tmp = (((((w1 >> 15) & 1) == 0 ? 1 : 0) & ((wn >> 15) & 1)) |
            ((wn >> 15) & 1) & ((r >> 15) & 1)
            | ((r >> 15) & 1) & (((w1 >> 15) & 1) == 0 ? 1 : 0)) == 0;

         }
         if ((c ^ n) == false) {
            c_tmp = !c_tmp;
         }

         n = ((r >> 15) & 1) != 0;
         q0 = (byte) (c ? 1 : 0);
         z = r == 0;
         // This evaluates to c_tmp: a false c_tmp gives 0 ^ 1, which is not zero.
         c = ((0) ^ (c_tmp == false ? 1 : 0)) == 0;
         w0 = (char) (w0 | q0);
         if (rcount > 1) {
            r = (char) (r << 1);
            if ((w0 & 0x8000) != 0) {
               r = (char) (r | 1);
            }
         }
         w0 = (char) (w0 << 1);
         w1 = r;
      } else {
         w0 = (char) pr.GetWREG0( );
         w1 = (char) pr.GetWREG1( );
         c = pr.GetStatusPtr( ).IsCarry( );
         n = pr.GetStatusPtr( ).IsNegative( );
         z = pr.GetStatusPtr( ).IsZero( );

         // Final step: the last quotient bit is set. For a non-zero remainder, one more add or
         // subtract is tried, and its result is kept, with that bit cleared, only when carry was
         // clear and the result is zero or negative.
         w0 = (char) (w0 | 1);
         if (z == false) {
            if (c == false) {
               /*
                * add the divisor
                */
               r = (char) (w1 + wn);
            } else {
               /*
                * subtract the divisor
                */
               r = (char) (w1 - wn);
            }
            z = r == 0;
            n = (((r >> 15) & 1) == 0 ? true : n);
            if ((z || n) && c == false) {
               w0 &= ~1;
               w1 = r;
            }
         }
         z = w1 == 0;
         n = false;
      }

      if (c) {
         pr.GetStatusPtr( ).SetCarry( );
      } else {
         pr.GetStatusPtr( ).ClearCarry( );
      }
      if (n) {
         pr.GetStatusPtr( ).SetNegative( );
      } else {
         pr.GetStatusPtr( ).ClearNegative( );
      }
      if (z) {
         pr.GetStatusPtr( ).SetZero( );
      } else {
         pr.GetStatusPtr( ).ClearZero( );
      }
      pr.SetWREG0( w0 );
      pr.SetWREG1( w1 );

   }
}
