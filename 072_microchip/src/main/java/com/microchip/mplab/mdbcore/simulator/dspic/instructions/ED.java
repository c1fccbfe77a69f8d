/*
 * Simulates a DSP squaring instruction in which one register, chosen from four, supplies both
 * multiplier operands. The product either goes through MultiplyFixUpdate on the chosen accumulator
 * or is computed and then added with AddAccum. CORCON decides whether the operands are signed.
 * After the arithmetic, the decoded prefetch moves run through PreFetchDscALU, and the move flag
 * is raised only for that call. The two branches on encoding bit 14 differ only in the tag 'E' or
 * 'N' passed to that prefetch.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;

public class ED extends Instruction30xxxx {

   //Instance Variables
   protected byte[] m_primaryMove;
   protected byte[] m_secondaryMove;
   protected byte[] m_awb;
   /**
    * Set from bit 0; when true, MultiplyFixUpdate is used instead of multiply-then-add.
    */
   protected boolean m_bSqrOnly;
   protected boolean m_bEd;
   protected Processor16Bits.ID_ACC[] m_idAccum;

   // Public Methods
   public ED( SimulatorDataStore DS ) {
      super( DS );
      // These one-element arrays are passed to DecodeDscMcClMvMu on each execute, so these are
      // only starting values.
      m_primaryMove = new byte[1];
      m_primaryMove[0] = 0;
      m_secondaryMove = new byte[1];
      m_secondaryMove[0] = 0;
      m_awb = new byte[1];
      m_awb[0] = 0;
      m_idAccum = new Processor16Bits.ID_ACC[1];
      m_idAccum[0] = Processor16Bits.ID_ACC.ID_ACCA;
   }

   public void execute( DisAsm.Instruction li ) {
      long mm;
      char sqr_ed;
      long control;

      InitData( );
      DecodeDscMcClMvMu( encoding[0], m_idAccum, m_primaryMove, m_secondaryMove, m_awb );
      m_bEd = (encoding[0] & 0x00004000) != 0;
      if (m_bEd) {
         // Bits 16 and 17 plus 4 give register index 4 to 7 in either branch; for example, 0b10
         // selects index 6.
         mm = ((encoding[0] >> 16) & 0x0003) + 4;
         SetWRegLoc( GetWLoc( mm ) );
      } else {
         mm = (encoding[0] >> 16) & 0x0003;
         SetWRegLoc( GetWLoc( mm + 4 ) );
      }
      // The destination is the same register, so both multiplier operands are the same word and
      // the instruction squares it.
      SetDestRegLoc( GetWRegLoc( ) );
      m_bSqrOnly = (encoding[0] & 0x00000001) != 0;
      control = pr.GetCORCON( );
      // CORCON bit 0x1000 set means unsigned operands, and the secondary operand is read with a
      // matching sign flag.
      if (m_bEd) {
         /*
          * sign extend the signed operand
          */
         if ((control & 0x1000) != 0) {
            // unsigned
            pr.GetDscAluPtr( ).SetSecOperand(
                    pr.doGetRamWord( GetPCLoc( ), GetDestRegLoc( ) )
                    , false );
            pr.GetDscAluPtr( ).SetAluU(
                    pr.doGetRamWord( GetPCLoc( ), GetWRegLoc( ) ) );
         } else {
            // signed
            pr.GetDscAluPtr( ).SetSecOperand(
                    pr.doGetRamWord( GetPCLoc( ), GetDestRegLoc( ) )
                    , true );
            pr.GetDscAluPtr( ).SetAluS(
                    pr.doGetRamWord( GetPCLoc( ), GetWRegLoc( ) ) );
         }

         pr.GetTraceEntry( ).dmSrcAddr = GetWRegLoc( );
         pr.GetTraceEntry( ).dmSrcYAddr = GetDestRegLoc( );
         pr.GetTraceEntry( ).dmSrcYData = pr.GetDscAluPtr( ).GetSecOperand( );
         pr.SetStatusBit( 0x0800 );
         if (m_bSqrOnly) {
            pr.GetDscAluPtr( ).MultiplyFixUpdate( m_idAccum[0] );

         } else {
            pr.GetDscAluPtr( ).MultiplyFix( );
            pr.GetDscAluPtr( ).AddAccum( m_idAccum[0] );

         }
         sqr_ed = 'E';
      } else {
         if ((control & 0x1000) != 0) {
            // unsigned
            pr.GetDscAluPtr( ).SetSecOperand(
                    pr.doGetRamWord( GetPCLoc( ), GetDestRegLoc( ) )
                    , false );
            pr.GetDscAluPtr( ).SetAluU(
                    pr.doGetRamWord( GetPCLoc( ), GetWRegLoc( ) ) );
         } else {
            // signed
            pr.GetDscAluPtr( ).SetSecOperand(
                    pr.doGetRamWord( GetPCLoc( ), GetDestRegLoc( ) )
                    , true );
            pr.GetDscAluPtr( ).SetAluS(
                    pr.doGetRamWord( GetPCLoc( ), GetWRegLoc( ) ) );
         }

         pr.GetTraceEntry( ).dmSrcAddr = GetWRegLoc( );
         pr.GetTraceEntry( ).dmSrcYAddr = GetDestRegLoc( );
         pr.GetTraceEntry( ).dmSrcYData = pr.GetDscAluPtr( ).GetSecOperand( );
         pr.SetStatusBit( 0x0800 );
         if (m_bSqrOnly) {
            pr.GetDscAluPtr( ).MultiplyFixUpdate( m_idAccum[0] );
         } else {
            pr.GetDscAluPtr( ).MultiplyFix( );
            pr.GetDscAluPtr( ).AddAccum( m_idAccum[0] );
         }
         sqr_ed = 'N';
      }

      /*
       * set destination for pre-fetch source
       */
      pr.SetStatusBit( 0x0800 );
      // The trace destination is a fixed address per accumulator.
      if (m_idAccum[0] == Processor16Bits.ID_ACC.ID_ACCA) {
         pr.GetTraceEntry( ).dmDstAddr = 0x22;
      } else {
         pr.GetTraceEntry( ).dmDstAddr = 0x28;
      }

      pr.SetMoveInstruction( true );
      pr.PreFetchDscALU( this, m_primaryMove[0], m_secondaryMove[0], sqr_ed );
      pr.SetMoveInstruction( false );

   }
}
