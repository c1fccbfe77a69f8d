package com.microchip.mplab.mdbcore.simulator.pic32.peripherals;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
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

//*****************************************************************************************
//
//	This class models the Interrupt On Change Module
//	Minimal implementation: make sure GENABLE is set (and nothing else)
//		Set IOCFLAG and bit in port's STAT register when trigger happens
//
//*****************************************************************************************

public class IOC extends PeripheralDefault 
{
	// electrical interface
	private ArrayList<PinAndObserver> pinObservers = new ArrayList<>();
	/**
	 * Kept so deInit can remove exactly the observers added in init.
	 */
	private ArrayList<PortAndObserver> portObservers = new ArrayList<>();
	private SFR sfrFLAG = null;
	private SFR sfrGENABLE = null;

	// special names to look for in SFR data store
	private static final String KEY_CNEN = "CNEN|CNEN[A-H]";
	private static final String KEY_FLAG = "FLAG";
	private static final String FIELD_ON = "ON";
	private static final String KEY_GENABLE = "GENABLE";

	// other references
	private SFRSet sfrSet = null;	
	private PeripheralSet periphSet = null;
	private PinSet pinSet = null;
	private Processor processor = null;
	
	//************************************************************************
	// IOC Pin observer - trigger if enabled and pin changes state
	//************************************************************************
	private class IOCPinObserver implements Pin.PinObserver 
	{
		private SFR sfr = null;
		private SFR sfrSTAT = null;
		private String fieldFLAG = null;
		private int bit = Integer.MAX_VALUE;

		public IOCPinObserver(SFR sfr, int bit, SFR sfrSTAT, String fieldFLAG) 
		{
			this.sfr = sfr;
			this.bit = bit;
			this.sfrSTAT = sfrSTAT;
			this.fieldFLAG = fieldFLAG;
		}

