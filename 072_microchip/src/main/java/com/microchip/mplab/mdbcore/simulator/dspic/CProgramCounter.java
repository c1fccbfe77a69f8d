package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Program Counter implementation
 */
//------------------------------------------------------------------------------
public class CProgramCounter
//------------------------------------------------------------------------------
{
	private long pcMax;			/* maximum Program Counter value */
	private long pcInc;			/* Program Counter increment value */
	private SFR pcL;
	private SFR pcH;
	private Processor pr;
	private SimulatorDataStore dataStore;
    private ObserverPCL observerPCL;
    private ObserverPCH observerPCH;
/**
 * The constructor
 */
public CProgramCounter(SimulatorDataStore DS)
//------------------------------------------------------------------------------
{
	dataStore = DS;
    pcInc = dataStore.getProgInc();
    pcMax = dataStore.getMaxPC();
    pr = dataStore.getProcessor();

	SFRSet sfrSet = pr.getSFRSet();
	pcL = sfrSet.getSFR("PCL");
	pcH = sfrSet.getSFR("PCH");

    // A missing PCL or PCH register gets no observer; SetPC still writes both, so both must exist
    // once the PC is set.
    if(pcL != null) {
        observerPCL = new ObserverPCL();
        pcL.addObserver(observerPCL);
    }

	if(pcH != null) {
		observerPCH = new ObserverPCH();
		pcH.addObserver(observerPCH);
	}

    valPC = 0L;
}

/**
 * Gets current Program Counter value.
 * @return a long value corresponding to the PC value
 */
public long GetPC()
//------------------------------------------------------------------------------
{
    return valPC;
}

/**
 * Calculates the next Program Counter value.
 * @return a long value corresponding to the value of the next Program Counter
 */
public long GetNextPC()
//------------------------------------------------------------------------------
{
    long pc = valPC;

    pc += pcInc;
    // Valid PCs are 0..pcMax-1, so reaching pcMax wraps to 0.
    if(pc >= pcMax) {
       pc = 0;	// wrap around !!
    }

	return pc;
}

/**
 * Calculates the previous Program Counter value.
 * @return a long value corresponding to the value of the previous Program Counter
 */
public long GetPreviousPC()
//------------------------------------------------------------------------------
{
	long pc = valPC;
	pc -= pcInc;
	// A step back below 0 wraps to the last valid address pcMax-pcInc.
	if(pc < 0) {
		pc = pcMax - pcInc;
	}

	return pc;
}

/**
 * Increments the Program Counter to the next Program Counter value.
 * This method returns true if the Program Counter has wrapped around to the beginning.
 * @return a boolean indicating true if the Program Counter was wrapped to beginning of memory.
 */
public boolean	IncPC()
//---------------------------------------------------------------------
{
    long pc = GetPC();

	pc += pcInc;
    // Wrapping sets the PC to 0, flags the wrap on the processor and returns true; the caller
    // decides whether to halt.
    if(pc >= pcMax) {
		SetPC(0);
		SetWrapWarning();
		return true;
	}

	SetPC(pc);
    return false;
}


/**
 * Gets the maximum value that the PC can be set to.
 * @return a long value corresponding to the PC maximum value
 */
public long GetMaxPC()
//------------------------------------------------------------------------------
{
	return pcMax;
}

/**
 * Directly updates the Program Counter to a new value.
 */
public void SetPC(long newPC)
//------------------------------------------------------------------------------
{
    // The modulo keeps the stored PC in range, but the registers below receive the unreduced
    // newPC.
    valPC = newPC % pcMax;  // make sure the PC is within bounds
	// The flag stops the observers from calling SetPC again for this write.
	updating = true;

	// Written without notify so the PC is mirrored into PCL and PCH without firing observers.
	pcL.privilegedWriteWithoutNotify(newPC & 0x0000ffffL);
	pcH.privilegedWriteWithoutNotify((newPC >> 16) & 0x0000ffffL);

	updating = false;
}


/**
 * Flags on the processor that the PC has wrapped.
 */
public void SetWrapWarning()
//------------------------------------------------------------------------------
{
	pr.setPCWrapped(true);
}



// ------------------------------------------------------------------------
// Nested Classes
// ------------------------------------------------------------------------

/**
 * PCL observer - gets notified when the PCL register changes
 * and sets the Program Counter value.
 */
private class ObserverPCL implements SFR.SFRObserver
//--------------------------------------------------------------------------
{
	private long newPCL;

	public void update(SFR generator, SFREvent event, SFREventSource source)
	{
		// Only internal changes resync the PC; other event sources are ignored.
		if(event == SFREvent.SFR_CHANGED) {
			if(source == SFREventSource.INTERNAL) {
				if(!updating) {
					// The PC is rebuilt from both halves, e.g. PCH 0x0001 and PCL 0x2340 give
					// 0x12340.
					SetPC(pcH.read() << 16 | pcL.read());
				}
			}
		}
	}
}

/**
 * PCH observer - gets notified when the PCH register changes
 * and sets the Program Counter value.
 */
private class ObserverPCH implements SFR.SFRObserver
//--------------------------------------------------------------------------
{
	private long newPCH;

	public void update(SFR generator, SFREvent event, SFREventSource source)
	{
		if(event == SFREvent.SFR_CHANGED) {
			if(source == SFREventSource.INTERNAL) {
				if(!updating) {
					SetPC(pcH.read() << 16 | pcL.read());
				}
			}
		}
	}
}


// ------------------------------------------------------------------------
// Private variables data members
// ------------------------------------------------------------------------
private long valPC = 0;
/**
 * True only during SetPC's own register writes.
 */
private boolean updating;
}
