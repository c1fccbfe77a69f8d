/*
 * Simulates ULNK: the stack pointer is set from the frame pointer, one word is popped through W15
 * into the frame pointer, and the trace records W15 and W14 as changed registers.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ULNK extends Instruction30xxxx {
	
   public ULNK(SimulatorDataStore DS) {
    super(DS);
   }
   
   // W15 <- W14, W14 <- [--W15]
   @Override
   public void execute(DisAsm.Instruction instruction) {
	  pr.SetSP(pr.GetFP());
	  pr.ClearRAW();
	  // W15
	  SetWRegLoc(30L);
	  // Pre-decrement with a modify of 2 makes GenerateWSrcAddress step W15 down one word before
	  // the read.
	  SetSrcMode(AMODE.AM_PREDEC);
	  SetSrcModify((short)2);
	    
	  pr.GenerateWSrcAddress(this);
	  pr.SetFP(pr.doGetRamWord(GetPCLoc(), GetWRegLoc()));
	  // W15 and W14
	  pr.SetDstEADirect(30L);
	  pr.AddDstEADirect(28L);
	  
	  pr.GetTraceEntry().dmSrcAddr = GetWRegLoc();
	  pr.GetTraceEntry().dmDstAddr = 28L;
	  pr.GetTraceEntry().dmSrcData = pr.GetTraceEntry().dmDstData = pr.GetFP();

	  pr.SetStatusBit(2048L);
	  
	  
	  pr.GetTraceEntry().dmSrcAddr = 30L;
	  pr.GetTraceEntry().dmDstAddr = 28L;
	  pr.GetTraceEntry().dmSrcData = pr.GetTraceEntry().dmDstData = pr.GetFP();
	  pr.SetStatusBit(2048L);
   }
 }
