/*
 * ASR variant: the inherited execute does the shift, after which extra cycles are requested by
 * instruction type alone.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ASR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class ASR_lightning extends ASR {

    public ASR_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        super.execute(instruction);

        // No destination location is involved, so only getInstructionType's TWO_CYCLE value shapes
        // this request.
        pr.requestExtraCycles(getInstructionType());
    }
    
    /**
     * Fed into requestExtraCycles by execute, so this is the single place that sets the extra
     * cycle count's type.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }
    
}
