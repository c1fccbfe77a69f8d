/*
 * Simulates a table read of the low program-memory word. It builds a program address from TBLPAG
 * and the source W register, then finds the memory region that address falls in. It applies
 * address-error and code-guard checks and stores the selected byte or word in the destination
 * register. The table-read state is set before address generation and cleared only after
 * post-increment/decrement processing.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CMsgHandler;

public class TBLRDL extends Instruction30xxxx {
	
  public TBLRDL(SimulatorDataStore DS) {
	    super(DS);
	  } 
	  
  // WREG<s> = Program Memory(15:0) at TBLPAG:Ws
  @Override
  public void execute(DisAsm.Instruction instruction) {
	long adr = 0;
	long pc;
	long acc = 0;
	long tmp; 
	  
	Decode2Operand(encoding[0]);
	    
	// Byte mode narrows the ALU size masks to 8 bits and word mode to 16; the later byte/word
	// branches test the same flag.
	if (IsBSet()) {
	  pr.GetAluPtr().SetSizeMasks(0xff);
	} else {
	  pr.GetAluPtr().SetSizeMasks(0xffff);
	}    
	    
    pr.SetTblRdInstr();
    
	pr.GenerateWDataAddress(this);
        
    // Only the low 9 bits of TBLPAG form address bits 24:16, and bit 0 of the W value is dropped.
    // For example, TBLPAG 0x0203 and W value 0x1235 give 0x31234, and the odd bit stays in tmp to
    // choose the high byte below.
    adr = pr.GetTBLPAG() & 0x01ff;
    adr <<= 16;       
    tmp = GetWRegLoc();
    adr |= (tmp & 0xfffffffe);

	pr.getBreakpointController().notifyTBLRD(adr);

    // Regions are tested in this order and the first match wins, so an address at or above the
    // config start never reaches the EEPROM, WORM or flash tests; EEPROM is considered only when
    // GetEEPromPtr is non-null.
    if (adr >= pr.GetCFGStart()) {
        if (adr > (pr.GetCFGStart() + pr.GetCFGProm_Read_GetSize())) {
            pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
            acc = 0;
        } else {
            acc = pr.GetCFGPromPtr_Read().ReadWord(adr);
        }
    } else if ((adr >= pr.GetEEStart()) && (pr.GetEEPromPtr() != null)) {
        if (adr > (pr.GetEEStart() + pr.GetEESize())) {
            pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
            acc = 0;
        } else {
            // EEPROM dynamic codeguard
            pc = pr.getPC();
            // A secured EEPROM location can be read only from code in the same flash code-guard
            // section as the current PC; otherwise a warning is raised and 0 is returned.
            if ((pr.GetEECodeGuard().GetSecurity(adr) != 0)
                    && (pr.GetEECodeGuard().GetSection(adr) != pr.GetFlashCodeGuard().GetSection(pc))) {
                pr.GetMsgHandler().SetCOREWarning(CMsgHandler.MESSAGE_CODES.CORE_WARN_SECURE_MEMORYACCESS, GetPCLoc());
                acc = 0;
            } else {
                acc = pr.GetEEPromPtr().ReadWord(adr);
            }
        }
    } else if (pr.HasWorm() && (adr >= pr.GetCFGProgMemStart())) {
        if (adr > (pr.GetCFGProgMemStart() + pr.GetCFGMem_GetSize())) {
            pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
            acc = 0;
        } else {
            acc = pr.GetCFGPromPtr_Write().ReadWord(adr);
        }
    } else if (adr >= pr.GetPCPtr().GetMaxPC()) {
        pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
        acc = 0;
    } else if (!pr.GetPromPtr().IsValidAddress(adr)) {
        pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
        acc = 0;
    } else {
        pc = GetPCLoc();
        // A flash read yields 0 and a warning when the target section number is above the
        // executing instruction's section, or when the target has table-read security and lies in
        // a different section.
        if ((pr.GetFlashCodeGuard().GetSection(adr) > pr.GetFlashCodeGuard().GetSection(pc))
                || ((pr.GetFlashCodeGuard().GetTBLSecurity(adr) != 0) && (pr.GetFlashCodeGuard().GetSection(adr) != pr
                        .GetFlashCodeGuard().GetSection(pc)))) {
            pr.GetMsgHandler().SetCOREWarning(CMsgHandler.MESSAGE_CODES.CORE_WARN_SECURE_MEMORYACCESS, pc);
            acc = 0;
        } else {
            acc = pr.GetPromPtr().ReadWord(adr);
        }
        // Only flash results are cut to the 24-bit instruction width.
        acc &= INSTRUCTION_MASK;
    }

    if ((tmp & 0x01) != 0) {
        // Get the high byte
        acc >>= 8;
    }
	    
    if (IsBSet()) {
     acc &= 0xff;
     pr.SetStatusBit(512L);
    }
        
    pr.SetAlu(acc);
    
    if (IsBSet()) {
     pr.doSetRamByte(GetPCLoc(), GetDestRegLoc(), pr.GetAluPtr().GetAluByte());
    } else {
      pr.doSetRamWord(GetPCLoc(), GetDestRegLoc(), pr.GetAluPtr().GetAluWord());
    }
    pr.SetNextTraceRecData(GetDestRegLoc(), pr.GetAlu(), (short) (0x08 | 0x70));
	pr.requestExtraCycles(getInstructionType());
    pr.ProcessPostDecInc(this);    
    pr.ClearTblInstr();
  }
  
  @Override
  public InstructionType getInstructionType() {
	return InstructionType.TWO_CYCLE;
  }
  
  private static final long INSTRUCTION_MASK = 0x00ffffff;
}
