/*
 * Shared base for simulated timer peripherals. Subclasses supply mode selection, reset, pin and
 * timer triggers, the prescaler value and increment logic, while this class holds the common state
 * and helpers. That state is the TXCON register data view, the map from timer pins to simulator
 * pins, and a flag that addToActiveList and removeFromActiveList keep in step with the processor's
 * active peripheral list. TXCON field readers treat a field the device lacks as 0, and
 * modifyOnTCONWrite adjusts a TXCON value and stores it back. The processor, data and pinIn fields
 * must be set before the helpers that use them are called.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Timer;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class Timer extends PeripheralDefault {

	public enum TimerEvent {
		TIMER_START
	}

	protected Map<Timer1Pin, Pin> pinIn;
	/**
	 * Each entry is one less than a power of two, running from 1 (2^1-1) up to 255 (2^8-1).
	 */
	protected List<Integer> prescalerLookup = Arrays.asList(1, 3, 7, 15, 31, 63, 127, 255);
	protected Processor processor;
	/**
	 * True only while modifyOnTCONWrite is storing its adjusted value back into TXCON, and false
	 * again right after.
	 */
	protected boolean internalWrite;
	protected boolean hasInc;
	protected PeripheralSFRData<TimerField.TimerSFR, TimerField> data = null;
	protected boolean peripheralOnActiveList = false;
	protected String pinExternalName = "";
	
	public Timer(String name) {
		super(name);
	}

	public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
		super.init(DS, PD);
		warningHandler = new MessageHandler(DS);
	}

	public boolean hasInc() {
		return hasInc;
	}

	public void setInc() {
		hasInc = true;
	}

	public void clearInc() {
		hasInc = false;
	}

	/*
	 * Each timer implementation selects its own operating mode.
	 */
	protected abstract void setMode(Enum<? extends TimerMode> mode);

	/*
	 * Each timer implementation will need a reset.
	 */
	public abstract void reset();

	/*
	 * Each timer implementation may have a different handler for the pin trigger
	 */
	protected abstract void triggerCounter(Pin pin);

	/*
	 * Each timer implementation may have a different handler for a timer trigger
	 */
	protected abstract void triggerTimer();

	protected abstract short getPrescalerValue();

	protected abstract boolean incrementInternalTimer();

	protected void notifyObservers() {
		for (Peripheral.PeripheralObserver po : observers) {
			// Each registered observer gets a PERIPH_DONE event with no payload.
			po.notify(this, Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE, null);
		}
	}

	protected MessageHandler warningHandler = null;
	protected Pin.PinObserver pinObserver = null;

	protected Pin.PinState currentPinState = Pin.PinState.LOW;

	protected void removeFromActiveList() {
		// Takes this timer off the processor's active peripheral list.
		processor.getPeripheralSet().removeFromActivePeripheralList(this);
		peripheralOnActiveList = false;
	}

	protected void addToActiveList() {
		processor.getPeripheralSet().addToActivePeripheralList(this);
		peripheralOnActiveList = true;
	}

	public boolean isActive() {
		return peripheralOnActiveList;
	}
	
	/**
	 * Example: with TMRXCS=1 and TMRXGE=1, TMRXGE is cleared, written back and returned. With
	 * TMRXCS 0 or absent, TXSYNC is cleared and written instead when the device has it. Otherwise
	 * the value is returned unchanged and nothing is written.
	 */
	protected long modifyOnTCONWrite(long val) {
		if (getClockIsExternal(val)) {
			val = data.setFieldValue(TimerField.TimerSFR.TXCON, TimerField.TMRXGE, val, 0L); // turn off gate if external clock
			internalWrite = true;
			data.getMappedSFR(TimerField.TimerSFR.TXCON).write(val);
			internalWrite = false;
		} else if (data.isFieldAvailable(TimerField.TimerSFR.TXCON, TimerField.TXSYNC)) {
			// force TXSYNC to 0 when TXCS is 0
			val = data.setFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXSYNC, val, 0L);
			internalWrite = true;
			data.getMappedSFR(TimerField.TimerSFR.TXCON).write(val);
			internalWrite = false;
		}
		return val;
	}

	protected static String peripheralObserverNotice(String name, String description, String eventName) {
		// Example: ("TMR1", "TXCON", "TIMER_START") gives "Peripheral TMR1 received TIMER_START
		// notice for TXCON".
		return "Peripheral " + name + " received " + eventName + " notice for " + description;
	}

	protected Pin.PinState getPinValue(Timer1Pin p) {
		// An unmapped pin and a pin mapped to null both read as LOW.
		if (pinIn.containsKey(p) && pinIn.get(p) != null) {
			return pinIn.get(p).get();
		}
		return Pin.PinState.LOW;
	}

	// True if an external clock pin is mapped.
	protected boolean hasExtPin() {
		return pinIn.containsKey(Timer1Pin.TXCKI) && pinIn.get(Timer1Pin.TXCKI) != null;
	}

	/**
	 * Returns true only when TMRXCS exists and equals 1; getGateOn and getSIDL apply the same rule
	 * to their own fields.
	 */
	protected boolean getClockIsExternal(long txcon) {
		if (data.isFieldAvailable(TimerField.TimerSFR.TXCON, TimerField.TMRXCS)) {
			return data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TMRXCS, txcon) == 1;
		}
		return false;
	}
	
	protected boolean getGateOn(long txcon) {
		if (data.isFieldAvailable(TimerField.TimerSFR.TXCON, TimerField.TMRXGE)) {
			return data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TMRXGE, txcon) == 1;
		}
		return false;
	}
	
	protected boolean getSIDL(long txcon) {
		if (data.isFieldAvailable(TimerField.TimerSFR.TXCON, TimerField.TXSIDL)) {
			return data.getFieldValue(TimerField.TimerSFR.TXCON, TimerField.TXSIDL, txcon) == 1;
		}
		return false;
	}
	
	protected abstract void resetPrescaleCount();
	
}
