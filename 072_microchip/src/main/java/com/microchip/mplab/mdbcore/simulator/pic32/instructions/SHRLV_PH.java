/*
 * Shifts each 16-bit half of rt right logically by the low four bits of rs, computing this inline
 * instead of calling a DSP helper.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SHRLV_PH extends DSP_OP_rs_rt_rd{

    public SHRLV_PH(SimulatorDataStore.InstDesc id){
		super(id);
        SetWriteResultToReg(true);
        instType=Opcode.InstructionType.DSP;
        instructionCyclesNeeded=1;
    }

    @Override
    protected int Compute(int rs, int rt){
        // For rt=0x8000F0F0 and sa=4, the upper half 0x8000 becomes 0x0800 and the lower half
        // 0xF0F0 becomes 0x0F0F, giving 0x08000F0F; the >>> and the 0xFFFF mask keep sign bits and
        // upper bits out of each half.
        int sa=rs &0x0F;
        // Each halfword is shifted right logically, with no rounding.
        return (((rt >>> 16) >>> sa) << 16) | ((rt & 0xFFFF) >>> sa);
    }

}
