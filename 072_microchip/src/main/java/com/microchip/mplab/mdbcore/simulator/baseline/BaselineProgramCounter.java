/*
 * Keeps the simulated program counter within program memory and copies its low byte into PCL. An
 * observer on PCL rebuilds the full PC when simulated code writes PCL. init must run first,
 * because it loads the step size, the limit and the registers.
 */
package com.microchip.mplab.mdbcore.simulator.baseline;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BaselineProgramCounter {

    protected SimulatorDataStore dataStore;
    protected long pc;
    protected long pcInc;
    protected long maxPC;
    protected SFR PCL = null;
    protected SFR STATUS = null;
    protected PCLObserver pclobserver = new PCLObserver();
    protected boolean updating = false;
    /**
     * Mode for the next PCL write. It is set through setChangePCType and put back to 0 once used.
     */
    protected int changePCType = 0;

    public BaselineProgramCounter() {
	dataStore = null;
	pc = 0;
    }

    public void init(SimulatorDataStore DS) {
	dataStore = DS;
	pcInc = dataStore.getProgInc();
	maxPC = dataStore.getMaxPC();
	PCL = dataStore.getProcessor().getSFRSet().getSFR("PCL");
	STATUS = dataStore.getProcessor().getSFRSet().getSFR("STATUS");
	if (PCL != null) {
	    PCL.addObserver(pclobserver);
	}
	pc = 0;
    }

    public long getPC() {
	return pc;
    }

    public long getNextPC() {
	long nextPC = pc + pcInc;
	// The address wraps to 0 rather than to the remainder past maxPC.
	if (nextPC >= maxPC) {
	    nextPC = 0;
	}
	return nextPC;
    }

    public void setPC(long newPC) {
	// Example: with maxPC 0x200, an address of 0x205 becomes 5. The updating flag makes the
	// observer ignore this write of the low byte, so the write does not come back as a jump.
	pc = newPC % maxPC;
	updating = true;
	PCL.writeWithoutNotify((pc & 0xFF));
	updating = false;
    }

    public void incPC() {
	long newPC = pc + pcInc;
	if (newPC >= maxPC) {
	    newPC = 0;
	}
	setPC(newPC);
    }

    public void setChangePCType(int type) {
	changePCType = type;
    }

    protected class PCLObserver implements SFR.SFRObserver {

	@Override
	public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
	    if (!updating && event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
		if (changePCType == 1) {
		    setPC((pc & 0x100) | (PCL.read() & 0xFF) | ((STATUS.read() & 0x60) >>> 5) << 9);
		    changePCType = 0;
		}
		if (changePCType == 2) {
		    // STATUS bits 5 and 6 become PC bits 9 and 10. For example, PCL 0x34 with STATUS 0x40
		    // gives 0x434.
		    setPC((PCL.read() & 0xFF) | ((STATUS.read() & 0x60) >>> 5) << 9);
		    changePCType = 0;
		} else {
		    // Keeps PC bits 8 to 10 from the old PC, so PC 0x2AB with a PCL write of 0x10 gives
		    // 0x210.
		    setPC((pc & 0x700) | PCL.read());
		}
	    }
	}
    }
}
