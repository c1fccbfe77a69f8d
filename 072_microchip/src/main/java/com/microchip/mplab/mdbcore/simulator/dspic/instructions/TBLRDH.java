/*
 * Performs a table read of the upper bits of a program-space word into a W register. A program
 * address is formed from the low 9 bits of TBLPAG and the even-aligned source W location, and the
 * breakpoint controller is notified. The read comes from configuration, EEPROM, writable
 * configuration or flash, whichever range holds the address. An out-of-range or blocked read
 * yields 0 with an address error or security warning. The result is stored as a byte or word and
 * traced, then cycles and post increment/decrement are processed between SetTblRdInstr and
 * ClearTblInstr.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CMsgHandler;

public class TBLRDH extends Instruction30xxxx {

    public TBLRDH(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
		
        this.Decode2Operand(this.encoding[0]);

        // Byte mode narrows the ALU size masks to 8 bits and word mode to 16, before any value
        // reaches the ALU.
        if (this.IsBSet())
            this.pr.GetAluPtr().SetSizeMasks(255L);
        else
            this.pr.GetAluPtr().SetSizeMasks(65535L);

        
        // Marks a table read in progress. The method has no early exit, so every path reaches
        // ClearTblInstr at the end.
        this.pr.SetTblRdInstr();

        
        
        this.pr.GenerateWDataAddress(this);

        long prompart;

        // Example: TBLPAG 0x0001 and source location 0x1235 give loc 0x11234. Only 9 TBLPAG bits
        // are kept, and bit 0 of the W location is dropped, so byte reads address a whole word.
        long loc = (this.pr.GetTBLPAG() & 0x01FFL);

        loc <<= 16;        
        loc |= (this.GetWRegLoc() & 0xFFFFFFFFFFFFFFFEL);         
		
		// check for breakpoint first		
		this.pr.getBreakpointController().notifyTBLRD(loc);

        // Ranges are tested in order: configuration, then EEPROM, then writable configuration,
        // then flash. An address at or above GetCFGStart is therefore never read as EEPROM or
        // flash. Each range's upper bound is start plus size, inclusive.
        if (loc >= this.pr.GetCFGStart()) {                                           // check configs first
            if (loc <= this.pr.GetCFGStart() + this.pr.GetCFGProm_Read_GetSize()) {
                prompart = this.pr.GetCFGPromPtr_Read().ReadWord(loc);                       // accesses configs in pic
            } else {
                prompart = 0L;
                this.pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS); //warn about trying to read out of range space
            }
        } else if ((loc >= this.pr.GetEEStart()) && (this.pr.GetEEPromPtr() != null)) {                  //if eeprom is implemented and there is still an object reference to the EEPROM, then continue
            // Reached only when an EEPROM object exists. Past its end, the read yields 0 and an
            // address error.
            if (loc <= this.pr.GetEEStart() + this.pr.GetEESize()) {                            // check eeprom next
                //check code guard settings for EEPROM
                //  if the EEPROM read location is NOT in the same section as the current PC and is secured, block read
                long pc = this.GetPCLoc();
                // The read goes through only if the location is unsecured or in the same
                // code-guard section as the executing PC. Otherwise 0 is used and a secure-access
                // warning is raised with the PC.
                if ((this.pr.GetEECodeGuard().GetSecurity(loc) == 0) ||
                        (this.pr.GetEECodeGuard().GetSection(loc) == this.pr.GetFlashCodeGuard().GetSection(pc))) {
                    prompart = this.pr.GetEEPromPtr().ReadWord(loc);
                } else {
                    prompart = 0L;
                    this.pr.GetMsgHandler().SetCOREWarning(CMsgHandler.MESSAGE_CODES.CORE_WARN_SECURE_MEMORYACCESS, pc);
                }
            } else {
                prompart = 0L;
                this.pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
            }
        } else if (this.pr.HasWorm() && (loc >= this.pr.GetCFGProgMemStart())) {
            // Reached only on parts with WORM support, for addresses at or above the configuration
            // program-memory start. The read uses the write-side configuration image.
            if (loc <= (this.pr.GetCFGProgMemStart() + this.pr.GetCFGMem_GetSize())) {
                prompart = this.pr.GetCFGPromPtr_Write().ReadWord(loc);                      // accesses configs in pic
            } else {
                prompart = 0L;
                this.pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
            }
        } else {                                                                      // check prog next
            // Flash addresses at or past GetMaxPC, or ones the program memory reports invalid,
            // yield 0 and an address error.
            if (loc >= this.pr.GetPCPtr().GetMaxPC()) {                                       // beyond alias zone
                prompart = 0L;
                this.pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
            } else {
                if (this.pr.GetPromPtr().IsValidAddress(loc)) {

                    long pc = this.GetPCLoc();
                    // The read is blocked if the target is in a higher code-guard section than the
                    // PC. It is also blocked if table reads of the target are secured and it sits
                    // in another section. A read within the PC's own section always passes.
                    if ((this.pr.GetFlashCodeGuard().GetSection(loc) > this.pr.GetFlashCodeGuard().GetSection(pc)) ||
                            ((this.pr.GetFlashCodeGuard().GetTBLSecurity(loc) != 0) &&
                                    (this.pr.GetFlashCodeGuard().GetSection(loc) != this.pr.GetFlashCodeGuard().GetSection(pc)))) {
                        // instruction is not in the same section and TBL read is secured
                        // block read
                        prompart = 0L;
                        this.pr.GetMsgHandler().SetCOREWarning(CMsgHandler.MESSAGE_CODES.CORE_WARN_SECURE_MEMORYACCESS, pc);
                    } else {
                        prompart = this.pr.GetPromPtr().ReadWord(loc);
                        // Only flash words are cut to 24 bits; other sources keep whatever
                        // ReadWord returned.
                        prompart &= 0xFFFFFFL;
                    }

                } else {
                    prompart = 0L;
                    this.pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
                }
            }
        }

        // Keeps bits 16 and up, so 0xABCDEF becomes 0xAB for an even W location.
        prompart >>= 16;                         //hi byte

        if ((this.GetWRegLoc() & 1) != 0)      // odd wreg gets odd byte
            prompart >>= 8;

        // Byte mode keeps only the low 8 bits before the value is handed to the ALU.
        if (this.IsBSet()) {
            prompart &= 0x00FFL;
            this.pr.SetStatusBit(512L);
        }                                                  // clear high byte if byte mode

		// The store below reads the value back from the ALU as a byte or word, matching the B
		// flag.
		this.pr.SetAlu((short) prompart);
		
        if (this.IsBSet())
            this.pr.doSetRamByte(this.GetPCLoc(), (this.GetDestRegLoc()), this.pr.GetAluPtr().GetAluByte());
        else
            this.pr.doSetRamWord(this.GetPCLoc(), this.GetDestRegLoc(), this.pr.GetAluPtr().GetAluWord());

        // The trace record takes the destination location and the ALU value after the store.
        this.pr.SetNextTraceRecData( this.GetDestRegLoc(), this.pr.GetAlu(), (short)(8 | 0x70));
        
        // Extra cycles are requested for the TWO_CYCLE type that getInstructionType returns.
        this.pr.requestExtraCycles( this.getInstructionType() );

        // Post increment/decrement runs after the read and store, while the table-read flag is
        // still set.
        this.pr.ProcessPostDecInc(this);          // post increment/decrement
        this.pr.ClearTblInstr();
    }

	/**
	 * Reports this instruction as two-cycle; requestExtraCycles in execute uses this value.
	 */
	@Override
	public com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx.InstructionType getInstructionType()
	{
		return com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx.InstructionType.TWO_CYCLE;
    }
}
