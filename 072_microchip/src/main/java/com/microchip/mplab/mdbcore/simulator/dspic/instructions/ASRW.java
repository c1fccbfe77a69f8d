/*
 * Simulates a right shift. DecodeShift reads the first encoding word, then the ALU is loaded from
 * either a literal or a register source, shifted right, and written back through UnLoadAluW.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ASRW extends Instruction30xxxx	{

	public ASRW(SimulatorDataStore datasource)	{
		super(datasource);
	}
	
	@Override
	public void execute(DisAsm.Instruction instruction)	{
		DecodeShift(encoding[0]);
		switch (GetSrcMode())	{
		case AM_LITERAL:
			// For a literal source, the mode is rewritten to AM_DIRECT before LoadAluRLS runs; all
			// other modes go through LoadAluRWS.
			SetSrcMode(AMODE.AM_DIRECT);
			pr.LoadAluRLS(this);
			break;
		default:
			pr.LoadAluRWS(this);
			break;
		}
		pr.GetAluPtr().BShiftRightA();
		pr.UnLoadAluW(this);
	}
}
