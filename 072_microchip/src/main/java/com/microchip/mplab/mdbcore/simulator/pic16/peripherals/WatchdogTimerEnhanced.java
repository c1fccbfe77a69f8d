/*
 * Simulates a watchdog timer whose run state comes from the WDTE config value, the SWDTEN bit and
 * the processor's operating mode, and whose timeout comes from a prescaler in WDTPS. One inner
 * Observer listens to config, SFR and processor events and re-evaluates the run state. While
 * running, the peripheral sits on the active list, and each update call adds one instruction's
 * time to a counter. On reaching the target it clears TO and PD, announces expiry, and then either
 * resets the device or wakes it.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

public class WatchdogTimerEnhanced extends PeripheralDefault {

	/**
	 * Single-bit masks indexed by bit position; bitWDTPS plus the number of prescaler fields must
	 * stay within these eight entries.
	 */
	protected static int[]				BIT_MASKS						= {1,2,4,8,16,32,64,128};
	
	protected static final String  KEY_PD		= "PD";
	protected static final String  KEY_SWDTEN	= "SWDTEN";
	protected static final String  KEY_TO		= "TO";
	protected static final String  KEY_WDTE		= "WDTE";
	protected static final String  KEY_WDTPS	= "WDTPS";
	
	/**
	 * Nanoseconds per prescaler step; the timeout is currentScale times this value.
	 */
	protected static final long NS_PER_WDT_TICK = 31250l;


	protected class Observer implements Config.ConfigObserver, SFR.SFRObserver, Processor.ProcessorObserver {
		@Override
		public void update(ConfigEvent event) {
			// The updating flag blocks nested config or SFR notifications raised while a
			// re-evaluation is already under way; processor events are not gated by it.
			if (!updating) {
				MPLABLogger.mplog.fine("Peripheral WatchdogTimer received config word changed notice");
				updating = true;
				checkWDTRunState();
				updating = false;
			}
		}

		@Override
		public void update(SFR generator, SFREvent event, SFREventSource source) {
			if (!updating) {
				MPLABLogger.mplog.fine("Peripheral WatchdogTimer received RCON change notice ");
				updating = true;
				checkWDTRunState();
				updating = false;
			}
		}

		@Override
		public void notify(ProcessorEvent event, Object eventObject) {
			handleProcessorEvent(event);
		}
	}

	protected int		bitWDTPS		= 0;
	protected Config	configWDTE		= null;
	/**
	 * Kept between calls so that a prescaler change can be detected and the count cleared.
	 */
	protected int		currentScale	= 32;

	protected String fieldPD		= null;
	protected String fieldTO		= null;
	protected String fieldWDTPS		= null;
	protected String fieldSWDTEN	= null;
	protected int	 maskWDTPS		= 0;
	/**
	 * Time added to wdtCounter on each update call, read once in init from the processor.
	 */
	protected long 	 nanosPerCycle	= 0;

	protected PeripheralSet periphSet			= null;
	protected Processor 	processor			= null;
	protected SFR			sfrPD				= null;
	protected SFR			sfrSWDTEN			= null;
	protected SFR			sfrTO				= null;
	protected SFR			sfrWDTPS			= null;
	protected long			targetWDT			= 0l;
	protected boolean		updating			= false;
	protected boolean		usingPSBitFields	= false;
	protected long 			wdtCounter			= 0;
	protected boolean		wdtRunning			= false;

	public WatchdogTimerEnhanced(String name) {
		super(name);
	}

	@Override
	public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
		super.init(ds, pd);
		
		processor = dataStore.getProcessor();
		periphSet = processor.getPeripheralSet();
		nanosPerCycle = processor.getNanoSecondsPerInstruction();

		configWDTE = getConfig(KEY_WDTE);
		
		sfrPD = getSFR(KEY_PD);
		if (sfrPD != null) {
			fieldPD = getSFRFieldDesc(KEY_PD).getName();
		}
		sfrSWDTEN = getSFR(KEY_SWDTEN);
		if (sfrSWDTEN != null) {
			fieldSWDTEN = getSFRFieldDesc(KEY_SWDTEN).getName();
		}
		sfrTO = getSFR(KEY_TO);
		if (sfrTO != null) {
			fieldTO = getSFRFieldDesc(KEY_TO).getName();
		}
		sfrWDTPS = getSFR(KEY_WDTPS);
		if (sfrWDTPS != null) {
			fieldWDTPS = getSFRFieldDesc(KEY_WDTPS).getName();
		}

		// a field name containing a digit means WDTPS is split into single-bit fields
		if (fieldWDTPS != null && fieldWDTPS.contains("0")) {
			// Example: a lowest bit of 1 with five fields, WDTPS0 to WDTPS4, builds the mask 0x3E
			// over bits 1 to 5.
			usingPSBitFields = true;
			// determine bitWDTPS and maskWDTPS:
			// get lowest bit location of the prescaler bits
			bitWDTPS = (int)getSFRFieldDesc("WDTPS").getBit();
			// count the single-bit fields to decide how many bits are in the prescaler
			int numFields = dataStore.getSFRFieldsMatchingPattern(sfrWDTPS.getName(),"WDTPS"+"[0-9]").size();
			// start increasing mask
			for (int b=bitWDTPS; b<bitWDTPS+numFields; b++) {
				maskWDTPS |= BIT_MASKS[b];
			}
		}
		Observer observer = new Observer();
		// init requires the SWDTEN register and the WDTE config to exist, since both are observed
		// here and later read directly.
		sfrSWDTEN.addObserver(observer);
		if (sfrWDTPS != null && sfrWDTPS != sfrSWDTEN)	{  // WDTPS may share its register with SWDTEN
			sfrWDTPS.addObserver(observer);
		}
		configWDTE.addObserver(observer);
		processor.addObserver(observer);

		// Evaluates the state once at start-up, so a watchdog enabled by config runs before any
		// event arrives.
		checkWDTRunState();
	}
	
	/** Responds to changes of source value for the running state */
	protected void checkWDTRunState() {
		// Entering the running state clears the count and joins the active list. Staying running
		// only recomputes the target, keeping the count unless the prescale changed. Any
		// non-running result removes the peripheral from the list.
		boolean prevWDTRunning = wdtRunning;
		wdtRunning = determineRunState();
		if (wdtRunning) {
			targetWDT = determineTargetWDT();
			if (!prevWDTRunning) {
				wdtCounter = 0;
				periphSet.addToActivePeripheralList(this);
			}
		} else {
			periphSet.removeFromActivePeripheralList(this);
		}
	}
	
	/** Checks for bit state changes while determining running state */
	public boolean determineRunState() {
		boolean retVal = true;
		// Case 1 follows the SWDTEN bit, case 2 runs except in SLEEP or IDLE, and case 3 always
		// runs; any other WDTE value keeps the initial true.
		switch ((int)configWDTE.get()) {
			case 0: {
				retVal = false;
				break;
			}
			case 1: {
				retVal = (sfrSWDTEN.getFieldValue(fieldSWDTEN) == 1);
				break;
			}
			case 2: {
				retVal = !(processor.getOperatingMode() == OperatingMode.SLEEP ||
						   processor.getOperatingMode() == OperatingMode.IDLE);
				break;
			}
			case 3: {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Changes our perception of the WDT target based upon changes to the flags
	 * 
	 * @return the current WDT target
	 */
	protected long determineTargetWDT() {
		int prevScale = currentScale;
		// With no WDTPS register, this out-of-range value falls to the default, giving a prescale
		// of 32.
		int psValue = Integer.MAX_VALUE;
		if (sfrWDTPS != null) {
			if (usingPSBitFields) {
				// get bit == lowest bit location others are relative to it
				psValue = (((int)sfrWDTPS.read() & maskWDTPS) >> bitWDTPS);
				
			} else {
				psValue = (int)sfrWDTPS.getFieldValue(fieldWDTPS);
			}
		}
		// Each value n from 0 to 18 maps to 32 << n; anything else falls back to 32.
		switch (psValue) {
			case 0:  { currentScale = 32; break; }
			case 1:  { currentScale = 64; break; }
			case 2:  { currentScale = 128; break; }
			case 3:  { currentScale = 256; break; }
			case 4:  { currentScale = 512; break; }
			case 5:  { currentScale = 1024; break; }
			case 6:  { currentScale = 2048; break; }
			case 7:  { currentScale = 4096; break; }
			case 8:  { currentScale = 8192; break; }
			case 9:  { currentScale = 16384; break; }
			case 10: { currentScale = 32768; break;}
			case 11: { currentScale = 65536; break; }
			case 12: { currentScale = 131072; break;} 
			case 13: { currentScale = 262144; break;}
			case 14: { currentScale = 524288; break; }
			case 15: { currentScale = 1048576; break; }
			case 16: { currentScale = 2097152; break; }
			case 17: { currentScale = 4194304; break; }
			case 18: { currentScale = 8388608; break; }
			default: { currentScale = 32; break; }
		}
		if (currentScale != prevScale) {
			wdtCounter = 0;
		}
		// Example: prescaler 5 gives 1024 × 31250 = 32,000,000 ns. The long constant widens the
		// int scale, so even the largest case, 8388608 × 31250, does not overflow.
		return currentScale * NS_PER_WDT_TICK;
	}

	protected void handleProcessorEvent(Processor.ProcessorObserver.ProcessorEvent event) {
		// Each listed event clears the count, sets TO and PD back to 1 and re-evaluates the run
		// state; other events are ignored.
		switch (event) {
			case IDLED:
			case SLEEP_ENTERED:
			case POWER_SAVE_ENTERED:
			case WAKEUP:
			case WATCHDOG_TIMER_CLEARED:
				wdtCounter = 0;
				sfrTO.privilegedSetFieldValue(fieldTO, 1);
				sfrPD.privilegedSetFieldValue(fieldPD, 1);
				checkWDTRunState();
		}
	}

	@Override
	public void update() {
		if (wdtRunning) {
			// Example: with 250 ns per cycle and a 32,000,000 ns target, overflow fires on the
			// 128,000th call.
			wdtCounter += nanosPerCycle;
			if (wdtCounter >= targetWDT) {
				overflow();
			}
		}
	}

	//=================================
	// internal helper methods
	//=================================

	/*
	 * Clears TO and PD and notifies observers; resets the device when running
	 * (or when WDTE is 2), otherwise wakes it from sleep/idle.
	 */
	protected void overflow() {
		// The counter is cleared first, so the next timeout counts from zero whether the device is
		// reset or woken.
		wdtCounter = 0;
		sfrTO.privilegedSetFieldValue(fieldTO, 0);
		sfrPD.privilegedSetFieldValue(fieldPD, 0);
		processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.WATCHDOG_TIMER_EXPIRED, this);
		// By operator precedence the test reads as (not SLEEP and not IDLE) or WDTE == 2.
		if (processor.getOperatingMode() != OperatingMode.SLEEP &&
			processor.getOperatingMode() != OperatingMode.IDLE  ||
			configWDTE.get() == 2) {
			((ProcessorDefault)processor).resetMCLR();
		} else {
			processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.WATCHDOG_TIMER);
		}
	}

	@Override
	public void reset() {
		// Clears the count, then re-evaluates the run state and the prescaler target.
		wdtCounter = 0;
		checkWDTRunState();
	}

}
