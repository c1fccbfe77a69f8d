package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * ADD Wn to/from F with Carry
 *
 */
public class ADDC extends Instruction30xxxx {

    public ADDC(SimulatorDataStore DS) {
        super(DS);
    }
    
    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        // Same flow as ADD, but the carry flag is included in the sum.
        Decode3OperandMath(encoding[0]);
        // Add WREG or Literal
        switch (GetSrcMode())
        {
        // Dst mode handled in calling function
        case AM_INDEXP	:
            pr.LoadAluRL(this);		
            pr.GenerateWDstAddress(this);
            break;
        default			:
            pr.LoadAluRWGen(this);
            break;
        }
        // Carry in comes from the current status bits.
        pr.GetAluPtr().AddC();
        pr.UnLoadAlu(this);
        // Handle Post-Decrement / Increments
        pr.ProcessPostDecInc(this);		
    }
}
