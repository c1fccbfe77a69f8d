/*
 * Keeps the analog/digital state of the AN-numbered pins in step with a single configuration SFR
 * named CFG. init reads the register once and sets each existing ANp pin to ANALOG when bit p is
 * clear or DIGITAL when it is set. It then registers a ConfigObserver, which re-reads the register
 * on every later change notice and applies the same rule to every pin. The observer uses the pin
 * array and MAX_PINS that init sets, so init must run before any change notice is handled.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.ADConfig;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ADConfig extends PeripheralDefault{

	public ADConfig(String name){
		super(name);
	}

	///////////////////// Peripheral Interface Methods /////////////////
	@Override
	public void update(){
	}

	public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD){
		long configVal;
		
		super.init(DS,PD);
		Processor processor = dataStore.getProcessor();
		PinSet pinSet = processor.getPinSet();
		processor.getSFRSet();
		
		//Set up CONFIG SFR
		sfrConfig = getSFR("CFG");
		configVal = sfrConfig.read();
		
		configObserver = new ConfigObserver();
		sfrConfig.addObserver(configObserver);
		
		//Configure each pin
		MAX_PINS = dataStore.getSFRMemory().GetMemoryModel().WordSize() * 8; //word_size in memory comes from ANSI-C langauge in bytes
		pins = new Pin[MAX_PINS];
		for(int p = 0; p <  MAX_PINS; p++){
			pins[p] = pinSet.getPin("AN" + p);
			// Pins the device does not have come back null and stay null in the array, so every
			// later loop skips them.
			if(pins[p] != null){
				if((configVal & (PIN_MASKS[p]) ) == 0){
					pins[p].setADState(Pin.ADState.ANALOG);
				}
				else{
					pins[p].setADState(Pin.ADState.DIGITAL);
				}			
			}	
		}
		ADConfigInUpdateMethod = false;
	}

	///////////////////// Internal Methods /////////////////

	protected class ConfigObserver implements SFR.SFRObserver {
		public ConfigObserver(){
		}
		public void update(SFR generator, SFREvent event, SFREventSource source) {
			// Guard flag that stops re-entry: if setting a pin state triggers another change
			// notice while this one runs, the nested call does nothing, and the finally block
			// clears the flag even when an exception escapes.
			if(!ADConfigInUpdateMethod){
				try{
					ADConfigInUpdateMethod = true;
					switch(event){
					case SFR_CHANGED: //Called when one of the port HW SFRs changed
						MPLABLogger.mplog.fine("Peripheral " + name + " received changed notice for " + generator.getName());
						long configVal = sfrConfig.read();
						for(int p = 0; p < MAX_PINS; p++){
							if(pins[p] != null){
								if((configVal & PIN_MASKS[p]) == 0){
									pins[p].setADState(Pin.ADState.ANALOG);
								}
								else{
									pins[p].setADState(Pin.ADState.DIGITAL);
								}
							}
						}
						break;
					default:
						break;
					}
				}
				finally{
					ADConfigInUpdateMethod = false;
				}
			}
		}
	}

	

	///////////////////// Constants /////////////////
	
	protected static final long[] PIN_MASKS = {0x0000000000000001l,0x0000000000000002l,0x0000000000000004l,0x0000000000000008l,0x0000000000000010l,
		0x0000000000000020,0x0000000000000040,0x0000000000000080,0x0000000000000100,0x0000000000000200,
		0x0000000000000400,0x0000000000000800,0x0000000000001000,0x0000000000002000,0x0000000000004000,
		0x0000000000008000,0x0000000000010000,0x0000000000020000,0x0000000000040000,0x0000000000080000,
		0x0000000000100000,0x0000000000200000,0x0000000000400000,0x0000000000800000,0x0000000001000000,
		0x0000000002000000,0x0000000004000000,0x0000000008000000,0x0000000010000000,0x0000000020000000,
		0x0000000040000000,0x0000000080000000};

	///////////////////// Internal Data /////////////////
	
	protected int MAX_PINS = Integer.MAX_VALUE;
	protected boolean ADConfigInUpdateMethod = false;
	protected ConfigObserver configObserver = null;
	protected Pin[] pins = null;
	protected SFR sfrConfig = null;
}
