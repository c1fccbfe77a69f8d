package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * Opcode: MSUBU
 * Instruction name: MSUBU - Multiply and Subtract Unsigned 	
 * Instruction description: The 32-bit words in GPR rs and GPR rt are multiplied as unsigned values to form a 64-bit result. The result is subtracted from the specified accumulator. 
 * Typical Use:  MSUBU ac, rs, rt
 * Condition tested: 
 * Operation:   dp_w  ← unsigned ( GPR[rs]  * GPR[rt]) 
                ac  ←  ac - dp_w
 * Exceptions:  None
 * 
 *  |31 30 29 28 27 26| 25 24| 23 22 21| 20  19  18  17  16| 15  14  13  12  11| 10   9   8   7   6   5   4   3   2   | 1 0|
 *  | 0  1  1  1  1  1|  0  0|  0  0  1|  s0  s1  s2  s3  s4|  t0  t1  t2  t3  t4| x x x   0   0   0   1   0   0   0| 0 0|
 *                               ACC
 *            
 */

public class MSUBU_dsp extends DSP_OP_rs_rt_ac {

    public MSUBU_dsp(SimulatorDataStore.InstDesc desc) {
        super(desc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rs,int rt,int ac) { 
        DSP dsp = m_processor.getDSP();
        
        // Masking after the widening cast zero-extends, so rs = -1 becomes 4294967295 rather than
        // -1.
        long rs_l = ((long)rs) & 0xFFFFFFFFL;
        long rt_l = ((long)rt) & 0xFFFFFFFFL;
        // The unsigned product can exceed Long.MAX_VALUE: 0xFFFFFFFF squared is
        // 0xFFFFFFFE00000001, a negative long. The subtraction below still gives the right low 64
        // bits because long arithmetic wraps modulo 2^64.
        long dp_w = rs_l * rt_l;
        long acV = dsp.getACValue(ac);
        acV -= dp_w;
        dsp.setACValue(ac, acV);        
    }  
    
}
