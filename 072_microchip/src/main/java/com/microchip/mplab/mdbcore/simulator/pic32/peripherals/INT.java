/*
 * Models the external interrupt pins INT0 to INT4. init searches the data store, by pattern, for
 * each pin's flag field in an IFS register and its edge-polarity field in an INTCON register, then
 * attaches one INTPinObserver to each pin that exists. An observer tracks the last level of its
 * pin. When the level changes to the one the polarity field selects, it sets the flag field and
 * notifies the peripheral's observers with the pin index. For INT0 it also sets the processor wake
 * source during deep sleep. deInit removes the same observers.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

import java.util.ArrayList;

//**************************************************
//
//	INT module
//
//**************************************************

public class INT extends PeripheralDefault 
{
	/**
	 * Regular expression matching IFS alone or IFS followed by one digit, such as IFS0 or IFS3.
	 */
	private static final String KEY_IFS = "IFS[0-9]?";
	private static final String KEY_INTCON = "INTCON[0-9]?";

	private static final int MAX_INTS = 5;
	private static final String[] KEY_FLAG = { "INT0IF", "INT1IF", "INT2IF", "INT3IF", "INT4IF" };
	private static final String[] KEY_INT = { "INT0", "INT1", "INT2", "INT3", "INT4" };
	/**
	 * INT0 accepts either of two polarity field names through the regex alternation. The other
	 * pins use only their EP field.
	 */
	private static final String[] KEY_POLARITY = { "INT0EDG0|INT0EP", "INT1EP", "INT2EP", "INT3EP", "INT4EP" };
	/**
	 * Filled in init with the matching field names; entries stay null when the data store has no
	 * match.
	 */
	private String[] fieldFLAG = { null, null, null, null, null };
	private String[] fieldPOLARITY = { null, null, null, null, null }; //note 1 = positive edge, 0 = negative edge
	private INTPinObserver[] intPinObserver = { null, null, null, null, null };
	private SFRSet sfrSet = null;
	private SFR[] sfrFLAG = { null, null, null, null, null };
	private SFR[] sfrPOLARITY = { null, null, null, null, null };
	private PeripheralSet periphSet = null;
	private PinSet pinSet = null;
	private Pin[] pinINT = { null, null, null, null, null };
	private Processor processor = null;
	
	public INT(String peripheralName) 
	{
		super(peripheralName);
	}
	
	@Override
	public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) 
	{
		super.init(ds, pd);

		processor = dataStore.getProcessor();
		periphSet = processor.getPeripheralSet();
		pinSet = processor.getPinSet();
		sfrSet = processor.getSFRSet();

		// populate interrupt-related structures
		ArrayList<SimulatorDataStore.SFRDesc> sfrDescs;
		ArrayList<SimulatorDataStore.SFRFieldDesc> fieldDescs;

		// Each index i from 0 to 4 links KEY_FLAG[i], KEY_POLARITY[i] and KEY_INT[i], so all
		// per-pin arrays share that index.
		for (int i = 0; i < MAX_INTS; i++) 
		{
			sfrDescs = dataStore.getSFRsMatchingPattern(KEY_IFS, KEY_FLAG[i]);
			if (!sfrDescs.isEmpty()) 
			{
				// only presence of first (and only) entry is checked
				sfrFLAG[i] = sfrSet.getSFR(sfrDescs.get(0).getName());
				fieldDescs = dataStore.getSFRFieldsMatchingPattern(KEY_IFS, KEY_FLAG[i]);
				if (!fieldDescs.isEmpty()) 
				{
					fieldFLAG[i] = fieldDescs.get(0).getName();
				}
			}
			
			sfrDescs = dataStore.getSFRsMatchingPattern(KEY_INTCON, KEY_POLARITY[i]);
			if (!sfrDescs.isEmpty()) 
			{
				// only presence of first (and only) entry is checked
				sfrPOLARITY[i] = sfrSet.getSFR(sfrDescs.get(0).getName());
				fieldDescs = dataStore.getSFRFieldsMatchingPattern(KEY_INTCON, KEY_POLARITY[i]);
				if (!fieldDescs.isEmpty()) 
				{
					fieldPOLARITY[i] = fieldDescs.get(0).getName();
				}
			}
			
			// Left null when the device has no such pin; the observer and deInit loops skip those
			// indices.
			pinINT[i] = pinSet.getPin(KEY_INT[i]);
		}

		// add PinObservers on INTx pins so we can respond to changes
		for (int i = 0; i < MAX_INTS; i++) 
		{
			if (pinINT[i] != null) 
			{
				intPinObserver[i] = new INTPinObserver(i);
				pinINT[i].addObserver(intPinObserver[i]);
			}
		}
	}

	/**
	 * Removes exactly the observers attached in init, using the same null checks on pinINT.
	 */
	@Override
	public void deInit() 
	{
		for (int i = 0; i < MAX_INTS; i++) 
		{
			if (pinINT[i] != null) 
			{
				pinINT[i].removeObserver(intPinObserver[i]);
			}
		}
	}	
	
	private class INTPinObserver implements Pin.PinObserver 
	{
		int pinNum = Integer.MAX_VALUE;
		Pin.PinState pinState = Pin.PinState.LOW;

		public INTPinObserver(int pinNum) 
		{
			this.pinNum = pinNum;
			// Starts from the pin's current level, so a later event that reports the same level is
			// not treated as an edge.
			pinState = pinINT[pinNum].get();
		}

		@Override
		public void update(Pin generator, PinEvent event) 
		{
			if (event == PinEvent.PIN_CHANGED) 
			{
				Pin.PinState newPinState = generator.get();
				// Events that leave the level unchanged are ignored.
				if (newPinState != pinState) 
				{
					// on change, check polarity
					int polarity = (int) sfrPOLARITY[pinNum].getFieldValue(fieldPOLARITY[pinNum]);
					// Polarity 1 triggers on a change to HIGH (rising edge) and 0 on a change to
					// LOW (falling edge). For example, polarity 0 with the pin going from HIGH to
					// LOW sets the flag.
					if ((polarity == 1 && newPinState == Pin.PinState.HIGH)
							|| (polarity == 0 && newPinState == Pin.PinState.LOW)) 
					{
						// if current state matches polarity, then set flag
						if (pinNum == 0
								&& (processor.getOperatingMode() == OperatingMode.DEEP_SLEEP
										|| processor.getOperatingMode() == OperatingMode.RETENTION_DEEP_SLEEP)) 
						{
							// if deep-sleeping, then wake up
							processor.setWakeSource(ProcessorWakeSource.INT0_INTERRUPT);
						}
						sfrFLAG[pinNum].setFieldValue(fieldFLAG[pinNum], 1);
						// Observers of this peripheral receive PERIPH_DONE with the pin index, 0
						// to 4, as the event data.
						INT.this.notifyAllObservers(Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE, pinNum);
					}
					// Updated whether or not the edge matched, so the next change is measured from
					// the current level.
					pinState = newPinState;
				}
			}
		}
	};
	// end PinObserver
}
