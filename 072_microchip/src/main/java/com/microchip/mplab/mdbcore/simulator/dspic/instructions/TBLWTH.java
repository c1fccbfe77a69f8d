/*
 * Simulates a table write of the upper program-memory byte. It reads the source W register and
 * places that value in bits 23:16 of the latch addressed by TBLPAG and the destination W value,
 * keeping the latch's other bits.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class TBLWTH extends Instruction30xxxx {
	  
  public TBLWTH(SimulatorDataStore DS) {
	    super(DS);
	  } 
  
  //   Program Memory(23:16 )<s> = WREG
  @Override
  public void execute(DisAsm.Instruction instruction) {
	 long b, acc, tmp, adr;  
	 
	 Decode2Operand(encoding[0]);    
	    
	 SetBFlag();
	    
	 pr.SetTblWrInstr();
	    
	 pr.GenerateWDataAddress(this);

	 if (IsBSet()) {
	   pr.GetAluPtr().SetSizeMasks(0xff);
	   pr.SetStatusBit(512L);
	   pr.SetAlu(pr.doGetRamByte(GetPCLoc(), GetWRegLoc()));
	 } else {
	   pr.GetAluPtr().SetSizeMasks(0xffff);
	   pr.SetAlu(pr.doGetRamWord(GetPCLoc(), GetWRegLoc()));
	 }
	    
	 pr.LoadAluW1Trace();

	 // Perform write to program latches
	 adr = pr.GetTBLPAG() & 0x01ff;
	 adr <<= 16; 
	 tmp = GetDestRegLoc();
	 adr |= (tmp & 0xfffffffe);
	 
	 // Shifting the ALU value up 16 and masking with 0x00ff0000 keeps only its low byte, so a word
	 // 0x1234 written over latch 0x123456 gives 0x343456.
	 acc = pr.GetAlu();
	 acc <<= 16;
	 b = 0x00ff0000;
	 
	 // only addresses below EE_Start are written to the latches
	 if (adr < pr.GetEEStart()) {
	     tmp = pr.getLatches().getLatch(adr);
	     tmp &= ~b;
	     tmp |= (acc&b);
	     pr.getLatches().setLatch(adr, tmp);
	 }
	 // The breakpoint controller is notified even when the latch was not written.
	 pr.getBreakpointController().notifyTBLWT(adr);

	 pr.UnLoadAluTrace();
	    
	 pr.SetStatusBit(8L);
	 pr.SetStatusBit(2L);

	 pr.requestExtraCycles(getInstructionType());
	 pr.ProcessPostDecInc(this); 
	 pr.ClearTblInstr();
	}
  
  @Override
  public InstructionType getInstructionType() {
	return InstructionType.TWO_CYCLE;
  }
  
  
}
