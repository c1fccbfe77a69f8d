package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Keeps each AADxxx SFR and its plain ADxxx counterpart in step, so a write to either one shows up
 * in the other.
 */
public class CustAADCON extends PeripheralDefault {
	
	/**
	 * String pattern to identify AADCON0 SFRs
	 */		
	private final String PATTERN_AADCON0 = "AADCON0";
	
	/**
	 * String pattern to identify AADCON1 SFRs
	 */		
	private final String PATTERN_AADCON1 = "AADCON1";
	
	/**
	 * String pattern to identify AADCON2 SFRs
	 */		
	private final String PATTERN_AADCON2 = "AADCON2";
	
	/**
	 * String pattern to identify AADRES0L SFRs
	 */		
	private final String PATTERN_AADRES0L = "AADRES0L";
	
	/**
	 * String pattern to identify AADRES0H SFRs
	 */		
	private final String PATTERN_AADRES0H = "AADRES0H";
	
	/**
	 * String pattern to identify ADCON0 SFRs
	 */		
	private final String PATTERN_ADCON0 = "ADCON0";
	
	/**
	 * String pattern to identify ADCON1 SFRs
	 */		
	private final String PATTERN_ADCON1 = "ADCON1";
	
	/**
	 * String pattern to identify ADCON2 SFRs
	 */		
	private final String PATTERN_ADCON2 = "ADCON2";
	
	/**
	 * String pattern to identify ADRESL SFRs
	 */		
	private final String PATTERN_ADRESL = "ADRESL";
	
	/**
	 * String pattern to identify ADRESH SFRs
	 */	
	private final String PATTERN_ADRESH = "ADRESH";
	
	/**
	 * Listeners for SFR changes
	 */	
	private SFRListener listenerAADCON0;
	private SFRListener listenerAADCON1;
	private SFRListener listenerAADCON2;
	private SFRListener listenerAADRES0L;
	private SFRListener listenerAADRES0H;
	private SFRListener listenerADCON0;
	private SFRListener listenerADCON1;
	private SFRListener listenerADCON2;
	private SFRListener listenerADRESL;
	private SFRListener listenerADRESH;
        
	private Processor processor;
	
	/**
	 * Set of SFRs
	 */
	private SFRSet sfrSet;
	
	/**
	 * AADCON0 SFR
	 */	
	private SFR sfrAADCON0;
	
	/**
	 * AADCON1 SFR
	 */	
	private SFR sfrAADCON1;
	
	/**
	 * AADCON2 SFR
	 */	
	private SFR sfrAADCON2;
	
	/**
	 * AADRES0L SFR
	 */		
	private SFR sfrAADRES0L;
	
	/**
	 * AADRES0H SFR
	 */		
	private SFR sfrAADRES0H;
	
	/**
	 * ADCON0 SFR
	 */	
	private SFR sfrADCON0;
	
	/**
	 * ADCON1 SFR
	 */	
	private SFR sfrADCON1;
	
	/**
	 * ADCON2 SFR
	 */	
	private SFR sfrADCON2;
	
	/**
	 * ADRESL SFR
	 */	
	private SFR sfrADRESL;
	
	/**
	 * ADRESH SFR
	 */	
	private SFR sfrADRESH;
	
	/**
	 * Flag to prevent loop in setting synced SFRs
	 */		
	private boolean updating;

	public CustAADCON(String name) {
		super(name);
	}

	@Override
	public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
		super.init(DS, PD);
    	
    	processor = dataStore.getProcessor();
    	
    	sfrSet = processor.getSFRSet();
    	
    	sfrAADCON0 = sfrSet.getSFR(PATTERN_AADCON0);
    	sfrAADCON1 = sfrSet.getSFR(PATTERN_AADCON1);
    	sfrAADCON2 = sfrSet.getSFR(PATTERN_AADCON2);
    	sfrAADRES0L = sfrSet.getSFR(PATTERN_AADRES0L);
    	sfrAADRES0H = sfrSet.getSFR(PATTERN_AADRES0H);
    	sfrADCON0 = sfrSet.getSFR(PATTERN_ADCON0);
    	sfrADCON1 = sfrSet.getSFR(PATTERN_ADCON1);
    	sfrADCON2 = sfrSet.getSFR(PATTERN_ADCON2);
    	sfrADRESL = sfrSet.getSFR(PATTERN_ADRESL);
    	sfrADRESH = sfrSet.getSFR(PATTERN_ADRESH);

        // A pair is linked only when both SFRs exist on this device; if either is missing, neither
        // gets a listener and the pair stays unsynced.
        if ((sfrAADCON0 != null) && (sfrADCON0 != null)) {
        	// Each listener is built with the opposite SFR as its mirror: the one watching AADCON0
        	// writes into ADCON0, and the reverse.
        	listenerAADCON0 = new SFRListener(sfrADCON0);
        	listenerADCON0 = new SFRListener(sfrAADCON0);
        	sfrAADCON0.addObserver(listenerAADCON0);
        	sfrADCON0.addObserver(listenerADCON0);
		}
        
        if ((sfrAADCON1 != null) && (sfrADCON1 != null)) {
        	listenerAADCON1 = new SFRListener(sfrADCON1);
        	listenerADCON1 = new SFRListener(sfrAADCON1);
        	sfrAADCON1.addObserver(listenerAADCON1);
        	sfrADCON1.addObserver(listenerADCON1);
		}
        
        if ((sfrAADCON2 != null) && (sfrADCON2 != null)) {
        	listenerAADCON2 = new SFRListener(sfrADCON2);
        	listenerADCON2 = new SFRListener(sfrAADCON2);
        	sfrAADCON2.addObserver(listenerAADCON2);
        	sfrADCON2.addObserver(listenerADCON2);
		}
        
        if ((sfrAADRES0L != null) && (sfrADRESL != null)) {
        	listenerAADRES0L = new SFRListener(sfrADRESL);
        	listenerADRESL = new SFRListener(sfrAADRES0L);
        	sfrAADRES0L.addObserver(listenerAADRES0L);
        	sfrADRESL.addObserver(listenerADRESL);
		}
        
        if ((sfrAADRES0H != null) && (sfrADRESH != null)) {
        	listenerAADRES0H = new SFRListener(sfrADRESH);
        	listenerADRESH = new SFRListener(sfrAADRES0H);
        	sfrAADRES0H.addObserver(listenerAADRES0H);
        	sfrADRESH.addObserver(listenerADRESH);
		}
	}
	
	/**
	 * Copies the whole value of the SFR that changed into its partner. The shared updating flag
	 * stops the partner's own change event from copying it back.
	 */
	private class SFRListener implements SFR.SFRObserver {
		
		private SFR mirror;
		
		public SFRListener(SFR mirror) {
			this.mirror = mirror;
		}
		
		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event,
				SFR.SFRObserver.SFREventSource source) {
			// Only SFR_CHANGED events are copied, and only when no copy is already running, so a
			// write never bounces between the two registers.
			if ((!updating) && (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && (mirror != null)) {
				updating = true;
	    		mirror.write(generator.read());
				updating = false;
			}
		}
		
	}
}
