package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

/*
	The Reset instruction forces a software reset of the device.
	Only enhanced midrange devices support it; here it is simulated as an MCLR Reset.
*/
public class RESET extends MidrangeInstruction
{
    public RESET(SimulatorDataStore DS)
    {
        super(DS);
        statusAffected = 0x0000001F;
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        // On non-enhanced cores the instruction is ignored, and no reset or observer event
        // happens.
        if (!processor.getIsCooper()) return;

        // Observers get the event first, so they see the state as it was before resetMCLR clears
        // it.
        processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.RESET_INSTRUCTION, this);
        processor.resetMCLR();
    }

}
