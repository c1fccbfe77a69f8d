/*
 * Puts the simulated processor into SLEEP or IDLE mode. The constructor picks one of two execution
 * models once, based on whether the device has an OSCCON register with an IDLEN field, and execute
 * only delegates to that model. So IDLEN is read at run time only on devices that have it, and the
 * choice stays fixed for the life of the instance.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

import java.util.List;

public class SLEEP extends PIC18Instruction {

    /**
     * This is null when the device has no OSCCON. The idle-check model is chosen only when it is
     * present, so its getFieldValue call never runs on null.
     */
    private SFR oscconSFR = null;
    private ExecutionModel currentModel = null;

    public SLEEP(SimulatorDataStore DS) {

        super(DS);
	
	oscconSFR = DS.getProcessor().getSFRSet().getSFR("OSCCON");
	
	if (oscconSFR != null) {
	    List<SimulatorDataStore.SFRFieldDesc> idleFieldList =
		DS.getSFRFieldsMatchingPattern("OSCCON", "IDLEN");
	    if (!idleFieldList.isEmpty()) {
		currentModel = new ExecuteWithIdleCheck();
	    } else {
		currentModel = new ExecuteNoIdle();
	    }
	} else {
	    currentModel = new ExecuteNoIdle();
	}

	
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

	currentModel.execute(instruction);
    }

    // If OSCCON has an IDLEN bit, that bit determines whether SLEEP or IDLE
    // is performed.
    private class ExecuteWithIdleCheck implements ExecutionModel {
	@Override
	public void execute(DisAsm.Instruction instruction) {
	    // Any nonzero IDLEN value selects IDLE; both models pass null as the second argument.
	    if (oscconSFR.getFieldValue("IDLEN") > 0) {
		processor.requestOperatingMode(OperatingMode.IDLE, null);
	    } else {
		processor.requestOperatingMode(OperatingMode.SLEEP, null);
	    }
	}
    }

    // Without an IDLEN bit, the device always goes to SLEEP.
    private class ExecuteNoIdle implements ExecutionModel {
	@Override
	public void execute(DisAsm.Instruction instruction) {
	    processor.requestOperatingMode(OperatingMode.SLEEP, null);
	}
    }

    
    private interface ExecutionModel {
	abstract void execute(DisAsm.Instruction instruction);
    }

    

}
