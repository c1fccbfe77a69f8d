/*
 * Loads a working-register word into an accumulator. The word is copied from the integer ALU into
 * the DSP ALU, shifted by -16 and then by any decoded shift. The DSP ALU is then loaded from the
 * chosen accumulator, its upper part cleared, and AddAccum applied. Status bit 2048 is set.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;

/**
 * Load Accumulator
 *
 */
public class LAC extends Instruction30xxxx {

    /**
     * Single-element arrays act as out-parameters that DecodeDscLSALoad fills; the defaults are
     * shift 0 and ACCA.
     */
    protected int[] m_shift = {0};
    protected Processor16Bits.ID_ACC[] m_idAccum = {Processor16Bits.ID_ACC.ID_ACCA};

    public LAC(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {


        DecodeDscLSALoad(encoding[0], m_shift, m_idAccum);

        pr.LoadAluWGenW(this);
        pr.GetDscAluPtr().SetAluS(pr.GetAluPtr().GetAlu()); // copy

        pr.GetDscAluPtr().ShiftAlu(-16);
        if (m_shift[0] != 0) {
            pr.GetDscAluPtr().ShiftAlu(m_shift[0]);
        }

        pr.GetDscAluPtr().LoadAccum(m_idAccum[0]);
        pr.GetDscAluPtr().SetAluU(0);
        pr.GetDscAluPtr().AddAccum(m_idAccum[0]);
        pr.SetStatusBit(2048L);
        // ACCA is traced at destination address 0x22, and any other accumulator at 0x28.
        if (m_idAccum[0] == Processor16Bits.ID_ACC.ID_ACCA) {
            pr.GetTraceEntry().dmDstAddr = 0x22;
        } else {
            pr.GetTraceEntry().dmDstAddr = 0x28;
        }
    }
}
