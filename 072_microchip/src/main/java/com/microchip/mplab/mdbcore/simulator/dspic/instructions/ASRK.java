/*
 * Simulates a right shift. DecodeShift reads the first encoding word, then the ALU is loaded from
 * a literal or register source, shifted right by BShiftRightA, and unloaded into a W register.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ASRK extends Instruction30xxxx	{

	public ASRK(SimulatorDataStore datasource)	{
		super(datasource);
	}
	
	@Override
	public void execute(DisAsm.Instruction instruction)	{
		DecodeShift(encoding[0]);
		switch (GetSrcMode())	{
		case AM_LITERAL:
			// A literal source mode is switched to AM_DIRECT before LoadAluRLS loads it; every
			// other mode loads through LoadAluRWS.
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
