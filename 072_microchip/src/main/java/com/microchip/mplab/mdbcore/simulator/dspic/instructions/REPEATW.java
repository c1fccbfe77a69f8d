/*
 * Works like the literal repeat, but reads the count from the W register named by the opcode's low
 * 4 bits.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class REPEATW extends Instruction30xxxx {

    public REPEATW(SimulatorDataStore DS) {
        super(DS);
    }

    protected long m_count;
    @Override
    public void execute(DisAsm.Instruction instruction)
    {
      SetWRegLoc(GetWLoc(encoding[0] & 0x000F));
      // Only the low 14 bits of the register word are used, so 0xC005 gives a count of 5.
      m_count=pr.doGetRamWord(GetPCLoc(), GetWRegLoc()) & 0x3FFF;
      pr.SetRepeat(m_count);
      pr.ClearRAW();
    }

}
