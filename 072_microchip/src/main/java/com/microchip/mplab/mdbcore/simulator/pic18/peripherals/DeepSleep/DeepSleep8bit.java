package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.DeepSleep;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.DeepSleep;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.DeepSleepState;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;
import com.microchip.mplab.mdbcore.simulator.pic18.ProcessorPIC18;

/**
 *  A default deep sleep implementation for 8-bit devices.
 */
public class DeepSleep8bit extends DeepSleep {
	/**
	 * A holder for the SFRs and their bit field meta data.
	 */
	protected PeripheralSFRData<DeepSleepField.DeepSleepSFR, DeepSleepField> sfrData = null;

	/**
	 * An observer that is used monitor writes to SFRs and uses these events to control the deep
	 * sleep state.
	 */
	private DeepSleepObserver observer = null;
	/**
	 * When true, entering sleep requests RETENTION_DEEP_SLEEP instead of DEEP_SLEEP.
	 */
	protected boolean retainModeActive = false;
	private boolean dswakeAvailable = false;

	/**
	 * Instantiates the DeepSleep8bit class.
	 *
	 * @param name The name of this peripheral taken from its peripheral data file and used to
	 * identify the peripheral in the simulator's data store.
	 */
	public DeepSleep8bit(String name) {
		super(name);
	}
	
	/**
	 * Completes the initialization of the deep sleep module. The deep sleep module needs to have
	 * completed peripheral registration with the processor so that it can be notified during state
	 * transitions.
	 *
	 * @param DS The simulator data store to attach to the deep sleep module.
	 * @param PD The parameters for deep sleep provided by the processor's configuration file.
	 */
	@Override
	public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
		super.init(DS, PD);

		String argPattern = PD.getParam(0).getPattern();
		String picName = DS.getAssembly().GetDeviceName();
		boolean deepSleepSupported = false;

		// This processor observer is registered on devices without deep sleep; supported
		// devices register theirs below.
		if (picName.contains("L")) {
			processor.addObserver(new DeepSleepProcessorObserver());
		}
		
		// Device names containing "L" are treated as lacking deep sleep, and sfrData and the SFR
		// observers then stay null.
		if (!picName.contains("L")) {
			deepSleepSupported = true;
		}

		if (deepSleepSupported) {
			sfrData = 
				new PeripheralSFRData<DeepSleepField.DeepSleepSFR, 
									  DeepSleepField>(DS, PD, argPattern, DeepSleepField.DeepSleepSFR.class, DeepSleepField.class, null);

			// The processor observer for supported devices is registered here, and it forwards
			// every operating-mode transition.
			processor.addObserver(new DeepSleepProcessorObserver());
			
			observer = new DeepSleepObserver();
			
			// Missing SFRs are detected by the asserts, which only fire with assertions enabled,
			// and the failure is rethrown as the data store's init exception.
			try{
				SFR sfrDSCON = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSCONH);
				assert sfrDSCON != null : DeepSleepField.DeepSleepSFR.DSCONH.name() + " not found.";
				sfrDSCON.addObserver(observer);
				
				SFR gpr = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSGPR0);
				assert gpr != null : DeepSleepField.DeepSleepSFR.DSGPR0.name() + " not found.";
				gpr.addObserver(observer);
				
