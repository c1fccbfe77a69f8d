/*
 * 16-bit load-immediate: the destination comes through XlatM0_16 and the immediate field is first
 * mapped by Decode_Immediate, then execute writes that value to the register once decoding has
 * run.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LI16 extends InstructionMIPS32
{

   public LI16(SimulatorDataStore.InstDesc instDesc)
   {
      super(instDesc);
   }

   @Override
   protected void FetchInit(long instWord)
   {
      long rd = getOperand(InstrutionField.rd);
      m_ulLiteral = getOperand(InstrutionField.immediate);
      m_ulLiteral = Decode_Immediate(m_ulLiteral);
      m_destRDIdx = XlatM0_16(rd);
   }

    @Override
    protected boolean LoadAluOrMDU() {return true;}             // this instruction is run within FetchStage

    /**
     * Maps the encoded field: 127 becomes -1, values up to 126 pass through unchanged, and
     * anything else is returned unchanged as well.
     */
    long Decode_Immediate(long enodedImmediate)
    {
        long immediate;

        if (enodedImmediate == 127)
        {
            // So a field of 127 loads -1 into the destination register instead of 127.
            immediate = -1;
        }
        else if (enodedImmediate <= 126)
        {
            immediate = enodedImmediate;
        }
        else
        {
            immediate = enodedImmediate; assert(false);
        }

        return immediate;
    }



   @Override
   public void execute(long instWord)
   {
        // Decoding runs only on the first execute; later calls reuse the decoded destination and
        // literal.
        if (!decoded)
        {
            FetchInit(instWord);
            decoded = true;
        }
      m_processor.writeCoreReg(m_destRDIdx, m_ulLiteral);

      setTraceData(m_destRDIdx | 0xffff0000L, m_ulLiteral);
      setCompleted(true);
   }




}
