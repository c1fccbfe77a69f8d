package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class OPTION extends BaselineInstruction {
    
    protected NMMR OPTION;
    protected NMMR WREG;

	/**
	 * Creates the instruction.
	 *
	 * @param DS	SimulatorDataStore  	Reference to simulator data store.
	 */
	public OPTION(SimulatorDataStore DS) {
		super(DS);
		statusAffected = 0L;

		// Get handles to all of the NMMR's that we'll need.
		OPTION = processor.getNMMRSet().getNMMR("OPTION_REG");
		// Some parts name this register OPTION_REG and others OPTION; the second lookup covers the
		// latter, and OPTION stays null if neither exists.
		if (OPTION == null) {
			OPTION = processor.getNMMRSet().getNMMR("OPTION");
		}
		WREG = processor.getNMMRSet().getNMMR("WREG");
	}

	@Override
	public void execute(DisAsm.Instruction instruction) {

		// Update the trace information.
		dmSrcAddress = WREG.getAddress();
		dmSrcData = WREG.read();

		// Perform the operation
		OPTION.write(WREG.read() & 0xFF);

		// Turn on the read notice async write process for the WREG register.
		readNotificationManager.notify(WREG.getAddress());

		// Update the trace information.
		dmDestAddress = OPTION.getAddress();
		dmDestData = WREG.read();
		// Records the trace with WREG as the source and OPTION as the destination.
		setStatusBitForTrace(8192L);
	}
}