				gpr = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSGPR1);
				assert gpr != null : DeepSleepField.DeepSleepSFR.DSGPR1.name() + " not found.";
				gpr.addObserver(observer);				
			} catch (AssertionError ae) {
				SimulatorException se = sfrData.getFailInitException();
				throw new SimulatorException(se.getType(), se.getLocalizedMessage());
			}
		}
	}

	/**
	 * Write the wake source to the DSWAKEL and DSWAKEH SFR.
	 * @param wake The source that woke the processor.
	 */
	protected void writeWakeSource(ProcessorWakeSource wake) {
		// The current values are read first so that setting one wake bit keeps the other bits
		// already in DSWAKEL and DSWAKEH.
		long wakeLVal = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSWAKEL).read();
		long wakeHVal = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSWAKEH).read();
		
		if (wake != null) {
			switch(wake) {
				case DEEP_SLEEP_WDT:
					wakeLVal = sfrData.setFieldValue(DeepSleepField.DeepSleepSFR.DSWAKEL, DeepSleepField.DSWDT, wakeLVal, 1);
					break;
				case INT0_INTERRUPT:
					wakeHVal = sfrData.setFieldValue(DeepSleepField.DeepSleepSFR.DSWAKEH, DeepSleepField.DSINT0, wakeHVal, 1);
					break;
				case MCLR:
					wakeLVal = sfrData.setFieldValue(DeepSleepField.DeepSleepSFR.DSWAKEL, DeepSleepField.DSMCLR, wakeLVal, 1);
					break;
				case POR:
					wakeLVal = sfrData.setFieldValue(DeepSleepField.DeepSleepSFR.DSWAKEL, DeepSleepField.DSPOR, wakeLVal, 1);
					break;
				case RTCC_EXPIRE:
					// This case has no break but falls only into the empty default.
					wakeLVal = sfrData.setFieldValue(DeepSleepField.DeepSleepSFR.DSWAKEL, DeepSleepField.DSRTC, wakeLVal, 1);
				default:
			}
		}

		// Both registers are written back even when wake is null or unmatched, which rewrites
		// their unchanged values.
		sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSWAKEL).privilegedWrite(wakeLVal);
		sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSWAKEH).privilegedWrite(wakeHVal);
	}


	/**
	 * Clear the wake source in the DSWAKEL and DSWAKEH SFRs.
	 */
	protected void clearWakeSource() {
		SFR dswake = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSWAKEL);
		dswake.privilegedWrite(0);
		dswake = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSWAKEH);
		dswake.privilegedWrite(0);
	}

	/**
	 * Stores the general purpose registers to internal storage (i.e. a snapshot).
	 */
	protected void storeGPRegisters() {
		/* Save the current state of the general purpose registers. */
		sfrData.takeSnapshot(DeepSleepField.DeepSleepSFR.DSGPR0);
		// The snapshots taken here are what restoreGPRegisters writes back after wake.
		sfrData.takeSnapshot(DeepSleepField.DeepSleepSFR.DSGPR1);
	}
	
	/**
	 * Restores the general purpose registers from the internal storage (i.e. a snapshot).
	 */
	protected void restoreGPRegisters() {
		SFR sfrDSGPR0 = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSGPR0);
		SFR sfrDSGPR1 = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSGPR1);
		sfrDSGPR0.privilegedWrite(sfrData.getLastSnapshot(DeepSleepField.DeepSleepSFR.DSGPR0));
		sfrDSGPR1.privilegedWrite(sfrData.getLastSnapshot(DeepSleepField.DeepSleepSFR.DSGPR1));
	}
	
	/**
	 * Asserts the deep sleep field in the WDTCON sfr. This field is used by software to determine
	 * the cause of a reset.
	 */
	protected void assertDeepSleepReset() {
		long wdtconVal = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.WDTCON).read();
		wdtconVal = sfrData.setFieldValue(DeepSleepField.DeepSleepSFR.WDTCON, DeepSleepField.DS, wdtconVal, 1);
		sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.WDTCON).privilegedWrite(wdtconVal);
	}
	
	/**
	 * An inner class that is used to track processor state transitions.
	 */
	private class DeepSleepProcessorObserver
		implements Processor.ProcessorObserver {
		
		/**
		 * Only events whose payload is an OperatingMode reach the state logic; others are ignored.
		 */
		public void notify(ProcessorEvent event, Object eventObject) {
			if ((eventObject != null) && (eventObject instanceof OperatingMode)) {
				processCoreTransition(event, (OperatingMode) eventObject);
			}
		}
	}
	
	/**
	 * An inner class used to detect when a write occurs to a register that can potentially start
	 * the deep sleep state machine (i.e. the DSCONH register) or update a general purpose register.
	 * When the deep sleep bit is set the DSCONH register is the watch point that kicks off
	 * the state machine.
	 */
	private class DeepSleepObserver
		implements SFR.SFRObserver {
	
		/**
		 * When a write occurs to the DSCONH SFR the deepsleep module starts it's processing. When
		 * a write occurs to one of the deep sleep GPRs (i.e. DSGPR0 or DSGPR1) the written value is
		 * stored.
		 */
		public void update(SFR generator, SFREvent event, SFREventSource source) {
			// Only INTERNAL changed events are handled; other sources and event types are ignored.
			boolean internalWrite = (source == SFREventSource.INTERNAL);
			boolean changeEvent = (event == SFR.SFRObserver.SFREvent.SFR_CHANGED);

			String registerName = generator.getName();
			SFR dsconh = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSCONH);
			SFR gpr0 = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSGPR0);
			SFR gpr1 = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSGPR1);

			if ((internalWrite) && (changeEvent)) {
				if (registerName.equals(dsconh.getName())) {
					// The old stored DSCONH value becomes the snapshot before the new value is
					// stored, so configure() can compare old with new.
					sfrData.takeSnapshot(DeepSleepField.DeepSleepSFR.DSCONH);
					sfrData.setStoredValue(DeepSleepField.DeepSleepSFR.DSCONH, generator.read());
					configure();
				} else 	if (registerName.equals(gpr0.getName())) {
					sfrData.setStoredValue(DeepSleepField.DeepSleepSFR.DSGPR0, generator.read());
				} else 	if (registerName.equals(gpr1.getName())) {
					sfrData.setStoredValue(DeepSleepField.DeepSleepSFR.DSGPR1, generator.read());
				}
			}
		}
	}

	/**
	 * Allows subclasses to indicate whether the wake timer has been fully programmed and is ready
	 * to start. The current state of the wake timer after the transition between Run and Sleep
	 * (or Idle) has occurred should be taken into account (e.g. is the selected clock source
	 * stable).
	 *
	 * @return <code>true</code> if all of the options for the wake timer have been set and the wake
	 * timer is ready to operate; <code>false</code> if the wake timer is not ready to begin
	 * counting.
	 */
	@Override
	protected boolean countIsReady() {
		// Any count of zero or more counts as ready; a negative count means not ready.
		return (currentCount >= 0);
	}

	/**
	 * Allows for a pre initialization delay for a fixed amaount of time.
	 * @return The number of processor cycles or -1 to start counting immediately.
	 */
	@Override
	protected int getCycleWindow() {
		// A one-cycle window before counting starts.
		return 1;
	}

	/**
	 * When the DSEN bit of DSCONH has changed, and REGSLP is set while IDLEN is cleared, sets the
	 * deep sleep state machine to check its counter. The wake source SFRs are cleared.
	 */
	@Override
	protected void configure() {
		long dsconVal = sfrData.getStoredValue(DeepSleepField.DeepSleepSFR.DSCONH);
		long compareDSCON = sfrData.getLastSnapshot(DeepSleepField.DeepSleepSFR.DSCONH);
		// XOR keeps only the bits that changed, so a write that leaves DSEN unchanged does
		// nothing.
		long changed = dsconVal ^ compareDSCON;
		
		if (sfrData.getFieldValue(DeepSleepField.DeepSleepSFR.DSCONH, DeepSleepField.DSEN, changed) > 0) {
			long wdtconVal = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.WDTCON).read();
			boolean regslpSet = sfrData.getFieldValue(DeepSleepField.DeepSleepSFR.WDTCON, DeepSleepField.REGSLP, wdtconVal) == 1;
			long oscconVal = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.OSCCON).read();
			boolean idlenCleared = sfrData.getFieldValue(DeepSleepField.DeepSleepSFR.OSCCON, DeepSleepField.IDLEN, oscconVal) == 0;
			
			// Deep sleep is armed only when REGSLP is 1 and IDLEN is 0; the wake sources are
			// cleared either way.
			if ((regslpSet) && (idlenCleared)) {
				this.currentCount = getCycleWindow();
				this.setState(DeepSleepState.COUNTER_CHECK);
				addToActiveList();
			}
	
			clearWakeSource();
		}
	}

	/**
	 * Handles the processor's power save and wake up transitions.
	 *
	 * @param event The processor event.
	 * @param mode The operating mode which defines the power save state.
	 */
	@Override
	protected void processCoreTransition(Processor.ProcessorObserver.ProcessorEvent event, OperatingMode mode) {
		if ((event == Processor.ProcessorObserver.ProcessorEvent.POWER_SAVE_ENTERED) && (mode == OperatingMode.SLEEP)) {
			// Sleep becomes deep sleep only if the state machine has already reached
			// READY_FOR_POWER_SAVE.
			if (this.getState() == DeepSleepState.READY_FOR_POWER_SAVE) {
				if (retainModeActive) {
					processor.requestOperatingMode(OperatingMode.RETENTION_DEEP_SLEEP, ProcessorWakeSource.POR);
				} else {
					processor.requestOperatingMode(OperatingMode.DEEP_SLEEP, ProcessorWakeSource.POR);
				}

				// The GPRs are saved after the mode request, and the resulting mode is recorded so
				// that wake knows which reset to apply.
				storeGPRegisters();
				deepSleepMode = processor.getOperatingMode();
				currentCount = getCycleWindow();
				removeFromActiveList();
			}
		} else if (event == Processor.ProcessorObserver.ProcessorEvent.WAKEUP) {
			if (mode == OperatingMode.RUN) {
				// Only a wake into RUN from one of the two deep sleep modes runs the reset and
				// restore steps.
				if ((deepSleepMode == OperatingMode.DEEP_SLEEP) || (deepSleepMode == OperatingMode.RETENTION_DEEP_SLEEP)) {
					switch(deepSleepMode) {
						// Plain deep sleep gets a full power-on reset, while retention deep sleep
						// only resets this module.
						case DEEP_SLEEP:		((ProcessorPIC18)processor).resetPOR();
												break;
						case RETENTION_DEEP_SLEEP:
												reset();
												break;
					};

					// Wake source, GPR restore and the DS flag are written after the reset so that
					// the reset does not clear them.
					ProcessorWakeSource wake = processor.getWakeSource();
					if (wake != null) {
						writeWakeSource(wake);
					}

					restoreGPRegisters();
					assertDeepSleepReset();

					// RELEASE in DSCONL is set as the last step of waking.
					long dsconVal = sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSCONL).read();
					dsconVal = sfrData.setFieldValue(DeepSleepField.DeepSleepSFR.DSCONL, DeepSleepField.RELEASE, dsconVal, 1);
					sfrData.getMappedSFR(DeepSleepField.DeepSleepSFR.DSCONL).privilegedWrite(dsconVal);
				}
			}
		}
	}
}
