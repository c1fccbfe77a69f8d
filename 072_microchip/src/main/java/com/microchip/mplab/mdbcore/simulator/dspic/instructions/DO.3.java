package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**DO k, Expr
 *<P>Call: DO k, Expr
 *<P>Operation: k -> DCNT, 0 -> DOEND, 0 -> DOEND[2113], k != 0
 *<P>             {(PC + 4), 0x000000, (SRH:SRL) } -> TOS
 *<P>             Expr -> PC,   PC+4 -> RSC, k -> RCOUNT
 *<P>Status Affected: None
 */
public class DO extends Instruction30xxxx {

	/**Loop count*/				protected	long	m_nLoopCount;

								public	DO(SimulatorDataStore DS){	super(DS);
											Set2Word(true);
											Set2Cycle(true);
										}

	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx#execute()
	 */
	public void execute(DisAsm.Instruction instruction) {
		// The second word holds a 16-bit signed word offset to the loop end.
		long  lOffset = ((long)encoding[1] & 0xFFFF);
		if ((lOffset & 0x8000) != 0) {
			lOffset = lOffset | 0xFFFFffffFFFF0000L;//Sign extend the 16 bit offset
		}
		// The word offset is doubled to a PC offset; for example 0xFFFE becomes -2 and then -4.
		SetBranchCallOffset(lOffset*2L);
		// The loop count is the low 14 bits, from 0 to 16383.
		m_nLoopCount = (int) ((long)encoding[0] & 0x3FFFL);
		long pc = pr.getPC() + 2;
		// The loop starts at the word after this two-word instruction and ends at that address
		// plus the offset.
		pr.SetDoLoop(pc, pc + GetBranchCallOffset(), m_nLoopCount);
		pr.RestartAt(pc);
		pr.ClearRAW();
	}
}
