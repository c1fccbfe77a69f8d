/*
 * Simulates a table write of the low program-memory word, or one byte of it, into the write latch
 * addressed by TBLPAG and the destination W value. The source W value is merged under a byte or
 * word mask into the current latch contents, or into configuration memory when the address is in
 * the WORM region. Writes at or above the configuration start also pass through the device's
 * configuration mask.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CMsgHandler;

public class TBLWTL extends Instruction30xxxx {
	  public TBLWTL(SimulatorDataStore DS) {
	    super(DS);
	  } 
	  
//	   Program Memory(15:0 )<s> = WREG
	  @Override
	  public void execute(DisAsm.Instruction instruction) {
	   long b, acc, tmp, disp, adr = 0;  
	   
	   Decode2Operand(encoding[0]);

	   pr.SetTblWrInstr();
	    
	   pr.GenerateWDataAddress(this);
	   
	   if (IsBSet()) {
	     pr.GetAluPtr().SetSizeMasks(0xff);
	     tmp = pr.doGetRamByte(GetPCLoc(), GetWRegLoc());
	     pr.SetAlu(tmp);
	   } else {
	     pr.GetAluPtr().SetSizeMasks(0xffff);
	     tmp = pr.doGetRamWord(GetPCLoc(), GetWRegLoc());
	     pr.SetAlu(tmp);
	   }
	    
	   pr.LoadAluW1Trace();

	   // Perform write to program latches
	   adr = pr.GetTBLPAG() & 0x01ff;
	   adr <<= 16; 
	   disp = GetDestRegLoc();
	   adr |= (disp & 0xfffffffe);
	   
	   acc = pr.GetAlu();
	   
	   // In the WORM region the merge starts from the configuration memory word instead of the
	   // latch; an address past its end raises an address error and starts from 0.
	   if (pr.HasWorm() && (adr >= pr.GetCFGProgMemStart())) {
	       if (adr > (pr.GetCFGProgMemStart() + pr.GetCFGMem_GetSize())) {
	           pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
	           tmp = 0;
	       } else {
	           tmp = pr.GetCFGPromPtr_Write().ReadWord(adr);
	       }
	   } else {
		   tmp = pr.getLatches().getLatch(adr);
	   }
	   if (IsBSet()) {
	     b = 0x000000ff;

	     // odd address selects the high byte
	     if ((disp & 0x01) != 0) {
	    	 // Example: latch 0x123456 and byte 0xAB at an odd address give mask 0xff00 and data
	    	 // 0xAB00, so the latch becomes 0x12AB56.
	    	 b <<= 8;
	    	 acc <<= 8;
	    	 }
	     pr.SetStatusBit(512L);
	   } else {
	     b = 0x0000ffff;
	   }
        tmp &= ~b;
        tmp |= (acc&b);
	    
        if (adr >= pr.GetCFGProgMemStart()) {
            // apply config worm masks
            long mask = dataStore.getConfigMask(adr);

            // Bits the config mask clears are dropped; on devices whose name does not start with
            // DSPIC30 they are then forced to 1, so mask 0x00ff turns 0x1234 into 0x34 with every
            // higher bit of the long set.
            tmp &= mask;
            if (!dataStore.getDeviceName().toUpperCase().startsWith("DSPIC30")) {
                // apply undefined bits
                mask = ~mask;
                tmp |= mask;
            }
        }
        pr.getLatches().setLatch(adr, tmp);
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
