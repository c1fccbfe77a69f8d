/*
 * Simulates a saturating left shift of a whole word, with the shift amount taken from register rs
 * and the result clamped through the DSP unit's Q31 saturation.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class SHLLV_S_W extends DSP_OP_rs_rt_rd {
    public SHLLV_S_W(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }
    
    /**
     * 
     * Implements:
     * 
     *  t0 = rs & 0x1f;
     *  orex = i2w(rt) << t0;
     *  ore0 = WORDSEL_Q63_Q31(orex);
     *  EXTRV_WbrErri(ore0);
     *  rd = i2w(ore0);
     *
     */
    @Override
    protected int Compute(int rs, int rt) {
        // Only rs bits 4..0 are used, giving shifts of 0 to 31; rs = 33 shifts by 1.
        int sa = rs & 0x1F; 
        DSP dsp = m_processor.getDSP();  
        // rt is widened to long before shifting, so bits moved past bit 31 are kept for the
        // saturation check. For example, rt = 0x40000000 shifted by 1 gives the positive long
        // 0x80000000, whereas an int shift would wrap to a negative value.
        long rd = (long) rt << sa;
        rd = dsp.saturate_Q31(rd);
        // The cast keeps the low 32 bits of the value returned by saturate_Q31.
        return (int)rd;
    }
}
