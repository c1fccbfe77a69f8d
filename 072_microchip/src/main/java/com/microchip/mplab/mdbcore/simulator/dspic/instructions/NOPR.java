package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class NOPR extends Instruction30xxxx {

	public NOPR(SimulatorDataStore DS) {
		super(DS);
	}
    
    @Override
    public void execute(DisAsm.Instruction instruction) {
        // NOP read operation read value but does not store it
    	pr.ClearRAW();
    }

}
