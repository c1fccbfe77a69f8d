/*
 * Zero-extends one operand through the ALU, then writes it back as a word.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ZE extends Instruction30xxxx {
 
    public ZE(SimulatorDataStore DS){
        super(DS);
    }
    
    @Override
    public void execute(DisAsm.Instruction instruction) {
        
        // ORing 0x4000 forces bit 14 of the encoding to 1 before decoding, whatever the fetched
        // word holds.
        Decode2Operand(encoding[0] | 0x4000L);
        
        pr.LoadAluW1Gen(this);
        
        pr.GetAluPtr().ZeroExtend();
        // The B flag is cleared and the size masks are set to 16 bits (0xffff) before UnLoadAlu
        // runs.
        ClearBFlag();
        pr.GetAluPtr().SetSizeMasks(0xffffL);
        
        pr.UnLoadAlu(this);
        
    }
    
}
