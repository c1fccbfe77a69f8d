/*
 * Reads a data-memory word through the decoded W register into the DSC ALU's S operand. It applies
 * a fixed -16 shift and then the decoded shift, and adds the result into the decoded accumulator.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;

public class ADDAC extends Instruction30xxxx {
    public ADDAC(SimulatorDataStore DS) {
        super(DS);
    }
    
    /**
     * One-element arrays let DecodeDscLSALoad return the shift and the accumulator by writing
     * element 0; the defaults are 0 and ACCA.
     */
    protected int[] m_shift = {0};
    protected Processor16Bits.ID_ACC m_idAccum[] = {Processor16Bits.ID_ACC.ID_ACCA};
    
    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        DecodeDscLSALoad(encoding[0], m_shift, m_idAccum);

        pr.LoadAluWGenW(this);
        pr.GetDscAluPtr().SetAluS(pr.doGetRamWord(GetPCLoc(), GetWRegLoc()));
        pr.GetDscAluPtr().ShiftAlu(-16);
        pr.GetDscAluPtr().ShiftAlu(m_shift[0]);
        pr.GetDscAluPtr().AddAccum(m_idAccum[0]);		
    }
}
