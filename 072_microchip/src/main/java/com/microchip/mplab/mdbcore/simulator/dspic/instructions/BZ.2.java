package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Branches when the zero flag is set; a target in a higher-security code guard section resets the
 * device instead.
 */
public class BZ extends Instruction30xxxx
{
	public BZ(SimulatorDataStore DS)
	{ 
	  	super(DS); 
	}

	@Override
	public void execute(DisAsm.Instruction ins)
	{
		DecodeControlRel(encoding[0]);
		if(pr.GetStatusPtr().IsZero()){ 
			long pc =  pr.GetBRAPC();
			long targetPC =  pc + GetBranchCallOffset();
			//check Flash code protection
	        if( pr.GetFlashCodeGuard().GetHIGHSecurity(targetPC)  &&
	            pr.GetFlashCodeGuard().GetSection(targetPC)>pr.GetFlashCodeGuard().GetSection(GetPCLoc())) 
				{
				pr.IllegalCodeGuardPFCReset();
				}
			else   { pr.branchDelayFetch(targetPC,getInstructionType());	setExtraExecCycleNeeded(true); }
		}
		else { setExtraExecCycleNeeded(false); }
		pr.ClearRAW();
	}

	@Override
	public InstructionType getInstructionType() {
			return InstructionType.TWO_CYCLE;
	}	
	
	
}
