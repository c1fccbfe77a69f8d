/*
 * Writes one bit of the word addressed through the destination operand, copying either the Carry
 * flag or the inverse of the Zero flag into it.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BSW extends Instruction30xxxx
{
	protected int m_bitMask;

	public BSW(SimulatorDataStore ds) {
		super(ds);
	}

	public void execute(DisAsm.Instruction instruction) {
		InitData();
		Decode1Operand(encoding[0]);
		// Encoding bits 14..11 pick the W register that holds the bit number.
		SetWRegLoc(GetWLoc((encoding[0] >> 11) & 0xF));

		ClearBFlag();

        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());

		// Z = 0 copies Carry into the bit, Z = 1 copies NOT Zero.
		if (instruction.operands.get("Z")==0) {
		    pr.GenerateWDataAddress(this);
			SetRamRegLoc(GetDestRegLoc());
			pr.LoadALUR(this);

			// Only the low four bits count, so a W value of 0x0013 gives mask 1 << 3 = 0x0008.
			m_bitMask = 1 << (int)(pr.doGetRamWord(GetPCLoc(), GetWRegLoc()) & 0xF);
			if (pr.GetStatusPtr().IsCarry())
				pr.GetAluPtr().BitIor((short)m_bitMask);
			else
				pr.GetAluPtr().BitClr((short)m_bitMask);
			pr.UnLoadAlu(this);
			pr.ProcessPostDecInc(this);
		} else {
            pr.GenerateWDataAddress(this);
			SetRamRegLoc(GetDestRegLoc());
			pr.LoadALUR(this);

			m_bitMask = 1 << (int)(pr.doGetRamWord(GetPCLoc(), GetWRegLoc()) & 0xF);
			if (pr.GetStatusPtr().IsZero())
				pr.GetAluPtr().BitClr((short)m_bitMask);
			else
				pr.GetAluPtr().BitIor((short)m_bitMask);
			pr.UnLoadAlu(this);
			pr.ProcessPostDecInc(this);
		}
	}
}
