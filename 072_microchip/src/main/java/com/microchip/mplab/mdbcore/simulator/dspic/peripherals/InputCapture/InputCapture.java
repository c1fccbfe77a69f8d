/*
 * Simulates one dsPIC input capture module. Edges on its capture pin become timer snapshots held
 * in a four-entry FIFO, which firmware drains through ICxBUF, and capture interrupts are raised
 * through delayed interrupt handlers. init maps the SFRs and pins and registers observers. An
 * observed ICxCON change runs configure, which applies the power-save flag, interrupt postscale,
 * timer source and mode. A pin change runs executeIC, whose capture paths put the module on the
 * active peripheral list so that update can wait one cycle and then read the timer into the queue;
 * reading ICxBUF pops the oldest entry.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.InputCapture;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.Signal;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.InputCapture.InputCaptureField.InputCaptureSFR;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;
import com.microchip.mplab.mdbcore.simulator.peripheral.DelayedInterrupt;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.awt.Color;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import org.openide.util.Lookup;

public class InputCapture extends PeripheralDefault {

	/**
	 * Pairs a pin with the signal name expected on it; the isActive flag, written through
	 * setOwnership, decides whether the pin observer acts on its edges.
	 */
	public static class PinWithSignalName {
		private Pin pin;
		private String name;
		private boolean isActive;
		
		public PinWithSignalName(Pin p, String n) {
			pin = p;
			name = n;
			assert p != null;
			assert n != null;
			assert !n.isEmpty();
			
			isActive = false;
		}
		
		public void setOwnership(boolean o) {
			isActive = o;
		}
		
		public boolean isActive() {
			return isActive;
		}
				
		public void setPin(Pin p) {
			assert p != null;
			pin = p;
		}
		public void setName(String n) {
			assert n != null;
			assert !n.isEmpty();
			name = n;
		}
		
		public Pin getPin() {
			return pin;
		}
		
		public String getName() {
			return name;
		}
		
		/**
		 * Compares the name of the signal currently on the pin with the stored name; the pin must
		 * be a PinDefault or the cast throws ClassCastException.
		 */
		public boolean signalMatches(Pin p) {
			Signal s = ((PinDefault) p).getSignal();
			return s.getName().equals(name);
		}
	}
	
	// this should never happen for a real device, but it if does it's good to be able to discover at runtime
	protected boolean timerAPresent = false;   
	
	/**
	 * Capacity of the capture queue; capture paths only queue a timer read while captureCount is
	 * below it.
	 */
	protected static final int FIFO_SIZE = 4;
	/**
	 * Number of DelayedInterrupt objects that setIRQDelay uses in turn.
	 */
	protected static final int MAX_IRQ_DELAY_HANDLERS = 3;
	
	protected int captureCount;
	/**
	 * Circular queue of timer snapshots; both positions wrap at FIFO_SIZE and captureCount tells
	 * an empty queue from a full one when the positions are equal.
	 */
	protected long captureQueue[] = new long[FIFO_SIZE];
	/**
	 * Only element 0 is written, with the first entry that lands in an empty queue.
	 */
	protected long captureBuffer[] = new long[FIFO_SIZE];
	protected int queueWritePos;
	protected int queueReadPos;
		
	/**
	 * postscaleCounter counts captures toward the ICI postscale, see setInterruptPS;
	 * prescaleCounter counts rising edges toward prescaleSetting.
	 */
	protected int postscaleCounter;
	protected int postscaleSetting;
	protected int prescaleCounter;
	protected int prescaleSetting;
	/**
	 * Starts at the handler count so init's countdown loop builds handlers 2, 1 and 0 and leaves
	 * the index at 0.
	 */
	protected int delayedInterruptIndex = MAX_IRQ_DELAY_HANDLERS;

	protected boolean inPwrSave = false;
	
	protected enum TimerSelection {
		TIMER_A,
		TIMER_B
	};
	
	protected enum InputCaptureState {
		// holds the state machine back for one cycle before the saved state resumes
		WAIT_ONE_CYCLE,    
		
		DELAYED_REMOVE,
		
		READ_TIMER,    // no peripheral or sleep sources
		READ_CLK_SYNC,   // read with clock synch
		RESET_CLK_SYNC,  // reset with clock synch
		READ_CLK_TRIG,   // read with trigger source
		RESET_CLK_TRIG,  // reset with trigger source
		SET_TRIGGER_BIT_TRIG   // set with trigger source
	}
	
	protected enum InputCaptureMode {
		/**
		 * Each constant holds the ICM codes it covers; codes 4 and 5 share one constant and differ
		 * only in prescaleSetting.
		 */
		DETECT_AND_INTERRUPT(0x07),
		
		DETECT_RISING_EDGE_WITHPS(0x04, 0x05),
		DETECT_RISING_EDGE(0x03),
		DETECT_FALLING_EDGE(0x02),
		DETECT_EITHER_EDGE(0x01),
		
		/** releases the pin without resetting the module, unlike OFF which
		 * resets the capture state completely.
		 */
		DISABLED(0x06),
		OFF(0x00);

		private final int[] values;

		private InputCaptureMode(final int... values) {
			this.values = values;
		}

		public int[] value() {
			return values;
		}
	}
	
	protected InputCaptureMode inputCaptureMode;
	
	/**
	 * currentState drives update, which acts only on READ_TIMER and WAIT_ONE_CYCLE; savedState is
	 * the state restored after WAIT_ONE_CYCLE.
	 */
	protected InputCaptureState currentState;
	protected InputCaptureState savedState;
	
	protected boolean prevEdgeLow = false;
	protected Processor processor;
	
	protected SFR sfrICXBUF;
	protected SFR sfrICXCON;
	protected SFR sfrTMRA = null;
	protected SFR sfrTMRB;

	protected PinWithSignalName pinICX;
	
	protected TimerSelection timerSelection;

	protected DelayedInterrupt []interruptHandlers = new DelayedInterrupt[MAX_IRQ_DELAY_HANDLERS];
	
	protected PeripheralSFRData<InputCaptureField.InputCaptureSFR, InputCaptureField> data;

	protected Map<InputCapturePin, PinWithSignalName> pins;

	protected boolean runInPwrSave;
	protected SFR.SFRObserver readObserver;
	protected SFR.SFRObserver controlObserver;
	protected Pin.PinObserver pinObserver;
	
	/**
	 * Set around the module's own ICxCON writes so the write observer does not call configure for
	 * them.
	 */
	protected boolean internalWrite = false;
	
	protected MessageMediator simOutput;
	protected Message userMessage;
	
	MessageHandler warningHandler = null;

	public InputCapture(String name) {
		super(name);		
	}

	/**
	 * Returns the capture engine to its idle state: empties the queue, zeroes the prescale and
	 * postscale settings, clears ICOV and ICBNE, resets every delayed interrupt handler and
	 * deactivates the pin. The handler loop counts the index from three down to zero, so the next
	 * interrupt uses handler 0.
	 */
	public void reset () {
		queueWritePos = 0;
		queueReadPos = 0;
		captureCount = 0;
		postscaleCounter = 0;
		
		postscaleSetting = 0;
		prescaleSetting = 0;
		
		Arrays.fill(captureBuffer, 0);
		Arrays.fill(captureQueue, 0);
		
		inputCaptureMode = InputCaptureMode.OFF;
		long icxconVal = sfrICXCON.read();
		icxconVal = data.setFieldValue(InputCaptureSFR.ICxCON, InputCaptureField.ICOV, icxconVal, 0);
		icxconVal = data.setFieldValue(InputCaptureSFR.ICxCON, InputCaptureField.ICBNE, icxconVal, 0);
		internalWrite = true;   // do not recurse into the configuration update for this reset write
		sfrICXCON.privilegedWrite(icxconVal);
		internalWrite = false;
		
		// reset the delayed interrupt handlers: 
		delayedInterruptIndex = MAX_IRQ_DELAY_HANDLERS;
		while (delayedInterruptIndex > 0) {
			interruptHandlers[--delayedInterruptIndex].reset();
		}
		
		// release the pin ownership.
		pinICX.setOwnership(false);
	}
	
	/**
	 * Accepts an edge only while the queue has room and ICOV is clear. It then activates the pin,
	 * joins the active list and parks the state machine in WAIT_ONE_CYCLE, so the timer is read on
	 * a later update. Otherwise it sets ICOV without notifying observers and queues nothing. Both
	 * paths still pass through the postscale check.
	 */
	protected void capture() {
		long icconVal = sfrICXCON.read();
		
		if ((captureCount < FIFO_SIZE) &&
			data.getFieldValue(InputCaptureSFR.ICxCON, InputCaptureField.ICOV, icconVal) != 1l) {
			pinICX.setOwnership(true);
			processor.getPeripheralSet().addToActivePeripheralList(this);
			delayExecution();
			setInterruptPS();	
		} else {
			icconVal = data.setFieldValue(InputCaptureSFR.ICxCON, InputCaptureField.ICOV, icconVal, 1l);
			internalWrite = true;  // do not trigger the configuration update for single bit-flip
			sfrICXCON.privilegedWriteWithoutNotify(icconVal);
			internalWrite = false;
			setInterruptPS();
		}
	}
	
	/**
	 * Either-edge mode queues a timer read while there is room, but it skips the ICOV check, pin
	 * activation and postscale, and requests an interrupt on every edge even when the queue is
	 * full.
	 */
	private void captureEveryEdge() {
		if (captureCount < FIFO_SIZE) {
			processor.getPeripheralSet().addToActivePeripheralList(this);
			delayExecution();
		}
		setIRQDelay();
	}
	
	/**
	 * Requests an interrupt every postscaleSetting + 1 captures. With ICI = 2 the counter goes 1,
	 * 2, 3, and only the third capture exceeds 2, fires and resets the counter. A setting of 0
	 * fires on every capture.
	 */
	protected void setInterruptPS() {
		long icconVal = sfrICXCON.read();
		
		if (postscaleSetting == 0) {
			setIRQDelay();
			postscaleCounter = 0;
		} else {				
			if (data.getFieldValue(InputCaptureSFR.ICxCON, InputCaptureField.ICOV, icconVal) == 0l) {	 // postscale counting is suspended while ICOV is set
				if (++postscaleCounter > postscaleSetting) {
					setIRQDelay();
					postscaleCounter = 0;
				}
			}
		}
	}
	
	/**
	 * Saves the state only when not already waiting, so a second edge during the wait cannot store
	 * WAIT_ONE_CYCLE as savedState and leave update restoring the wait forever.
	 */
	private void delayExecution() {
		if (currentState != InputCaptureState.WAIT_ONE_CYCLE) {
			savedState = currentState;
		}
		currentState = InputCaptureState.WAIT_ONE_CYCLE;
	}
	
	/**
	 * Puts the current handler on the active list and advances the index modulo three (2 wraps to
	 * 0), so back-to-back requests use different handlers.
	 */
	private void setIRQDelay() {
		processor.getPeripheralSet().addToActivePeripheralList(interruptHandlers[delayedInterruptIndex]);
		if (++delayedInterruptIndex >= MAX_IRQ_DELAY_HANDLERS){
			delayedInterruptIndex = 0;
		}
	}
	
	protected void setIRQPostScale(int i) {
		postscaleSetting = i;
	}
	
	/**
	 * Maps the ICM code to a mode. Codes 1 to 5 and 7 want the pin active, code 6 keeps the mode
	 * but wants the pin inactive, and code 0 resets everything. Code 4 captures on every 4th
	 * rising edge and code 5 on every 16th. Codes outside 0 to 7 change nothing.
	 */
	protected void setMode(int i) {
		boolean setOwnership = false;
		boolean ownershipChange = false;
		
		switch (i){
			case 0x00:
				inputCaptureMode = InputCaptureMode.OFF;
				reset();
				setOwnership = false;
				break;
			case 0x01:
				ownershipChange = true;
				setOwnership = true;
				inputCaptureMode = InputCaptureMode.DETECT_EITHER_EDGE;
				break;
			case 0x02:
				ownershipChange = true;
				setOwnership = true;
				inputCaptureMode = InputCaptureMode.DETECT_FALLING_EDGE;
				break;
			case 0x03:
				ownershipChange = true;
				setOwnership = true;
				inputCaptureMode = InputCaptureMode.DETECT_RISING_EDGE;
				break;
			case 0x04:
				ownershipChange = true;
				setOwnership = true;
				prescaleSetting = 4;
				inputCaptureMode = InputCaptureMode.DETECT_RISING_EDGE_WITHPS;
				break;
			case 0x05:
				ownershipChange = true;
				setOwnership = true;
				prescaleSetting = 16;
				inputCaptureMode = InputCaptureMode.DETECT_RISING_EDGE_WITHPS;
				break;
			case 0x06:
				ownershipChange = false;
				setOwnership = true;
				inputCaptureMode = InputCaptureMode.DISABLED;
				break;
			case 0x07:
				ownershipChange = true;
				setOwnership = true;
				inputCaptureMode = InputCaptureMode.DETECT_AND_INTERRUPT;
				break;
		}

		// we use ownership to track whether we should have it or not.  If we have
		// it but shouldn't, or vice-versa, then we need to prod this.
		if (setOwnership) {
			// The active flag is written only when the pin's owned state differs from the wanted
			// one; code 0 needs nothing here because reset already deactivated the pin.
			boolean pinIsOwned = pinICX.getPin().isOwned();
			if (pinIsOwned != ownershipChange) {
				pinICX.setOwnership(ownershipChange);
			}
		}
}
	
	protected class InputCaptureReadObserver implements SFR.SFRObserver {
		public void update(SFR generator,
				com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREvent event,
				com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREventSource source) {
			
			// Refills ICxBUF from the queue as the read is observed, so each read of ICxBUF pops
			// one entry.
			if (generator.getName().equals(sfrICXBUF.getName())) {
				// read from this point:
				sfrICXBUF.privilegedWrite(getICChar());
			}
		}
	}

	protected class InputCaptureWriteObserver implements SFR.SFRObserver {
		public void update(SFR generator,
				com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREvent event,
				com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREventSource source) {
			if (generator.getName().equals(sfrICXCON.getName())) {			
				// Only changes reported with an INTERNAL source reach configure, and none made
				// while internalWrite is set.
				if (event == SFREvent.SFR_CHANGED && source == SFREventSource.INTERNAL) {
					if (!internalWrite) {
						configure();
					}
				}
			}
		}
	}

	protected static String peripheralObserverNotice(String name, String description, String eventName) {
		return "Peripheral " +name + " received " + eventName + " notice for " + description;
	}
	
	protected class InputCapturePinObserver implements Pin.PinObserver {
		public InputCapturePinObserver() {}
	
		public void update(Pin generator, PinEvent event) {
			MPLABLogger.mplog.fine(peripheralObserverNotice(name, generator.toString(), event.name()));

			// Edges are ignored unless the pin is active and still carries this module's signal. A
			// LOW level after the change counts as a falling edge and any other level as rising.
			if (pinICX.isActive() && pinICX.signalMatches(generator) &&
				event == PinEvent.PIN_CHANGED) {
				boolean negEdgeTransition = false;
				Pin.PinState edgeState = generator.get();
				negEdgeTransition = (edgeState == Pin.PinState.LOW);
				executeIC(negEdgeTransition);
			}
		}
	}
	
	/**
	 * Reads ICxCON and applies its fields. The mode is set last because code 0 runs reset, which
	 * zeroes the postscale setting just taken from ICI. A set ICSIDL bit means the module does not
	 * run in power save.
	 */
	public void configure () {
		long icconVal = sfrICXCON.read();
		if (data.getFieldValue(InputCaptureSFR.ICxCON, InputCaptureField.ICSIDL, icconVal) > 0) {
			this.setRunInPowerSave(false);
		} else {
			this.setRunInPowerSave(true);
		}
				
		this.setIRQPostScale((int)data.getFieldValue(InputCaptureSFR.ICxCON, InputCaptureField.ICI, icconVal));
		this.setTimer((int)data.getFieldValue(InputCaptureSFR.ICxCON, InputCaptureField.ICTMR, icconVal));
		this.setMode((int)data.getFieldValue(InputCaptureSFR.ICxCON, InputCaptureField.ICM, icconVal));
	}
				
	public void setRunInPowerSave(boolean p) {
		runInPwrSave = p;
	}
	
	/**
	 * Dispatches one edge by mode; OFF and DISABLED have no case and ignore edges. With
	 * prescaleSetting 4 the 4th rising edge captures and restarts the count.
	 */
	public void executeIC(boolean negativeEdge) {
		switch (inputCaptureMode) {
			case DETECT_FALLING_EDGE:
				if (negativeEdge) {
					capture();
				}
				break;
			case DETECT_RISING_EDGE:
				if (!negativeEdge) {
					capture();
				}
				break;
			case DETECT_RISING_EDGE_WITHPS:
				if (!negativeEdge) {
					++prescaleCounter;
					if (prescaleCounter >= prescaleSetting) {
						capture();
						prescaleCounter = 0;
					}
				}
				break;
			case DETECT_EITHER_EDGE:
				captureEveryEdge();
				break;
			case DETECT_AND_INTERRUPT:  // wake up on rising edge, if in power save
				// Mode 7 queues no timer read; it only wakes a processor that is in power save, on
				// a rising edge, and requests an interrupt.
				if (((Processor16Bits)processor).isInPowerSave()) {
					if (!negativeEdge) {
						dataStore.getProcessor().requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.PERIPHERAL);
						setIRQDelay();
					}
				}
				break;
		}
	}
			
	/**
	 * Pops the oldest entry and wraps the read position. When the last entry leaves, the postscale
	 * count restarts and ICBNE and ICOV are cleared, which lets capture accept edges again after
	 * an overflow. Reading an empty queue warns and returns 0.
	 */
	protected long getICChar() {
		long val;
		if (captureCount > 0) {
			val = captureQueue[queueReadPos++];
			if (queueReadPos >= FIFO_SIZE) {
				queueReadPos = 0;
			}
			if (--captureCount == 0) {
				postscaleCounter = 0;
				long conVal = sfrICXCON.read();
				conVal = data.setFieldValue(InputCaptureSFR.ICxCON, InputCaptureField.ICBNE, conVal, 0l);
				conVal = data.setFieldValue(InputCaptureSFR.ICxCON, InputCaptureField.ICOV, conVal, 0l);
				internalWrite = true;  // do not trigger the configuration update for single bit-flip
				sfrICXCON.privilegedWrite(conVal);
				internalWrite = false;
			}
		} else {
			warningHandler.outputWarning(MessageHandler.WARNING.INPUTCAPTURE_W002_CAPTURE_EMPTY);
			val = 0x00;
		}
		return val;
	}
		
	/**
	 * Runs from update after the one-cycle wait. It stores the selected timer's value at the write
	 * position, sets ICBNE, wraps the write position and counts the entry. If the queue was empty,
	 * the new entry sits at the read position and is also copied to captureBuffer[0].
	 */
	protected void readTimerCommon() {
		switch(timerSelection) {
		case TIMER_A:
			if (timerAPresent) {
				captureQueue[queueWritePos++] = sfrTMRA.read();
			}
			break;
		case TIMER_B:
			captureQueue[queueWritePos++] = sfrTMRB.read();
			break;
		}
		if (captureCount == 0) {
			captureBuffer[0] = captureQueue[queueReadPos];
		}
		long icxconVal = sfrICXCON.read();
		internalWrite = true;   // do not trigger the configuration update when we set the "buffer not empty" bit.
		sfrICXCON.privilegedWrite(data.setFieldValue(InputCaptureSFR.ICxCON, InputCaptureField.ICBNE, icxconVal, 1l));
		internalWrite = false;
		
		if (queueWritePos >= FIFO_SIZE) {
			queueWritePos=0;
		}
		captureCount++;
	}
		
	/**
	 * ICTMR 0 selects timer A only if the device maps it, otherwise it warns and keeps the
	 * previous selection; 1 selects timer B; other values are ignored.
	 */
	protected void setTimer(int t) {
		switch (t) {
		case 0x00:
			if (timerAPresent) {
				timerSelection = TimerSelection.TIMER_A;
			} else {
				warningHandler.outputWarning(MessageHandler.WARNING.INPUTCAPTURE_W001_TMR3_UNAVAILABLE);
			}
			break;
		case 0x1:
			timerSelection = TimerSelection.TIMER_B;
			break;
		}
	}
	
	/**
	 * After a capture, the first call restores savedState; a later call in READ_TIMER takes the
	 * snapshot and removes the module from the active list.
	 */
	public void update() {
		switch (currentState) {
		case READ_TIMER:
			readTimerCommon();
			processor.getPeripheralSet().removeFromActivePeripheralList(this);
			break;
		case WAIT_ONE_CYCLE:
			currentState = savedState;
			break;
		}
	}

	@Override
	public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
		super.init(ds, pd);
		this.processor = ds.getProcessor();
		
		// The first parameter's pattern selects this instance's SFRs and fields.
		String specific_pattern = pd.getParam(0).getPattern();
		
		controlObserver = new InputCaptureWriteObserver();
		readObserver = new InputCaptureReadObserver();
		warningHandler = new MessageHandler(ds);
		
		// A failed assertion while building the SFR data is caught here; the lookups in the next
		// block report the failure instead.
		try {
			data = new PeripheralSFRData<InputCaptureSFR, InputCaptureField>(ds, pd,
											specific_pattern,
											InputCaptureSFR.class,
											InputCaptureField.class, null);
		} catch (java.lang.AssertionError ae) {
			// ignored here; missing SFRs are caught below
		}
			
		pinObserver = new InputCapturePinObserver();
		pins = new EnumMap<InputCapturePin, PinWithSignalName>(InputCapturePin.class);
		
		try {
			// Registers the pin observer on each capture pin and pairs the pin with the pin name
			// matching its pattern.
			for (InputCapturePin p : InputCapturePin.values()) {
				SimulatorDataStore.PeriphPinDesc pinPeriphDesc =
						periphDesc.getPinWithKey(p.key());
				
				String pinName = dataStore.getPinNameMatchingPattern(pinPeriphDesc.getPattern());

				PinWithSignalName psig = new PinWithSignalName(getPin(p.key()), pinName);
				assert psig != null;
				pins.put(p, psig);
				pins.get(p).getPin().addObserver(pinObserver);
			}
			
			sfrICXCON = data.getMappedSFR(InputCaptureSFR.ICxCON);
			assert sfrICXCON != null;
			
			// Timer A is optional: its absence is recorded rather than failing init, and setTimer
			// warns if it is selected.
			sfrTMRA = data.getMappedSFR(InputCaptureSFR.TMRA);
			if (sfrTMRA == null) {
				this.timerAPresent = false;
			} else {
				this.timerAPresent = true;
			}
			
			sfrTMRB = data.getMappedSFR(InputCaptureSFR.TMRB);
			assert sfrTMRB != null;
			
			sfrICXBUF = data.getMappedSFR(InputCaptureSFR.ICxBUF);
			assert sfrICXBUF != null;
			
			pinICX = pins.get(InputCapturePin.ICX);
			assert pinICX != null;
			
			// reads of ICxBUF are served from the capture queue.
			sfrICXCON.addObserver(controlObserver);
			sfrICXBUF.addObserver(readObserver, SFR.SFRObserver.SFRObserverType.READ);
		} catch (AssertionError ae) {
			throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
					" " + pd.getPeriphID());
		}
		
		// Builds the three delayed interrupt handlers, indices 2 down to 0, each tied to the ICXIF
		// flag and its mask in IFS; the loop leaves delayedInterruptIndex at 0.
		while (delayedInterruptIndex > 0) {
			--delayedInterruptIndex;
			SFR icInterrupt = data.getFieldSFR(InputCaptureField.ICXIF);

			interruptHandlers[delayedInterruptIndex] = new DelayedInterrupt(name+"_IRQ_"+Integer.toString(delayedInterruptIndex));
			interruptHandlers[delayedInterruptIndex].init(ds, pd, 
					icInterrupt, 
					data.getMask(InputCaptureField.InputCaptureSFR.IFS, InputCaptureField.ICXIF));
		}
		
		inputCaptureMode = InputCaptureMode.OFF;
		// The state machine rests in READ_TIMER, so each capture's wait ends in a timer read.
		currentState = InputCaptureState.READ_TIMER;
		
		simOutput = Lookup.getDefault().lookup(MessageMediator.class);
		
		userMessage = new Message("", "Simulator", Color.RED, false, false, true);
 	}
}