		@Override
		public void update(Pin generator, PinEvent event) 
		{
			if (event == PinEvent.PIN_CHANGED) 
			{
				// Changes count only while the pin is a digital input; analog or output pins never
				// trigger.
				if (generator.getADState() == Pin.ADState.DIGITAL && generator.getIOState() == Pin.IOState.INPUT) 
				{
					// The bit is the pin's enable bit in its CNEN or CNIE register.
					if (sfr.isBitSet(bit)) 
					{
						// The global ON field gates every pin; with it clear, no flag, STAT bit or
						// wake is produced.
						if (sfrGENABLE.getFieldValue(FIELD_ON) == 1) 
						{
							sfrFLAG.setFieldValue(fieldFLAG, 1);
							// The STAT bit uses the same bit position as the enable bit.
							if (sfrSTAT != null) sfrSTAT.setBit(bit);				//is there a corresponding STAT register?
							processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.PERIPHERAL);	//wake up anything that is sleeping
						}
					}
				}
			}
		}
	}
	// end PinObserver
	
	//************************************************************************
	// IOC Port observer - clear state on read
	//************************************************************************
	private class IOCPortObserver implements SFR.SFRObserver
	{
		private SFR sfrSTAT = null;
		
		public IOCPortObserver(SFR sfrSTAT)
		{
			this.sfrSTAT = sfrSTAT;
		}

		@Override
		public void update(SFR generator, SFREvent event, SFREventSource source)
		{
			// Only internal reads clear STAT. This covers reads by simulated code but not reads
			// made through any other event source.
			if (event == SFREvent.SFR_READ && source == SFREventSource.INTERNAL) 
			{
				sfrSTAT.write(0);	// go ahead and clear all bits just like the hardware	
			}
		}
	}
	//************************************************************************
	// PinAndObserver - manages pin observers
	//************************************************************************

	private class PinAndObserver
	{
		private Pin pin = null;
		private IOCPinObserver observer = null;
		public PinAndObserver(Pin pin, IOCPinObserver observer)
		{
			this.pin = pin;
			this.observer = observer;
		}
		public Pin getPin()	{ return pin; }
		public IOCPinObserver getObserver() { return observer; }
	}
	
	//************************************************************************
	// PortAndObserver - manages port observers
	//************************************************************************

	private class PortAndObserver
	{
		private SFR port = null;
		private IOCPortObserver observer = null;
		public PortAndObserver(SFR port, IOCPortObserver observer)
		{
			this.port = port;
			this.observer = observer;
		}
		public SFR getPort() { return port; }
		public IOCPortObserver getObserver() { return observer; }
	}
	//************************************************************************
	// Begin IOC Peripheral
	//************************************************************************
	
	public IOC(String peripheralName) 
	{
		super(peripheralName);
	}

	@Override
	public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) 
	{
		super.init(ds, pd);

		// set up convenience references
		processor = dataStore.getProcessor();
		periphSet = processor.getPeripheralSet();
		pinSet = processor.getPinSet();
		sfrSet = processor.getSFRSet();
		
		// get global SFRs
		sfrFLAG = getSFR(KEY_FLAG);
		sfrGENABLE = getSFR(KEY_GENABLE);

		// now go through all SFRs and any fields that match key; then add observers
		ArrayList<SimulatorDataStore.SFRDesc> sfrCNEN = dataStore.getSFRsMatchingPattern(KEY_CNEN, null);
		int numFields = 0;				// used to look through all the fields in an SFR
		SimulatorDataStore.SFRFieldDesc fieldDesc = null;	// convenience reference to current field description
		String fieldName = null;
		SFR sfr = null;					// CNEN
		SFR sfrPORT = null;				// associated port (if exists)
		SFR sfrSTAT = null;				// associated STAT (if exists)
		// This local variable shadows the sfrFLAG field, so the pin observers still use the global
		// FLAG register.
		SFR sfrFLAG = null;
		String fieldFLAG = null;
		String pinName = null;
		Pin pin = null;
		IOCPinObserver pinObserver = null;	// local reference
		
		// outer loop gets CNEN registers
		for (SimulatorDataStore.SFRDesc sfrDesc : sfrCNEN) 
		{
			sfr = sfrSet.getSFR(sfrDesc.getName()); 
			if (sfr != null) 
			{
				// Per-register state is reset so one port's PORT, STAT and flag field do not leak
				// into the next CNEN register.
				sfrPORT = null;
				sfrSTAT = null;
				fieldFLAG = null;
				
				numFields = sfrDesc.getNumFields();
				for (int f = 0; f < numFields; f++) 
				{
					fieldDesc = sfrDesc.getField(f);
					fieldName = fieldDesc.getName();
					pinName = null;
					// CNENxx fields map to pins named CNxx and always use CNIF; CNIEyN fields map
					// to pins named RyN with port letter y.
					if (fieldName.startsWith("CNEN")) 
					{
						pinName = "CN" + fieldName.substring(4);
						if (fieldFLAG == null) fieldFLAG = "CNIF";				// always uses CNIF
					} 
					else if (fieldName.startsWith("CNIE")) 
					{
						pinName = "R" + fieldName.substring(4);
						// The letter after "CNIE" picks the port; for example, CNIEB3 gives PORTB,
						// CNSTATB, flag field CNBIF and pin RB3.
						if (sfrPORT == null) sfrPORT = sfrSet.getSFR("PORT" + fieldName.substring(4, 5));
						if (sfrSTAT == null) sfrSTAT = sfrSet.getSFR("CNSTAT" + fieldName.substring(4, 5));
						if (fieldFLAG == null) fieldFLAG = "CN" + fieldName.substring(4, 5) + "IF";	// CNBIF, etc.
					}
					if (pinName != null) 
					{
						// if we have a corresponding data pin, then add an observer
						pin = pinSet.getPin(pinName);
						if (pin != null) 
						{
							// sfrSTAT is fixed when each observer is built, so on a CNEN-style
							// register it stays null and no STAT bit is set.
							pinObserver = new IOCPinObserver(sfr, (int) fieldDesc.getBit(), sfrSTAT, fieldFLAG); 
							pin.addObserver(pinObserver);
							pinObservers.add(new PinAndObserver(pin, pinObserver)); 
						}
					}
				}
				// A port exists only for CNIE-style registers; reading that port clears its
				// CNSTAT.
				if(sfrPORT != null)		//if there is a port for this IO
				{
					IOCPortObserver observer = new IOCPortObserver(sfrSTAT);
					sfrPORT.addObserver(observer, SFR.SFRObserver.SFRObserverType.READ);			//add an observer for when the port is read
					portObservers.add(new PortAndObserver(sfrPORT, observer));
				}
			}
		}
	}

	@Override
	public void deInit() 
	{
		for (PinAndObserver pao : pinObservers) pao.getPin().removeObserver(pao.getObserver());
		for (PortAndObserver pao : portObservers) pao.getPort().removeObserver(pao.getObserver(), SFR.SFRObserver.SFRObserverType.READ);
	}
}
