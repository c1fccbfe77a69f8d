package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Port;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Pin.ADState;
import com.microchip.mplab.mdbcore.simulator.Pin.IOState;
import com.microchip.mplab.mdbcore.simulator.Pin.PinState;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREvent;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREventSource;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFRObserverType;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.GenericPort;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Port.PortField.PortSFR;

import java.util.logging.Level;

/**
 * Port peripheral bound to PORT, optional TRIS and optional LAT SFRs; it is in enhanced mode only
 * when a LAT SFR is mapped.
 */
public class Port extends GenericPort {


	
	protected PeripheralSFRData<PortField.PortSFR,PortField> sfrData;
	
	/**
	 * Creates a new <code>Port</code> instance.
	 *
	 * @param name a Perpheral name
	 */
	public Port(String name) {
		super(name);
	}

	@Override
	public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
		// Must run before building sfrData, since it sets up the base state that initPins and the
		// observers rely on.
		super.init(DS, PD);
		String perArg = PD.getParam(0).getPattern();
		sfrData = new PeripheralSFRData<>(DS, PD, perArg,
                                  PortSFR.class,
                                  PortField.class, null);
		SFR trisSFR=null;
		try {
			SFR portSFR = sfrData.getMappedSFR(PortSFR.PORT);
			// Asserts are caught below and rethrown as the SimulatorException from sfrData, so a
			// missing required SFR fails initialization.
			assert(portSFR!=null) : PortSFR.PORT+" not found.";
			
			//get TRIS SFR if available
			trisSFR = sfrData.getMappedSFR(PortSFR.TRIS);
			if (trisSFR==null) {
				// A missing TRIS is accepted only when the descriptor does not define one either;
				// a defined but unmapped TRIS is an init failure.
				assert(PD.getSFRWithKey(PortSFR.TRIS.key()) == null) : PortSFR.TRIS+"not found.";
			}
			
			//checking for LAT SFR. If we have it then setEnhanced
			SFR latSFR = sfrData.getMappedSFR(PortSFR.LAT);
			if (latSFR==null) {
				assert(PD.getSFRWithKey(PortSFR.LAT.key()) == null) : PortSFR.LAT+"not found.";
				// Without LAT, readLatch returns 0 and writeLatch does nothing.
				clearEnhanced();//We don't have latch SFR, so disable the enhanced mode.
			} else {
				latSFR.addObserver(new LatObserver(), SFRObserver.SFRObserverType.WRITE);
				setEnhanced();//We found latch SFR, so set the enhanced mode.
			}
			
			portSFR.addObserver(new PortObserver(), SFRObserverType.WRITE);
			
			if (trisSFR!=null) {
					trisSFR.addObserver(new TrisObserver(), SFRObserverType.WRITE);
			}
			
		} catch (AssertionError ae) {
			SimulatorException se = sfrData.getFailInitException();
			// Only the type and message of the prepared exception are carried over, not its stack.
			throw new SimulatorException(se.getType(),se.getMessage());
		}
		
		//initialize obervers for the pins
		initPins();
		
		//When TRIS is not present, initialize all pins to input state
		if (trisSFR == null) {
			// Without TRIS every pin is an input, matching readTris returning 0xFF.
			for (PinAggregate pag : pinIterator) {
				Pin p = pag.getPin();
				p.setIOState(IOState.INPUT);
			}
		}
		
