/*
 * Simulates interrupt-on-change for up to four 8-pin ports (RA, RB, RC, RE) of a PIC16 device.
 * init looks up the port pins and, for each port, the negative-edge, positive-edge and flag
 * registers. It then attaches one observer to each pin it found and one shared observer to each
 * flag register that exists. Pin observers compare each new level of a digital input with the last
 * level they recorded; on an enabled rising or falling edge they set the pin's flag bit and IOCIF,
 * put this peripheral on the active list and request RUN mode. The flag-register observer clears
 * IOCIF and leaves the active list only once every flag field of every port reads zero, and deInit
 * detaches all of these observers.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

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

    /**
     * Per-port state lives in parallel arrays indexed by pin number 0 to 7. The inner observer
     * classes write the outer fields directly, so the edge history, the shared event field and the
     * SFR references are shared among them.
     */
    public class IOC_NP extends PeripheralDefault
    {
        
 /*****************************************************************************
  * PRIVATE STATIC STRINGS
  ****************************************************************************/
	private static final String FIELD_FLAG = "IOCIF";   	

/******************************************************************************
 * PRIVATE CONSTANTS
 *****************************************************************************/
        private final static String KEY_FLAG = "FLAG";   		// EDC FLAG regiser mnemonic
        /**
         * Register names looked up in the SFR set. Appending a pin number gives a field name; for
         * example KEY_IOCAF + 3 gives "IOCAF3", which is how the observers find per-pin fields.
         */
        private final static String KEY_IOCAF = "IOCAF";   		// EDC SFR1 .. mnemonics
	private final static String KEY_IOCAN = "IOCAN";   
	private final static String KEY_IOCAP = "IOCAP";   
        private final static String KEY_IOCBF = "IOCBF";   
	private final static String KEY_IOCBN = "IOCBN";   
	private final static String KEY_IOCBP = "IOCBP";   
        private final static String KEY_IOCCF = "IOCCF";   
	private final static String KEY_IOCCN = "IOCCN";   
	private final static String KEY_IOCCP = "IOCCP";   
        private final static String KEY_IOCEF = "IOCEF";   
	private final static String KEY_IOCEN = "IOCEN";   
	private final static String KEY_IOCEP = "IOCEP";   
	/**
	 * Pin name prefixes; init appends 0 to 7, so KEY_PINRA + 5 asks the pin set for "RA5".
	 */
	private final static String KEY_PINRA = "RA";   
        private final static String KEY_PINRB = "RB"; 
        private final static String KEY_PINRC = "RC"; 
        private final static String KEY_PINRE = "RE"; 
        
        /**
         * Every per-port array below is written out with eight entries, so this bound and those
         * literal lengths must change together or the loops index past the arrays.
         */
        private final static int MAX_PINS = 8;                  // Number of pins per port

 /******************************************************************************
 * PRIVATE MEMBERS
 ******************************************************************************/
        private boolean IOCEventOccurred = false;
        
        /**
         * The following references are filled in by init and stay null before it runs; deInit and
         * the observers rely on them.
         */
        private PeripheralSet periphSet = null;
        /**
         * Slot p holds the pin returned for the prefix plus p, or null when the pin set returns
         * none; no observer is made for a null slot.
         */
        private Pin [] pinRA = {null,null,null,null,null,null,null,null};
        private Pin [] pinRB = {null,null,null,null,null,null,null,null};
        private Pin [] pinRC = {null,null,null,null,null,null,null,null};
        private Pin [] pinRE = {null,null,null,null,null,null,null,null};
        /**
         * One observer is kept per pin so deInit can remove exactly the instance that init added.
         */
        private RAPinObserver [] pinRAObservers 
                = {null,null,null,null,null,null,null,null};
        private RBPinObserver [] pinRBObservers 
                = {null,null,null,null,null,null,null,null};
        private RCPinObserver [] pinRCObservers 
                = {null,null,null,null,null,null,null,null};
        private REPinObserver [] pinREObservers 
                = {null,null,null,null,null,null,null,null};
        private PinSet pinSet = null;
        /**
         * Typed as the SFR observer interface so one instance can be added to and removed from all
         * four flag registers.
         */
        private SFR.SFRObserver IOCxFObserver = null;
        private Processor processor = null;
    	/**
    	 * Registers fetched by name may be null when the device lacks that port; the edge-enable
    	 * references are null-checked before use.
    	 */
    	private SFR sfrFLAG = null;
    	private SFR sfrIOCAF = null;
    	private SFR sfrIOCAN = null;
    	private SFR sfrIOCAP = null;
        private SFR sfrIOCBF = null;
    	private SFR sfrIOCBN = null;
    	private SFR sfrIOCBP = null;
        private SFR sfrIOCCF = null;
    	private SFR sfrIOCCN = null;
    	private SFR sfrIOCCP = null;
        private SFR sfrIOCEF = null;
    	private SFR sfrIOCEN = null;
    	private SFR sfrIOCEP = null;
    	private SFRSet sfrSet = null;
        /**
         * Reference to this instance, set in init and handed to the active peripheral list from
         * inside the inner observer classes.
         */
        private IOC_NP thisPeripheral = null;
        
        // The following define the state of only the inputs
        // which need to be tracked (because of edge detection)
        // The outputs have no edges that matter.
    	private Pin.PinState[] pinRAPerState = {
	Pin.PinState.LOW,Pin.PinState.LOW,Pin.PinState.LOW,Pin.PinState.LOW,
	Pin.PinState.LOW,Pin.PinState.LOW,Pin.PinState.LOW,Pin.PinState.LOW };
    	/**
    	 * Same last-seen-level record for port B. All four arrays start LOW, so the first change
    	 * of a pin to HIGH counts as a rising edge if its positive-edge bit is enabled.
    	 */
    	private Pin.PinState[] pinRBPerState = {
	Pin.PinState.LOW,Pin.PinState.LOW,Pin.PinState.LOW,Pin.PinState.LOW,
	Pin.PinState.LOW,Pin.PinState.LOW,Pin.PinState.LOW,Pin.PinState.LOW };
    	private Pin.PinState[] pinRCPerState = {
	Pin.PinState.LOW,Pin.PinState.LOW,Pin.PinState.LOW,Pin.PinState.LOW,
	Pin.PinState.LOW,Pin.PinState.LOW,Pin.PinState.LOW,Pin.PinState.LOW };
    	private Pin.PinState[] pinREPerState = {
	Pin.PinState.LOW,Pin.PinState.LOW,Pin.PinState.LOW,Pin.PinState.LOW,
	Pin.PinState.LOW,Pin.PinState.LOW,Pin.PinState.LOW,Pin.PinState.LOW };
       
 /******************************************************************************
 * CTOR
 *****************************************************************************/
        public IOC_NP(String name)
        {
            // Only stores the name through the superclass; no hardware references exist until init
            // runs.
            super(name);
        }
        
 /******************************************************************************
 * PeripheralDefault Overrides
 *****************************************************************************/
        @Override
        public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd)
        {
            // The superclass init runs first because dataStore, read on the next lines, is set by
            // it.
            super.init(ds,pd);
            thisPeripheral = this;
            // The processor, its peripheral set, pin set and SFR set are cached here for the
            // observers, which run later outside init.
            processor = dataStore.getProcessor();
            periphSet = processor.getPeripheralSet();
            pinSet = processor.getPinSet();
            sfrSet = this.processor.getSFRSet();
            // The FLAG register is found through the inherited getSFR with its key, unlike the
            // port registers below, which are looked up by name in the SFR set.
            sfrFLAG = getSFR(KEY_FLAG);
	    // Each lookup may return null for a port the device lacks; the null checks when attaching
	    // the flag-register observer and the edge-enable checks in the pin observers allow for
	    // that.
	    sfrIOCAF = sfrSet.getSFR(KEY_IOCAF);  			// IOC flag for PORTA interrupt 
 	    sfrIOCAN = sfrSet.getSFR(KEY_IOCAN);  			// IOC negative edge for PORTA 
	    sfrIOCAP = sfrSet.getSFR(KEY_IOCAP);  			// IOC positive edge for PORTA
	    sfrIOCBF = sfrSet.getSFR(KEY_IOCBF);  			// IOC flag for PORTB  
 	    sfrIOCBN = sfrSet.getSFR(KEY_IOCBN);  			// IOC negative edge for PORTB 
	    sfrIOCBP = sfrSet.getSFR(KEY_IOCBP);  			// IOC positive edge for PORTB
	    sfrIOCCF = sfrSet.getSFR(KEY_IOCCF);  			// IOC flag for PORTC  
 	    sfrIOCCN = sfrSet.getSFR(KEY_IOCCN);  			// IOC negative edge for PORTC 
	    sfrIOCCP = sfrSet.getSFR(KEY_IOCCP);  			// IOC positive edge for PORTC
	    sfrIOCEF = sfrSet.getSFR(KEY_IOCEF);  			// IOC flag for PORTE  
 	    sfrIOCEN = sfrSet.getSFR(KEY_IOCEN);  			// IOC negative edge for PORTE 
	    sfrIOCEP = sfrSet.getSFR(KEY_IOCEP);  			// IOC positive edge for PORTE
           // Get pins
            for (int p = 0; p < MAX_PINS; p++)
            {
                // String concatenation builds "RA0" to "RA7"; the other ports follow the same
                // pattern.
                pinRA[p] = pinSet.getPin(KEY_PINRA + p);
            }
            for (int p = 0; p < MAX_PINS; p++)
            {
                pinRB[p] = pinSet.getPin(KEY_PINRB + p);
            }
            for (int p = 0; p < MAX_PINS; p++)
            {
                pinRC[p] = pinSet.getPin(KEY_PINRC + p);
            }
             for (int p = 0; p < MAX_PINS; p++)
            {
                pinRE[p] = pinSet.getPin(KEY_PINRE + p);
            }
            // Add observers
            for (int p = 0; p < MAX_PINS; p++)
            {  
                // Observers are made only for pins that were found, so the observer arrays keep
                // null where the pin array is null.
                if (pinRA[p]!= null)
                {
		    pinRAObservers[p] = new RAPinObserver(p);
                    pinRA[p].addObserver(pinRAObservers[p]);
                }
            }       
            for (int p = 0; p < MAX_PINS; p++)
            {  
                if (pinRB[p]!= null)
                {
		    pinRBObservers[p] = new RBPinObserver(p);
                    pinRB[p].addObserver(pinRBObservers[p]);
                }
            }       
            for (int p = 0; p < MAX_PINS; p++)
            {  
                if (pinRC[p]!= null)
                {
		    pinRCObservers[p] = new RCPinObserver(p);
                    pinRC[p].addObserver(pinRCObservers[p]);
                }
            }       
            for (int p = 0; p < MAX_PINS; p++)
            {  
                if (pinRE[p]!= null)
                {
		    pinREObservers[p] = new REPinObserver(p);
                    pinRE[p].addObserver(pinREObservers[p]);
                }
            }       
    	    // One observer shared by all IOCxF registers, so deInit can remove it from each
     	    IOCxFObserver = new IOCxFObserver();

            // Each flag register present gets the same observer instance, which then decides what
            // to do from the register it was called for.
            if (sfrIOCAF != null)
		 {
		 sfrIOCAF.addObserver(IOCxFObserver);
		 }
            if (sfrIOCBF != null)
		 {
		 sfrIOCBF.addObserver(IOCxFObserver);
		 }
            if (sfrIOCCF != null)
		 {
		 sfrIOCCF.addObserver(IOCxFObserver);
		 }
            if (sfrIOCEF != null)
		 {
		 sfrIOCEF.addObserver(IOCxFObserver);
		 }
	}
        
	/**
	 * Undoes init's registrations. Each removal is guarded by null checks on both the pin and its
	 * observer, so ports or pins that init skipped are skipped here too.
	 */
	@Override
	public void deInit()
	{
	// Remove observers
            for (int p = 0; p < MAX_PINS; p++)
            { 
		// Both the pin and its observer are checked, since init made observers only for the pins
		// it found.
		if (pinRA[p] != null)
		 {
		  if (pinRAObservers[p] != null)
		   {
		    pinRA[p].removeObserver(pinRAObservers[p]);
		   }
		 }
		if (pinRB[p] != null)
		 {
		  if (pinRBObservers[p] != null)
		   {
		    pinRB[p].removeObserver(pinRBObservers[p]);
		   }
		 }
		if (pinRC[p] != null)
		 {
		  if (pinRCObservers[p] != null)
		   {
		    pinRC[p].removeObserver(pinRCObservers[p]);
		   }
		 }
		if (pinRE[p] != null)
		 {
		  if (pinREObservers[p] != null)
		   {
		    pinRE[p].removeObserver(pinREObservers[p]);
		   }
		 }
            } 
            // Removes the shared observer from each flag register that init attached it to.
            if (sfrIOCAF != null) 
		{
		sfrIOCAF.removeObserver(IOCxFObserver);
		}
            if (sfrIOCBF != null) 
		{
		sfrIOCBF.removeObserver(IOCxFObserver);
		}
            if (sfrIOCCF != null) 
		{
		sfrIOCCF.removeObserver(IOCxFObserver);
		}
            if (sfrIOCEF != null) 
		{
		sfrIOCEF.removeObserver(IOCxFObserver);
		}
	}

        /**
         * While IOCEventOccurred stays true, each call writes IOCIF as 1. This reasserts IOCIF
         * until the flag-register observer finds every flag field zero and resets the event field.
         */
        @Override
        public void update()
        { 
		if (IOCEventOccurred)
		 {
		 sfrFLAG.privilegedSetFieldValue(FIELD_FLAG, 1L);
		 }
	}
        
