/*
 * Load-immediate: FetchInit takes the destination from rx through Xlat and the immediate as the
 * literal, and execute decodes once, writes the literal to the register, records trace data and
 * marks the instruction complete.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LI extends InstructionMIPS32
{

   public LI(SimulatorDataStore.InstDesc instDesc)
   {
      super(instDesc);
   }

   @Override
   protected void FetchInit(long instWord)
   {
      long rx = getOperand(InstrutionField.rx);
      m_ulLiteral = getOperand(InstrutionField.immediate);
      m_destRDIdx = Xlat(rx);
   }

    @Override
    protected boolean LoadAluOrMDU() {return true;}             // this instruction is run within FetchStage



   @Override
   public void execute(long instWord)
   {
        // Decoding happens only on the first execute; later executions reuse the stored
        // destination and literal.
        if (!decoded)
        {
            FetchInit(instWord);
            decoded = true;
        }
      m_processor.writeCoreReg(m_destRDIdx, m_ulLiteral);

      // The destination index is ORed with 0xffff0000 for the trace record, the same tag the other
      // register-writing loads here use.
      setTraceData(m_destRDIdx | 0xffff0000L,m_ulLiteral);
      setCompleted(true);
   }




}
