/*
 * Tests the bit, numbered by the low four bits of a second W register, of the word addressed
 * through the destination operand, reports it in C or Z, and applies post increment or decrement
 * without writing the operand back.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BTSTW extends Instruction30xxxx
{
	protected int m_bitMask;

	public BTSTW(SimulatorDataStore ds) {
		super(ds);
	}

	public void execute(DisAsm.Instruction instruction) {
		InitData();
		Decode1Operand(encoding[0]);
		SetWRegLoc(GetWLoc((encoding[0] >> 11) & 0xF));

		ClearBFlag();
		// Z = 0: Carry receives the bit; Z = 1: Zero receives its complement.
		if (instruction.operands.get("Z")==0) {
		    pr.GenerateWDataAddress(this);
			SetRamRegLoc(GetDestRegLoc());
			pr.LoadALUR(this);

			// For example, a W value of 0x0021 gives mask 1 << 1 = 0x0002.
			m_bitMask = 1 << (int)(pr.doGetRamWord(GetPCLoc(), GetWRegLoc()) & 0xF);

			pr.GetAluPtr().BitAnd((short)m_bitMask);

			if (pr.GetAluPtr().IsALUZero())
				pr.GetStatusPtr().ClearCarry();
			else
				pr.GetStatusPtr().SetCarry();
			pr.ProcessPostDecInc(this);
		} else { //Z = 1
		    pr.GenerateWDataAddress(this);
			SetRamRegLoc(GetDestRegLoc());
			pr.LoadALUR(this);
			m_bitMask = 1 << (int)(pr.doGetRamWord(GetPCLoc(), GetWRegLoc()) & 0xF);
			pr.GetAluPtr().BitAnd((short)m_bitMask);
			if (pr.GetAluPtr().IsALUZero())
				pr.GetStatusPtr().SetZero();
			else
				pr.GetStatusPtr().ClearZero();
			pr.ProcessPostDecInc(this);
		}
	}
}
