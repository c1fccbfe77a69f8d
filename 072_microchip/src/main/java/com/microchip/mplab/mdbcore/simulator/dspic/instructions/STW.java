/*
 * Stores a W register word directly to an address taken from the encoding, and fills the trace
 * entry with both addresses and the copied value.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class STW extends Instruction30xxxx {

	public STW(SimulatorDataStore DS) {
		super(DS);
	}

	@Override
	public void execute(DisAsm.Instruction i) {

		SetWRegLoc(GetWLoc(encoding[0] & 0xF));
		// The encoding is shifted down by 3 and bit 0 is cleared, so the address is always even:
		// 0x0108 gives 0x20.
		SetDestRegLoc((short)((encoding[0]>>3) & 0xFFFE));

		pr.SetDstEADirect(GetDestRegLoc());

		pr.SetStatusBit(2048L);
		pr.GetTraceEntry().dmSrcAddr = GetWRegLoc();
		pr.GetTraceEntry().dmDstAddr = GetDestRegLoc();
		pr.GetTraceEntry().dmDstData = pr.doGetRamWord(GetPCLoc(), GetWRegLoc());
		pr.GetTraceEntry().dmSrcData = pr.GetTraceEntry().dmDstData;
		pr.doSetRamWord(GetPCLoc(), GetDestRegLoc(), (short)pr.GetTraceEntry().dmDstData);
	}

}