/******************************************************************************
 * PRIVATE CLASSES
 ******************************************************************************/
    private class RAPinObserver implements Pin.PinObserver
    {
    		/**
    		 * Bit index of this pin within the port's edge-enable and flag registers, and its
    		 * index into the last-level array.
    		 */
    		private int pinNum = 0;

    		public RAPinObserver (int pinNum)
   			{
        	this.pinNum = pinNum;
   			}

    /**
     * Runs on each notification from its pin; only PIN_CHANGED events are handled, and other
     * events leave the recorded level untouched.
     */
    @Override	
    public void update(Pin generator,PinEvent event)
        {
	if (event ==  PinEvent.PIN_CHANGED)
	    {
   		// Edges are detected only while the pin is a digital input; analog pins and outputs skip
   		// detection but still have their level recorded below.
   		if ((generator.getADState() == Pin.ADState.DIGITAL) && 
 		    (generator.getIOState() == Pin.IOState.INPUT))
		    {
		  	boolean edgeDetected = false;
		  	// Falling edge: the negative-edge enable bit for this pin is set, the last recorded
		  	// level is HIGH and the pin now reads LOW. Example: with IOCAN bit 3 set, a previous
		  	// level of HIGH and a new level of LOW, RA3 raises an event.
		  	if ((sfrIOCAN != null) &&
 		     	    (sfrIOCAN.isBitSet(pinNum)) &&
                             (pinRAPerState[pinNum] == Pin.PinState.HIGH) &&
		   	    (generator.get() == Pin.PinState.LOW))
			     {
			     IOCEventOccurred = edgeDetected = true;
			     }
			 // Rising edge: the mirror case, using the positive-edge enable bit, a recorded LOW
			 // and a new HIGH. With both enable bits set, either direction triggers; with neither,
			 // the change is recorded but ignored.
			 if ((sfrIOCAP != null) &&
 		    		(sfrIOCAP.isBitSet(pinNum)) &&
		                (pinRAPerState[pinNum] == Pin.PinState.LOW) &&
		   		(generator.get() == Pin.PinState.HIGH))
			     {
			     IOCEventOccurred = edgeDetected = true;
			     }
	                 // IOCEventOccurred is a field shared by all four ports and is only cleared by
	                 // the IOCxF observer; the flag bit below is set only for an enabled edge
	                 // detected on this pin in this change.
	                 if (edgeDetected)
				 {
				 // When the register has a per-pin field named like "IOCAF3", that field is set to
				 // 1; otherwise the raw bit at the pin number is set.
				 if (sfrIOCAF.hasField(KEY_IOCAF+pinNum))
				    {
				    sfrIOCAF.privilegedSetFieldValue(KEY_IOCAF+pinNum,1L);
	     	            }
                                  else
				    {
				    // Used for registers without per-pin fields: sets bit pinNum directly, for
				    // example bit 3 for RA3.
				    sfrIOCAF.privilegedSetBit(pinNum);
                                    }
				 // IOCIF is set here at once rather than waiting for update, so the flag is
				 // visible as soon as the edge is seen.
				 sfrFLAG.privilegedSetFieldValue(FIELD_FLAG, 1L);
				 // Adds this peripheral to the active list; the flag-register observer removes it
				 // again once all flags are clear.
				 periphSet.addToActivePeripheralList(thisPeripheral);
				 // Requests RUN mode with a peripheral as the wake source, so a detected edge can
				 // wake the simulated processor.
				 processor.requestOperatingMode(OperatingMode.RUN,ProcessorWakeSource.PERIPHERAL);
    				 }
       		    }
   		 // The level is recorded after detection and outside the digital-input check. The next
   		 // comparison therefore uses the level from the latest change, even if the pin was analog
   		 // or an output at the time.
   		 pinRAPerState[pinNum] = generator.get(); // adjust state for next time
            }
   	}
    }
    /**
     * Port B copy of the port A pin observer, with the same edge rules, using IOCBN, IOCBP, IOCBF
     * and the port B level array.
     */
    private class RBPinObserver implements Pin.PinObserver
    {
    		private int pinNum = 0;

    		public RBPinObserver (int pinNum)
   			{
        	this.pinNum = pinNum;
   			}

    @Override	
    public void update(Pin generator,PinEvent event)
        {
	if (event ==  PinEvent.PIN_CHANGED)
	    {
   		if ((generator.getADState() == Pin.ADState.DIGITAL) && 
 		    (generator.getIOState() == Pin.IOState.INPUT))
		    {
		  	boolean edgeDetected = false;
		  	if ((sfrIOCBN != null) &&
 		     	    (sfrIOCBN.isBitSet(pinNum)) &&
                             (pinRBPerState[pinNum] == Pin.PinState.HIGH) &&
		   	    (generator.get() == Pin.PinState.LOW))
			     {
			     IOCEventOccurred = edgeDetected = true;
			     }
			 if ((sfrIOCBP != null) &&
 		    		(sfrIOCBP.isBitSet(pinNum)) &&
		                (pinRBPerState[pinNum] == Pin.PinState.LOW) &&
		   		(generator.get() == Pin.PinState.HIGH))
			     {
			     IOCEventOccurred = edgeDetected = true;
			     }
	                 // Same flag-setting path as port A: the per-pin field or raw bit in IOCBF,
	                 // then IOCIF, the active list and the RUN request.
	                 if (edgeDetected)
				 {
				 if (sfrIOCBF.hasField(KEY_IOCBF+pinNum))
				    {
				    sfrIOCBF.privilegedSetFieldValue(KEY_IOCBF+pinNum,1L);
	     	            }
                                  else
				    {
				    sfrIOCBF.privilegedSetBit(pinNum);
                                    }
				 sfrFLAG.privilegedSetFieldValue(FIELD_FLAG, 1L);
				 periphSet.addToActivePeripheralList(thisPeripheral);
				 processor.requestOperatingMode(OperatingMode.RUN,ProcessorWakeSource.PERIPHERAL);
    				 }
       		    }
   		 pinRBPerState[pinNum] = generator.get(); // adjust state for next time
            }
   	}
    }
    /**
     * Port C copy of the pin observer, using IOCCN, IOCCP, IOCCF and the port C level array.
     */
    private class RCPinObserver implements Pin.PinObserver
    {
    		private int pinNum = 0;

    		public RCPinObserver (int pinNum)
   			{
        	this.pinNum = pinNum;
   			}

    @Override	
    public void update(Pin generator,PinEvent event)
        {
	if (event ==  PinEvent.PIN_CHANGED)
	    {
   		if ((generator.getADState() == Pin.ADState.DIGITAL) && 
 		    (generator.getIOState() == Pin.IOState.INPUT))
   		    {
		  	boolean edgeDetected = false;
		  	if ((sfrIOCCN != null) &&
 		     	    (sfrIOCCN.isBitSet(pinNum)) &&
                            (pinRCPerState[pinNum] == Pin.PinState.HIGH) &&
		   	    (generator.get() == Pin.PinState.LOW))
			     {
			     IOCEventOccurred = edgeDetected = true;
			     }
			 if ((sfrIOCCP != null) &&
 		    		(sfrIOCCP.isBitSet(pinNum)) &&
                                (pinRCPerState[pinNum] == Pin.PinState.LOW) &&
			   	(generator.get() == Pin.PinState.HIGH))
			     {
			     IOCEventOccurred = edgeDetected = true;
			     }
	                 if (edgeDetected)
				 {
				 if (sfrIOCCF.hasField(KEY_IOCCF+pinNum))
				    {
				    sfrIOCCF.privilegedSetFieldValue(KEY_IOCCF+pinNum,1L);
	     	            }
                                  else
				    {
				    sfrIOCCF.privilegedSetBit(pinNum);
                                    }
				 sfrFLAG.privilegedSetFieldValue(FIELD_FLAG, 1L);
				 periphSet.addToActivePeripheralList(thisPeripheral);
				 processor.requestOperatingMode(OperatingMode.RUN,ProcessorWakeSource.PERIPHERAL);
    				 }
       		    }
   		pinRCPerState[pinNum] = generator.get(); // adjust state for next time
            }
   	}
    }
    /**
     * Port E copy of the pin observer, using IOCEN, IOCEP, IOCEF and the port E level array.
     */
    private class REPinObserver implements Pin.PinObserver
    {
    		private int pinNum = 0;

    		public REPinObserver (int pinNum)
   			{
        	this.pinNum = pinNum;
   			}

    @Override	
    public void update(Pin generator,PinEvent event)
        {
	if (event ==  PinEvent.PIN_CHANGED)
	    {
   		if ((generator.getADState() == Pin.ADState.DIGITAL) && 
 		    (generator.getIOState() == Pin.IOState.INPUT))
		    {
		  	boolean edgeDetected = false;
		  	if ((sfrIOCEN != null) &&
 		     	    (sfrIOCEN.isBitSet(pinNum)) &&
                             (pinREPerState[pinNum] == Pin.PinState.HIGH) &&
                	    (generator.get() == Pin.PinState.LOW))
			 {
			     IOCEventOccurred = edgeDetected = true;
			 }
			if ((sfrIOCEP != null) &&
 		    	    (sfrIOCEP.isBitSet(pinNum)) &&
                            (pinREPerState[pinNum] == Pin.PinState.LOW) &&
			   (generator.get() == Pin.PinState.HIGH))
			 {
			     IOCEventOccurred = edgeDetected = true;
			 }
			if (edgeDetected)
			 {
				 if (sfrIOCEF.hasField(KEY_IOCEF+pinNum))
				    {
				    sfrIOCEF.privilegedSetFieldValue(KEY_IOCEF+pinNum,1L);
	     	            	    }
                                  else
				    {
				    sfrIOCEF.privilegedSetBit(pinNum);
                                    }
				 sfrFLAG.privilegedSetFieldValue(FIELD_FLAG, 1L);
				 periphSet.addToActivePeripheralList(thisPeripheral);
				 processor.requestOperatingMode(OperatingMode.RUN,ProcessorWakeSource.PERIPHERAL);
	    		    }
   		     }
   		pinREPerState[pinNum] = generator.get(); // adjust state for next time
		}
   	}
    }
     /**
      * On a change, rescans every flag register rather than only the one that changed, because
      * IOCIF may be cleared only when no port has a pending flag.
      */
     private class IOCxFObserver implements SFR.SFRObserver
     {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source)
        {     
        // Starts true and is set false by any nonzero flag field found in the scan below.
        boolean clearFlag = true;

		// The register's name is matched without regard to case. Event type and source are not
		// examined, so any notification from a flag register triggers the rescan.
		if((generator.getName().equalsIgnoreCase(KEY_IOCAF))||
     		(generator.getName().equalsIgnoreCase(KEY_IOCBF))||
     		(generator.getName().equalsIgnoreCase(KEY_IOCCF))||
     		(generator.getName().equalsIgnoreCase(KEY_IOCEF)))
     		{
		 // Determine if the flag should be cleared:
		 // any set bit in any IOCxF register keeps it set,
		 // all of them need to be clear to clear it
     		if (processor.getSFRSet().getSFR(KEY_IOCAF) != null)
     		    {
     		     // Fields 7 down to 0 are read by name, each only if the register defines it, so
     		     // bits not exposed as named fields take no part in the check.
     		     if (processor.getSFRSet().getSFR(KEY_IOCAF).hasField(KEY_IOCAF+"7"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCAF).getFieldValue(KEY_IOCAF+"7") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCAF).hasField(KEY_IOCAF+"6"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCAF).getFieldValue(KEY_IOCAF+"6") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCAF).hasField(KEY_IOCAF+"5"))
		  	{
 		         if (processor.getSFRSet().getSFR(KEY_IOCAF).getFieldValue(KEY_IOCAF+"5") != 0)
		              {clearFlag = false;
			      }
     		    	}
     		     if (processor.getSFRSet().getSFR(KEY_IOCAF).hasField(KEY_IOCAF+"4"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCAF).getFieldValue(KEY_IOCAF+"4") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCAF).hasField(KEY_IOCAF+"3"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCAF).getFieldValue(KEY_IOCAF+"3") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCAF).hasField(KEY_IOCAF+"2"))
		  	{
 		         if (processor.getSFRSet().getSFR(KEY_IOCAF).getFieldValue(KEY_IOCAF+"2") != 0)
		              {clearFlag = false;
			      }
     		    	}
     		     if (processor.getSFRSet().getSFR(KEY_IOCAF).hasField(KEY_IOCAF+"1"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCAF).getFieldValue(KEY_IOCAF+"1") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCAF).hasField(KEY_IOCAF+"0"))
		  	{
 		         if (processor.getSFRSet().getSFR(KEY_IOCAF).getFieldValue(KEY_IOCAF+"0") != 0)
		              {clearFlag = false;
			      }
     		    	}
		    }
     		// Same scan for port B; a missing register is skipped and counts as clear.
     		if (processor.getSFRSet().getSFR(KEY_IOCBF) != null)
     		    {
     		     if (processor.getSFRSet().getSFR(KEY_IOCBF).hasField(KEY_IOCBF+"7"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCBF).getFieldValue(KEY_IOCBF+"7") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCBF).hasField(KEY_IOCBF+"6"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCBF).getFieldValue(KEY_IOCBF+"6") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCBF).hasField(KEY_IOCBF+"5"))
		  	{
 		         if (processor.getSFRSet().getSFR(KEY_IOCBF).getFieldValue(KEY_IOCBF+"5") != 0)
		              {clearFlag = false;
			      }
     		    	}
     		     if (processor.getSFRSet().getSFR(KEY_IOCBF).hasField(KEY_IOCBF+"4"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCBF).getFieldValue(KEY_IOCBF+"4") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCBF).hasField(KEY_IOCBF+"3"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCBF).getFieldValue(KEY_IOCBF+"3") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCBF).hasField(KEY_IOCBF+"2"))
		  	{
 		         if (processor.getSFRSet().getSFR(KEY_IOCBF).getFieldValue(KEY_IOCBF+"2") != 0)
		              {clearFlag = false;
			      }
     		    	}
     		     if (processor.getSFRSet().getSFR(KEY_IOCBF).hasField(KEY_IOCBF+"1"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCBF).getFieldValue(KEY_IOCBF+"1") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCBF).hasField(KEY_IOCBF+"0"))
		  	{
 		         if (processor.getSFRSet().getSFR(KEY_IOCBF).getFieldValue(KEY_IOCBF+"0") != 0)
		              {clearFlag = false;
			      }
     		    	}
		    }
     		// Same scan for port C; a missing register counts as clear.
     		if (processor.getSFRSet().getSFR(KEY_IOCCF) != null)
     		    {
     		     if (processor.getSFRSet().getSFR(KEY_IOCCF).hasField(KEY_IOCCF+"7"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCCF).getFieldValue(KEY_IOCCF+"7") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCCF).hasField(KEY_IOCCF+"6"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCCF).getFieldValue(KEY_IOCCF+"6") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCCF).hasField(KEY_IOCCF+"5"))
		  	{
 		         if (processor.getSFRSet().getSFR(KEY_IOCCF).getFieldValue(KEY_IOCCF+"5") != 0)
		              {clearFlag = false;
			      }
     		    	}
     		     if (processor.getSFRSet().getSFR(KEY_IOCCF).hasField(KEY_IOCCF+"4"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCCF).getFieldValue(KEY_IOCCF+"4") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCCF).hasField(KEY_IOCCF+"3"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCCF).getFieldValue(KEY_IOCCF+"3") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCCF).hasField(KEY_IOCCF+"2"))
		  	{
 		         if (processor.getSFRSet().getSFR(KEY_IOCCF).getFieldValue(KEY_IOCCF+"2") != 0)
		              {clearFlag = false;
			      }
     		    	}
     		     if (processor.getSFRSet().getSFR(KEY_IOCCF).hasField(KEY_IOCCF+"1"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCCF).getFieldValue(KEY_IOCCF+"1") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCCF).hasField(KEY_IOCCF+"0"))
		  	{
 		         if (processor.getSFRSet().getSFR(KEY_IOCCF).getFieldValue(KEY_IOCCF+"0") != 0)
		              {clearFlag = false;
			      }
     		    	}
		    }
     		// Same scan for port E; a missing register counts as clear.
     		if (processor.getSFRSet().getSFR(KEY_IOCEF) != null)
     		    {
     		     if (processor.getSFRSet().getSFR(KEY_IOCEF).hasField(KEY_IOCEF+"7"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCEF).getFieldValue(KEY_IOCEF+"7") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCEF).hasField(KEY_IOCEF+"6"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCEF).getFieldValue(KEY_IOCEF+"6") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCEF).hasField(KEY_IOCEF+"5"))
		  	{
 		         if (processor.getSFRSet().getSFR(KEY_IOCEF).getFieldValue(KEY_IOCEF+"5") != 0)
		              {clearFlag = false;
			      }
     		    	}
     		     if (processor.getSFRSet().getSFR(KEY_IOCEF).hasField(KEY_IOCEF+"4"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCEF).getFieldValue(KEY_IOCEF+"4") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCEF).hasField(KEY_IOCEF+"3"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCEF).getFieldValue(KEY_IOCEF+"3") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCEF).hasField(KEY_IOCEF+"2"))
		  	{
 		         if (processor.getSFRSet().getSFR(KEY_IOCEF).getFieldValue(KEY_IOCEF+"2") != 0)
		              {clearFlag = false;
			      }
     		    	}
     		     if (processor.getSFRSet().getSFR(KEY_IOCEF).hasField(KEY_IOCEF+"1"))
		 	{
	     		 if (processor.getSFRSet().getSFR(KEY_IOCEF).getFieldValue(KEY_IOCEF+"1") != 0)
	     		     {clearFlag = false;
     		 	     }
			 }
     		     if (processor.getSFRSet().getSFR(KEY_IOCEF).hasField(KEY_IOCEF+"0"))
		  	{
 		         if (processor.getSFRSet().getSFR(KEY_IOCEF).getFieldValue(KEY_IOCEF+"0") != 0)
		              {clearFlag = false;
			      }
     		    	}
		    }
      		// Example: if IOCAF2 is 1 and every other field is 0, clearFlag is false and nothing
      		// changes. Once firmware clears IOCAF2, the rescan finds all fields zero and the block
      		// below runs.
      		if (clearFlag)
		    {
		    // Resetting the shared event field stops update from reasserting IOCIF; it is done
		    // before IOCIF is cleared.
		    IOCEventOccurred =false;				 
		    sfrFLAG.privilegedSetFieldValue(FIELD_FLAG, 0L);
     		    // The peripheral stays off the active list until a pin observer detects the next
     		    // edge and adds it again.
     		    periphSet.removeFromActivePeripheralList(thisPeripheral);
		    }
		}  
        }
     }

    }
