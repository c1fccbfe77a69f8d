package com.microchip.mplab.mdbcore.simulator.dspic.peripherals;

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

public class IOC extends PeripheralDefault
{

    /**
     *  SFR and pin matching patterns 
     */
    private static final String KEY_CNEN = "CNEN[0-6|A-H]";
    private static final String KEY_FLAG = "FLAG";
    /**
     *  input change flag bit name 
     */
    private String fieldFLAG = null;
    /**
     * Each observer is stored with its pin so deInit can detach exactly what init attached.
     */
    private ArrayList<PinAndObserver> observers = new ArrayList<PinAndObserver>();
    private PeripheralSet periphSet = null;
    private PinSet pinSet = null;
    private Processor processor = null;
    /**
     * input change tracking 
     */
    private SFR sfrFLAG = null;
    private SFRSet sfrSet = null;

    public IOC(String name)
    {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        super.init(DS, PD);
        String fieldName = null;
        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();

        // Get the status SFR, for storing the interrupt flag
        sfrFLAG = getSFR(KEY_FLAG);
        // Get the corresponding field
        fieldFLAG = getFieldString(KEY_FLAG);

        // Get the change notification enable SFRs
        ArrayList<SimulatorDataStore.SFRDesc> sfrCNEN = dataStore.getSFRsMatchingPattern(KEY_CNEN, null);
        // Get the SFRFieldDesc's whose pins we need to listen for change events
        int numFields = 0;
        SFR sfr = null;
        String pinName = null;
        Pin pin = null;
        IOCPinObserver pinObserver = null;
        for (SimulatorDataStore.SFRDesc sfrDesc : sfrCNEN)
        {
            sfr = sfrSet.getSFR(sfrDesc.getName());
            if (sfr != null)
            {
                numFields = sfrDesc.getNumFields();
				for(int f = 0; f<numFields;f++)
				{
					pinName = null;
					SimulatorDataStore.SFRFieldDesc fieldDesc = sfrDesc.getField(f);
					// Get the name of the pin we should be listening to
					fieldName = fieldDesc.getName();
					// Fields named <pin>IE
					if (fieldName.endsWith("IE"))
					{
						pinName = fieldName.substring(0,fieldName.length()-2);
					}
					// Fields named CNIEx
					else if(fieldName.startsWith("CNIE"))
					{
						// The pin names are CNIEx == Rx
						pinName = "R"+fieldName.substring(4);
					}
					
					// If we found a pin name based on the field name, see if it exists
					if(pinName != null)
					{
						pin = pinSet.getPin(pinName);

						// Fields whose derived pin does not exist on this device get no observer.
						if(pin != null)
						{
							// The pin exists, so add the observer
							pinObserver = new IOCPinObserver(sfr,(int)fieldDesc.getBit());

							pin.addObserver(pinObserver);
							observers.add(new PinAndObserver(pin,pinObserver));
						}
					}
                }
            }
        }
    }

    @Override
    public void deInit()
    {
        for (PinAndObserver pao : observers)
        {
            pao.getPin().removeObserver(pao.getObserver());
        }
    }

    /**
     * Custom pin observer implementation
     */
    private class IOCPinObserver implements Pin.PinObserver
    {

        private SFR sfr = null;
        private int bit = Integer.MAX_VALUE;

        public IOCPinObserver(SFR sfr, int bit)
        {
            this.sfr = sfr;
            this.bit=bit;
        }

        public void update(Pin generator, Pin.PinObserver.PinEvent event)
        {
            // only interested in pin changes
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED)
            {
                // Check the pin's actual state
                // digital and in input mode?
                if (generator.getADState() == Pin.ADState.DIGITAL && generator.getIOState() == Pin.IOState.INPUT)
                {
                    // See if the change notification is enabled for this pin
                    if (sfr.isBitSet(bit))
                    {
                        // Set the change flag and wake the processor
                        sfrFLAG.setFieldValue(fieldFLAG, 1);
                        processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.GENERAL_INTERRUPT);
                    }
                }
            }
        }
    }

    private class PinAndObserver
    {

        private Pin pin = null;
        private IOCPinObserver observer = null;

        public PinAndObserver(Pin pin, IOCPinObserver observer)
        {
            this.pin = pin;
            this.observer = observer;
        }

        public Pin getPin()
        {
            return pin;
        }

        public IOCPinObserver getObserver()
        {
            return observer;
        }
    }
}
