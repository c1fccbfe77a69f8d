/*
 * Executes a computed relative branch: a 16-bit displacement is read from a W register and
 * sign-extended, and the code jumps to the base PC from GetBRAPC plus twice that value, unless the
 * code-guard check forces a reset.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BRAW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BRAW_lightning extends BRAW {

    public BRAW_lightning(SimulatorDataStore DS) {
        super(DS);
    }


	@Override
	public void execute(DisAsm.Instruction instruction) {
		
		// The low four bits of the first encoding word select the W register that holds the
		// displacement.
		SetDestRegLoc( GetWLoc(encoding[0]& 0xF) );
		
		long PC = pr.GetBRAPC();
		
		long data = pr.doGetRamWord(GetPCLoc(), GetDestRegLoc());
		long dest = data;
		
		// sign-extend the 16-bit displacement
		if ( ((data ) & 0x8000)  != 0 ){
            dest |= 0xFFFFFFFFFFFF0000L;
        }
		
		// The displacement counts words, so it is doubled. For example, 0xFFFE sign-extends to -2,
		// which puts the target at PC - 4.
		long targetPC = (PC + (2 * dest));

	    if (pr.GetFlashCodeGuard().GetHIGHSecurity(targetPC) &&
	        (pr.GetFlashCodeGuard().GetSection(targetPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()))) {
	        pr.IllegalCodeGuardPFCReset();
	    } else {
            pr.branchWithoutDelay(targetPC & 0x7FFFFF | getPCLoc() & 0x800000);
	    }

	    pr.ClearRAW();

		pr.requestExtraCycles(getInstructionType());
	}

   
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.FOUR_CYCLE;
    }


}
