/*
 * Sets one bit of a file register by OR-ing the decoded mask into the value LoadALUR loads, then
 * writing it back.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BSETF extends Instruction30xxxx {

    protected short m_bitMask;

    public BSETF(SimulatorDataStore ds) {
        super(ds);

    }

    public void execute(DisAsm.Instruction instruction) {

        m_bitMask = DecodeFileBitOps(encoding[0]);

        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
        pr.LoadALUR(this);
        pr.GetAluPtr().BitIor(m_bitMask);
        pr.UnLoadAlu(this);

        // The destination is recorded as a direct effective address; no post increment or
        // decrement handling runs.
        pr.SetDstEADirect(GetDestRegLoc());

    }
}
