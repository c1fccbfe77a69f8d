package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CAluStatus;

public class RETFIE extends Instruction30xxxx {

    public RETFIE(SimulatorDataStore DS) {
        super(DS);
    }
    
    @Override
    public void execute(DisAsm.Instruction instruction) {
    	long tmpPC, ulOpcode;
    	long SR;
    	long CORCON;
    	DisAsm.Instruction pOp;
    	//extract data from shadow
		pr.GetBRAPC();

		// SR and CORCON are read before the pop so bits saved in the stacked word can be spliced
		// in.
		SR=pr.GetSTATUS();
		CORCON=pr.GetCORCON();
		//pull stack
		tmpPC=pr.PopStack();
		//splice repeat
		SR&=~0xff;
		// Bits 24 to 31 of the stacked word restore the low byte of SR.
		SR|=(tmpPC>>24)&0xff;
		// The RA bit is dropped when no repeat count remains.
		if(pr.GetRCOUNT()==0) SR&=~CAluStatus.RAmask;
		
		//correct CORCON to reflect IPL, some part of IPLM might be changed
		if((tmpPC & 0x800000)!=0)	CORCON|=0x08;
		else	CORCON&=~0x08;
		pr.SetCORCON(CORCON);
		pr.SetSTATUS(SR);

		//fetch opcode
		//pc is on instruction boundary, we can just zero LSBS
		tmpPC&=0x7ffffe;
    ulOpcode = pr.GetProm(tmpPC);
    pOp = pr.lookupInstruction(ulOpcode, 0);
    // Returning into a higher secured code section resets the part instead of resuming.
    if (pr.GetFlashCodeGuard().GetHIGHSecurity(tmpPC) && pr.GetFlashCodeGuard().GetSection(tmpPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()))
    {
      pr.IllegalCodeGuardPFCReset();
    }
    else
    {
      pr.RestartWith( tmpPC, ulOpcode, pOp );
    }
    pr.ClearRAW();
    pr.requestExtraCycles(getInstructionType());
    // Interrupts are polled after restoring state so a pending one can be taken at once.
    pr.GetInterrupt().PollExceptionsAndIRQs();

    }

	@Override
	public InstructionType getInstructionType() {
		return InstructionType.THREE_CYCLE;
	}

}