		//initialize internal write flag
		internalWrite = false;

		
	}
	
	/**
	 * In enhanced mode, writes the given val to the digital output pins
	 * @param val Value to update pins
	 */
	private void outputLatchToPins(long val) {
		if (isEnhanced()) {
			for (PinAggregate pag : pinIterator) {
				long pinMask = pag.getMask();
				// The null check comes after getMask has already been called on pag.
				if (pag!=null) {
					Pin p = pag.getPin();
					if ((p.getADState()==ADState.DIGITAL) //Output Driver Enabled
							&& (p.getIOState()==IOState.OUTPUT)) {//TRIS_Output
						// Raised around each pin write so that observers ignore changes this port
						// causes itself.
						internalWrite=true;
						if ((val & pinMask)==0) {
							p.set(PinState.LOW);
						} else {
							p.set(PinState.HIGH);
						}
						internalWrite=false;
					}
				}
			}
		}
	}
	
	/**
	 * When LATX changes, update corresponding PORTX pins.
	 * 
	 */
	private class LatObserver implements SFRObserver {

		@Override
		public void update(SFR generator, SFREvent event,
				SFREventSource source) {
			if ((event == SFREvent.SFR_CHANGED)
					&& (source == SFREventSource.INTERNAL)
					&& (generator.getName().equals(sfrData.getMappedSFR(PortSFR.LAT).getName()))
					&& !internalWrite) {
				switch (event) {
				case SFR_CHANGED:
					MPLABLogger.mplog.log(Level.FINE,
							"Peripheral {0} received changed notice for {1}",
							new Object[] { name, generator.getName() });
					
					// The snapshot must be taken before the stored value changes so the previous
					// LAT value stays available.
					sfrData.takeSnapshot(PortSFR.LAT);
					long val = generator.read();
					sfrData.setStoredValue(PortSFR.LAT, val);

					//Update the pins
					outputLatchToPins(val);
					updatePortInput();
					break;
				}
			}
		}

	}

	/**
	 * When PORTX changes, update pins.
	 * 
	 */
	private class PortObserver implements SFR.SFRObserver {

		@Override
		public void update(SFR generator, SFRObserver.SFREvent event, SFREventSource source) {
			if ((event == SFREvent.SFR_CHANGED)
					&& (source == SFREventSource.INTERNAL)
					&& (generator.getName().equals(sfrData.getMappedSFR(PortSFR.PORT).getName()))
					&& !internalWrite) {
				MPLABLogger.mplog.log(Level.FINE,"Peripheral {0} received changed notice for {1}",
							new Object[] { name, generator.getName() });

				sfrData.takeSnapshot(PortSFR.PORT);
				// Reads with notify, unlike the LAT and TRIS observers, which use plain read.
				long val = generator.readWithNotify();
				sfrData.setStoredValue(PortSFR.PORT, val);
				
				//We need to know the previous values in order to effectively decide which bits 
				//are newly toggled so that the observer can be notified
				//Let's do that...
				updatePortOutput(val,sfrData.getLastSnapshot(PortSFR.PORT));

				//Read changes on ports
				updatePortInput();
			}
		}

	}
	
	/**
	 * Updates the IO state of the pins for each bit to correspond with each 
	 * Tris register bit for this port.
	 * 
	 */
	private class TrisObserver implements SFR.SFRObserver {

		@Override
		public void update(SFR generator, SFRObserver.SFREvent event, SFREventSource source) {
			if ((event == SFREvent.SFR_CHANGED)
					&& (source == SFREventSource.INTERNAL)
					&& (generator.getName().equals(sfrData.getMappedSFR(PortSFR.TRIS).getName()))
					&& !internalWrite) {
				MPLABLogger.mplog.log(Level.FINE,"Peripheral {0} received changed notice for {1}",
						new Object[] { name, generator.getName() });

				//Context change. Updating tris state should load latch and port values.
				sfrData.takeSnapshot(PortSFR.TRIS);//For Enhanced
				// TRIS is stored first so updateTris and the latch output that follows see the new
				// directions.
				sfrData.setStoredValue(PortSFR.TRIS,generator.read());
				
				//update pins for tris change
				updateTris();

				//latch value
				if (isEnhanced()) {
					// Pins that have just become outputs get driven from the current LAT value.
					outputLatchToPins(readLatch());
				}
				
				//input pins read
				updatePortInput();
			}
		}

	}
	
	
	@Override
	public void update() {
		//Do nothing..
	}

	
	@Override
	protected long readLatch() {
		if (isEnhanced()) {
			SFR latSFR = sfrData.getMappedSFR(PortSFR.LAT);
			return latSFR.read();
		}
		return 0x0;
	}

	@Override
	protected void writeLatch(long v) {
		if (isEnhanced()) {
			PortSFR latKey = PortSFR.LAT;
			SFR latSFR = sfrData.getMappedSFR(latKey);
			sfrData.takeSnapshot(latKey);//for Enhanced
			
			// The flag keeps LatObserver from handling this write as if it came from user code.
			internalWrite=true;
			latSFR.write(v);
			internalWrite=false;
			
			sfrData.setStoredValue(latKey, latSFR.read());
		}
	}

	@Override
	protected long readPort() {
		SFR portSFR = sfrData.getMappedSFR(PortSFR.PORT);
		return portSFR.read();
	}

	@Override
	protected void writePort(long v) {
		PortSFR portKey = PortSFR.PORT;
		SFR portSFR = sfrData.getMappedSFR(portKey);
		sfrData.takeSnapshot(portKey);//for Enhanced

		internalWrite=true;
		// Uses privileged write so that bits that are normally read-only in PORT can still be set
		// from pin state.
		portSFR.privilegedWrite(v);
		internalWrite=false;
		
		sfrData.setStoredValue(portKey, portSFR.read());
	}

	@Override
	protected long readTris() {
		SFR trisSFR = sfrData.getMappedSFR(PortSFR.TRIS);
		if (trisSFR!=null) {
			return trisSFR.read();
		}
		return 0xFF;//No TRIS register. Make it all inputs.
	}

	@Override
	protected void writeTris(long v) {
		PortSFR trisKey = PortSFR.TRIS;
		SFR trisSFR = sfrData.getMappedSFR(trisKey);
		// The snapshot is taken even when there is no TRIS SFR.
		sfrData.takeSnapshot(trisKey);//For Enhanced
		if (trisSFR!=null) {
			internalWrite=true;
			trisSFR.write(v);
			internalWrite=false;
			
			sfrData.setStoredValue(trisKey, trisSFR.read());
		}
	}

	protected PeripheralSFRData<PortSFR,PortField> getSFRData() {//Accessible to the subclasses
		return sfrData;
	}

}
