package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * Opcode: MSUB
 * Instruction name: MSUB - Multiply and Subtract 	
 * Instruction description: Multiply two 32-bit values. Subtract the multiplication result from the accumulator.
 * Typical Use:  MSUB $ac, rs, rt
 * Condition tested: 
 * Operation:   dp  ←  GPR[rs]  * GPR[rt]
 *              ac  ←  ac - dp
 * Exceptions:  None
 * 
 *  |31 30 29 28 27 26| 25 24| 23 22 21| 20  19  18  17  16| 15  14  13  12  11| 10   9   8   7   6   5   4   3   2 | 1 0|
 *  | 0  1  1  1  1  1|  0  0|  0  0  1|  s0  s1  s2  s3  s4|  t0  t1  t2  t3  t4| x x x   0   0   0   0   1   0 0 0| 0 0|
 *                               ACC
 *            
 */

public class MSUB_dsp extends DSP_OP_rs_rt_ac {

    public MSUB_dsp(SimulatorDataStore.InstDesc desc) {
        super(desc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs,int rt,int ac) {
        
        DSP dsp = m_processor.getDSP();
        // The cast widens rs before the multiply, so the product is formed in 64 bits with sign
        // extension; 0x40000000 * 4 gives 0x100000000 instead of wrapping to 0.
        long dp_w = (long) rs * rt;
        long acV = dsp.getACValue(ac);
        acV -= dp_w;
        dsp.setACValue(ac, acV);      
    }  
    
}
