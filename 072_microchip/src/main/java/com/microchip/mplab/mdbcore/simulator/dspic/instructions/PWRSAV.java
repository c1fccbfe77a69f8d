/*
 * Enters a low-power mode, with bit 0 of the opcode selecting Idle (1) or Sleep (0). It clears
 * WDTO, requests the operating mode and sets the matching RCON flag.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class PWRSAV extends Instruction30xxxx {

	public PWRSAV(SimulatorDataStore DS) {
		super(DS);
	}
    
    @Override
    public void execute(DisAsm.Instruction instruction) {
    	// Only bit 0 is kept, so an opcode ending in binary 1 gives literal 1 and Idle, and one
    	// ending in 0 gives Sleep.
    	SetLiteral(encoding[0]&0X00000001);
        pr.Delay();
		// Power saving was not entered because of a WDT timeout:
		pr.getSFRSet().getSFR("RCON").setFieldValue("WDTO", 0);
		// And disable clocks accordingly:
		if (GetLiteral() != 0) {
		  // Idle:
		  pr.requestOperatingMode(OperatingMode.IDLE, null);
		  pr.getSFRSet().getSFR("RCON").setFieldValue("IDLE", 1);
		}
		else {
			// Sleep:
			pr.requestOperatingMode(OperatingMode.SLEEP, null);
			pr.getSFRSet().getSFR("RCON").setFieldValue("SLEEP", 1);
		}

    	// The watchdog peripheral is reset only when this device has one.
    	if(pr.getPeripheralSet().HasPeripheral("WDT"))
    		pr.getPeripheralSet().getPeripheral("WDT").reset();
        pr.ClearRAW();
    }

}
