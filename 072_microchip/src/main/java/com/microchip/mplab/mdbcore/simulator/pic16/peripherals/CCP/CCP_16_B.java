package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;

/**
 * Model of the Capture/Compare/PWM (CCP) peripheral module 
 *  (8-bit, PWM duty cycle is 10 bits)
 *
 */
public class CCP_16_B extends PeripheralDefault {

	/////////////////// Private class constants ///////////////////////

	private static final String KEY_CCPX = "CCPX";
	private static final String KEY_CCPXCAP = "CCPXCAP";
	private static final String FIELD_CTS = "CTS";
	private static final String KEY_CCPXCON = "CCPXCON";
	private static final String KEY_CCPXEN = "CCPXEN";
	private static final String KEY_CCPXOE = "CCPXOE";
	private static final String KEY_CCPXOUT = "CCPXOUT";
	private static final String KEY_CCPXFMT = "CCPXFMT";
	private static final String KEY_CCPXMODE = "CCPXMODE";
	private static final String KEY_CCPRXL = "CCPRXL";
	private static final String KEY_CCPRXH = "CCPRXH";
	private static final String KEY_CXTSEL = "CXTSEL";
	private static final String KEY_CCPXIF = "CCPXIF";

	private static final String FIELD_CKPS = "CKPS";
	private static final String FIELD_IOCIF = "IOCIF";

	//////////////////// Private class data members ///////////////////

	/** Reference to processor object */
	private Processor processor = null;

	/** Reference to peripheral set object for processor */
	private PeripheralSet periphSet = null;

	/** Reference to Timer1 peripheral */
	private Peripheral timer1Peripheral = null;

	/** Reference to self */
	private CCP_16_B thisPeripheral = null;

	/** Reference to pin set object for processor */
	private PinSet pinSet = null;

	/** Pin represented by key CCPX */
	private Pin pinCCPx = null;

	/** Device specific Pin name for CCPx pin */
	private String pinCCPxName = null;
	
	/** Reference to SFR set object for processor */
	private SFRSet sfrSet = null;

	/** SFR represented by key CCPXCAP */
	private SFR sfrCCPxCAP = null;

	/** SFR represented by key CCPXCON */
	private SFR sfrCCPxCON = null;

	/** Device specific field name for CCPxEN field */
	private String CCPxENField = null;

	/** Device specific field name for CCPxOE field */
	private String CCPxOEField = null;

	/** Device specific field name for CCPxOUT field */
	private String CCPxOUTField = null;

	/** Device specific field name for CCPxFMT field */
	private String CCPxFMTField = null;

	/** Device specific field name for CCPxMODE field */
	private String CCPxMODEField = null;

	/** SFR represented by key CCPRXL */
	private SFR sfrCCPRxL = null;

	/** SFR represented by key CCPRXH */
	private SFR sfrCCPRxH = null;

	/** SFR represented by key CXTSEL */
	private SFR sfrCCPTMRS = null;

	/** Device specific field name for CXTSEL field */
	private String CxTSELField = null;

	/** SFR represented by key CCPXIF */
	private SFR sfrPIRx = null;

	/** Device specific field name for CCPxIF field */
	private String CCPxIFField = null;
// Timer1 a MUST
	/** SFR represented by key TMR1L */
	private SFR sfrTMR1L = null;
	/** SFR represented by key TMR1H */
	private SFR sfrTMR1H = null;
	/** SFR represented by key T1CON */
	private SFR sfrT1CON = null;
	/** SFR represented by key T2CON */
	private SFR sfrT2CON = null;
	/** SFR represented by key T2TMR */
	private SFR sfrT2TMR = null;
	/** SFR represented by key T2PR */
	private SFR sfrT2PR = null;
	/** SFR represented by key T4CON */
	private SFR sfrT4CON = null;
	/** SFR represented by key T4TMR */
	private SFR sfrT4TMR = null;
	/** SFR represented by key T4PR */
	private SFR sfrT4PR = null;
	/** SFR represented by key T6CON */
	private SFR sfrT6CON = null;
	/** SFR represented by key T6TMR */
	private SFR sfrT6TMR = null;
	/** SFR represented by key T6PR */
	private SFR sfrT6PR = null;
// For capture trigger from IOCIF
	/** SFR represented by key INTCON */
	private SFR sfrINTCON = null;

	/** SFR represented by key CMOUT */
	private SFR sfrCMOUT = null;

	/** SFR observer of SFR CCPxCAP */
	private SFR.SFRObserver observerCCPxCAP = null;

	/** SFR observer of SFR CCPxCON */
	private SFR.SFRObserver observerCCPxCON = null;

	/** SFR observer of SFR CxTSEL */
	private SFR.SFRObserver observerCCPTMRS = null;

	/** SFR observer of SFR INTCON */
	private SFR.SFRObserver observerINTCON = null;


	/** Pin observer of Pin CCPXIN Pin */
	private Pin.PinObserver observerCCPxINPin = null;

	/////////////////// Private class field members //////////////////

 	/** value of field CTS */
	private long captureTriggerInput = 0;

	/** true if CCPx module is enabled; false otherwise */
	private boolean CCPEnabled = false;

	/** true if output is enabled; false otherwise */
	private boolean outputEnabled = false;

	/** true if PWM Left Aligned format; false if Right Aligned format */
	private boolean leftAligned = false;

	/** value of CCPxMODE field */
	private int mode = 0;

	/** value of CxTSEL field */
	private int PWMTimerSelection = 0;

	/** previous value of CCPxCON register */
	private long preCCPxCONVal = 0;

	/** true if falling edge of CCPx input signal is detected */
	private boolean fallingEdge = false;

	/** true if rising edge of CCPx input signal is detected */
	private boolean risingEdge = false;

	/** counter of rising edge CCPx input */
	private int risingEdgeCount = 0;

	/** true if TMR1 matched CCPRx at the last toggle-mode update */
	private boolean compareMatched = false;

	/* 10-bit duty cycle latch for PWM */
	private long CCPx10bitLatch = 0;

	/** internal counter for 2 LSbs */
	private long twoBitInternal = 0;

	/** previous value of bit IOCIF in INTCON register */
	private long oldIOCIF = 0;

	// need polling on C1OUT/C2OUT to detect any edge
	/* previous synchronized comparator outputs from CMOUT register */
	private long preSyncC1OUT = 0;
	private long preSyncC2OUT = 0;
	
	///// pulse width count /////
	private long pulseWidth =0;

	/** Peripheral observer of Timer1 events */
	private Peripheral.PeripheralObserver timer1EventObserver = null;

	
	//////////////////////// Constructor /////////////////////////////
	
	public CCP_16_B(final String name){
		super(name);
	}

	
	/////////////////////// Initialization ///////////////////////////
	public void init(final SimulatorDataStore ds, final SimulatorDataStore.PeriphDesc pd) {

		// store data in parent object
		super.init(ds, pd);

		thisPeripheral = this;
		
		// initialization
		processor = dataStore.getProcessor();
		periphSet = processor.getPeripheralSet();
		pinSet = processor.getPinSet();
		sfrSet = processor.getSFRSet();

		// get reference for pins
		pinCCPx = this.getPin(KEY_CCPX);
		// The device-specific pin name is the ownership token used when acquiring and releasing
		// the pin.
		pinCCPxName = getRealPinNameFromKeyValue(KEY_CCPX);

		// get reference for registers
		sfrCCPxCAP = this.getSFR(KEY_CCPXCAP);
		sfrCCPxCON = this.getSFR(KEY_CCPXCON);
		CCPxENField = this.getSFRFieldDesc(KEY_CCPXEN).getName();
		CCPxOEField = this.getSFRFieldDesc(KEY_CCPXOE).getName();
		CCPxOUTField = this.getSFRFieldDesc(KEY_CCPXOUT).getName();
		CCPxFMTField = this.getSFRFieldDesc(KEY_CCPXFMT).getName();
		CCPxMODEField = this.getSFRFieldDesc(KEY_CCPXMODE).getName();
		sfrCCPRxL = this.getSFR(KEY_CCPRXL);
		sfrCCPRxH = this.getSFR(KEY_CCPRXH);
		sfrCCPTMRS = this.getSFR(KEY_CXTSEL);
		CxTSELField = this.getSFRFieldDesc(KEY_CXTSEL).getName();
		sfrPIRx = this.getSFR(KEY_CCPXIF);
		CCPxIFField = this.getSFRFieldDesc(KEY_CCPXIF).getName();

		//  Timer1 a MUST
		sfrT1CON = sfrSet.getSFR("T1CON");
		sfrTMR1L = sfrSet.getSFR("TMR1L");
		sfrTMR1H = sfrSet.getSFR("TMR1H");
		// PWM mode
		sfrT2CON = sfrSet.getSFR("T2CON");
		sfrT2TMR = sfrSet.getSFR("T2TMR");
		sfrT2PR = sfrSet.getSFR("T2PR");

		sfrT4CON = sfrSet.getSFR("T4CON");
		sfrT4TMR = sfrSet.getSFR("T4TMR");
		sfrT4PR = sfrSet.getSFR("T4PR");

		sfrT6CON = sfrSet.getSFR("T6CON");
		sfrT6TMR = sfrSet.getSFR("T6TMR");
		sfrT6PR = sfrSet.getSFR("T6PR");

		// For capture trigger from IOCIF
		sfrINTCON = sfrSet.getSFR("INTCON");

		sfrCMOUT = sfrSet.getSFR("CMOUT");
		
		// check if peripheral built in ?
		sanityCheck();

		// register SFR observers
		if (sfrCCPxCAP != null) {
			observerCCPxCAP = new ObserverCCPxCAP();
			sfrCCPxCAP.addObserver(this.observerCCPxCAP);
		}

		if (sfrCCPxCON != null) {
			observerCCPxCON = new ObserverCCPxCON();
			sfrCCPxCON.addObserver(this.observerCCPxCON);
		}

		if (sfrCCPTMRS != null) {
			observerCCPTMRS = new ObserverCCPTMRS();
			sfrCCPTMRS.addObserver(this.observerCCPTMRS);
		}

		if (sfrINTCON != null) {
			observerINTCON = new ObserverINTCON();
			sfrINTCON.addObserver(this.observerINTCON);
		}

		// register pin observers
		if (pinCCPx != null) {
			observerCCPxINPin = new CCPxINPinObserver();
			pinCCPx.addObserver(this.observerCCPxINPin);
		}

		if (timer1Peripheral != null) {
			timer1EventObserver = new Timer1EventObserver();
			timer1Peripheral.addObserver(this.timer1EventObserver);
		}
		
	}

	
	/**
	 * Throws SimulatorException if the pin, any of the five CCP registers, or the CCPxOUT/CCPxFMT
	 * fields is absent. Observers are registered only after this passes.
	 */
	protected void sanityCheck() {
		// check if peripheral built in ?

		if (pinCCPx == null)
			throw new SimulatorException(
					SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin");

		// 16-bit registers
		if (sfrCCPxCAP != null && sfrCCPxCON != null && sfrCCPRxL != null && sfrCCPRxH != null
				&& sfrCCPTMRS != null){

			// some fields

			if( !sfrCCPxCON.hasField(CCPxOUTField) || !sfrCCPxCON.hasField(CCPxFMTField) )
					throw new SimulatorException(
							SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing field");

		} else {
			throw new SimulatorException(
					SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing register");
		}
	}

	
	/**
	 * de-initialize peripheral
	 */
	public void deInit() {

		if ((sfrCCPxCAP != null) && (this.observerCCPxCAP != null))
			sfrCCPxCAP.removeObserver(this.observerCCPxCAP);
		if ((sfrCCPxCON != null) && (this.observerCCPxCON != null))
			sfrCCPxCON.removeObserver(this.observerCCPxCON);
		if ((sfrCCPTMRS != null) && (this.observerCCPTMRS != null))
			sfrCCPTMRS.removeObserver(this.observerCCPTMRS);
		if ((sfrINTCON != null) && (this.observerINTCON != null))
			sfrINTCON.removeObserver(this.observerINTCON);
		if ((pinCCPx != null) && (this.observerCCPxINPin != null))
			pinCCPx.removeObserver(this.observerCCPxINPin);
		if(this.timer1EventObserver != null)
			timer1Peripheral.removeObserver(this.timer1EventObserver);
	}


	/**
	 * update internal states of peripheral; called by PeripheralSet from every
	 *  clock cycle 
	 */
	public void update() {

		// Mode values follow CCPxMODE: 1, 2 and 8 to 11 are compare, 3 to 7 are capture, and 12 to
		// 15 are PWM.
		switch(mode) {

			case 0x00 :		// not use CCP
				break;

			///////////////// Compare mode ///////////////////

			case 0x01 :		// Compare mode: toggle output, clear TMR1
				if (sfrCCPRxL.read() == sfrTMR1L.read() && sfrCCPRxH.read() == sfrTMR1H.read()) {

					if (sfrCCPxCON.getFieldValue(CCPxOUTField) == 1) {
						sfrCCPxCON.privilegedSetFieldValue(CCPxOUTField, 0);
					} else {
						sfrCCPxCON.privilegedSetFieldValue(CCPxOUTField, 1);
					}
					
					// set pin output
					if (outputEnabled) {
						if (sfrCCPxCON.getFieldValue(CCPxOUTField) == 1) {
							pinCCPx.set(Pin.PinState.HIGH);
						} else {
							pinCCPx.set(Pin.PinState.LOW);
						}
					}					

					// Modes 1 and 11 clear TMR1 on a match so the compare period restarts at zero.
					sfrTMR1L.write(0x00);
					sfrTMR1H.write(0x00);
	
					this.setFlag();
				}
				break;

			case 0x02 :		// Compare mode: toggle output
				// A match that lasts several updates (prescaled TMR1) toggles only once.
				boolean tmr1Matches = sfrCCPRxL.read() == sfrTMR1L.read() && sfrCCPRxH.read() == sfrTMR1H.read();
				if (tmr1Matches && !compareMatched) {
					
					if (sfrCCPxCON.getFieldValue(CCPxOUTField) == 1) {
						sfrCCPxCON.privilegedSetFieldValue(CCPxOUTField, 0);
					} else {
						sfrCCPxCON.privilegedSetFieldValue(CCPxOUTField, 1);
					}
					
					// set pin output
					if (outputEnabled) {
						if (sfrCCPxCON.getFieldValue(CCPxOUTField) == 1) {
							pinCCPx.set(Pin.PinState.HIGH);
						} else {
							pinCCPx.set(Pin.PinState.LOW);
						}
					}		
	
					this.setFlag();
				}
				compareMatched = tmr1Matches;
				break;

			/////////////////// Capture mode ///////////////////

			case 0x03 :		// Capture mode: all changes
				if (risingEdge || fallingEdge)  this.capture();
				break;

			case 0x04 :		// Capture mode: every falling edge
				if (fallingEdge) this.capture();
				break;

			case 0x05 :		// Capture mode: every rising edge
				if (risingEdge) this.capture();
				break;

			case 0x06 :		// Capture mode: every 4th rising edge
				// The count is checked for non-zero so no capture happens before any edge.
				// Captures then fire on counts 4, 8, 12 and so on.
				if (risingEdge && risingEdgeCount != 0 && risingEdgeCount%4 == 0) {
					this.capture();
				}
				break;

			case 0x07 :		// Capture mode: every 16th rising edge
				// Same rule as above with a period of 16: captures fire on counts 16, 32 and so
				// on.
				if (risingEdge && risingEdgeCount != 0 && risingEdgeCount%16 == 0) {
					this.capture();
				}
				break;

			///////////////// Compare mode ///////////////////

			case 0x08 :		// Compare mode: set output on compare match

				if (sfrCCPRxL.read() == sfrTMR1L.read() && sfrCCPRxH.read() == sfrTMR1H.read()) {

					sfrCCPxCON.privilegedSetFieldValue(CCPxOUTField, 1);

					// set pin output
					if (outputEnabled) {
						pinCCPx.set(Pin.PinState.HIGH);
					}

					this.setFlag();
				}
					break;

			case 0x09 :		// Compare mode: clear output on compare match

				if (sfrCCPRxL.read() == sfrTMR1L.read() && sfrCCPRxH.read() == sfrTMR1H.read()) {

					sfrCCPxCON.privilegedSetFieldValue(CCPxOUTField, 0);

					// set pin output
					if (outputEnabled) {
						pinCCPx.set(Pin.PinState.LOW);
					}

					this.setFlag();
				}
					break;

			case 0x0A :		// Compare mode: output high on match, low otherwise

				if (sfrCCPRxL.read() == sfrTMR1L.read() && sfrCCPRxH.read() == sfrTMR1H.read()) {

					// The field is written only when its value differs, which avoids repeated
					// writes while the match persists.
					if (sfrCCPxCON.getFieldValue(CCPxOUTField) != 1)
						sfrCCPxCON.privilegedSetFieldValue(CCPxOUTField, 1);

					// set pin output
					if (outputEnabled) {
						pinCCPx.set(Pin.PinState.HIGH);
					}

					this.setFlag();
				}else {

					// Mode 10 drives the output low on every cycle without a match, so the high
					// level lasts only as long as the match.
					if (sfrCCPxCON.getFieldValue(CCPxOUTField) != 0)
						sfrCCPxCON.privilegedSetFieldValue(CCPxOUTField, 0);

					// set pin output
					if (outputEnabled) {
						pinCCPx.set(Pin.PinState.LOW);
					}
				}
					break;

			case 0x0B :		// Compare mode: output high on match and clear TMR1, low otherwise

				if (sfrCCPRxL.read() == sfrTMR1L.read() && sfrCCPRxH.read() == sfrTMR1H.read()) {

					if (sfrCCPxCON.getFieldValue(CCPxOUTField) != 1)
						sfrCCPxCON.privilegedSetFieldValue(CCPxOUTField, 1);

					// set pin output
					if (outputEnabled) {
						pinCCPx.set(Pin.PinState.HIGH);
					}

					// Counts update() calls spent on the match so that TMR1 is cleared only after
					// the prescaled tick has elapsed. Example: T1CKPS=3 gives a prescale of 8, so
					// the clear happens on the 8th call.
					pulseWidth++;
					//increase/clear
					if(sfrT1CON.hasField("T1CKPS")) {

						// keep output high for one prescaled Timer1 tick before clearing
						if(pulseWidth==prescaleVal((int)sfrT1CON.getFieldValue("T1CKPS"))){
							sfrTMR1L.write(0x00);
							sfrTMR1H.write(0x00);
							pulseWidth = 0;
						}
					}else{
						// Without a T1CKPS field, TMR1 is cleared on the first matching cycle.
						sfrTMR1L.write(0x00);
						sfrTMR1H.write(0x00);
					}

					this.setFlag();
				}else {

					if (sfrCCPxCON.getFieldValue(CCPxOUTField) != 0)
						sfrCCPxCON.privilegedSetFieldValue(CCPxOUTField, 0);

					// set pin output
					if (outputEnabled) {
						pinCCPx.set(Pin.PinState.LOW);
					}
				}
					break;

			case 0x0C:		// PWM mode
			case 0x0D:
			case 0x0E:
			case 0x0F:
				PWMMode();
				break;

		}
	}

	/** 
	 *  Triggers when CCPxCAP is written
	 */
	private class ObserverCCPxCAP implements SFR.SFRObserver {
		/**
		 * Caches CTS so that the edge observers can check the capture source without reading the
		 * register.
		 */
		public void update(
				SFR generator,
				SFR.SFRObserver.SFREvent event,
				SFR.SFRObserver.SFREventSource source) {

			if (generator.hasField(FIELD_CTS)) {
				captureTriggerInput = generator.getFieldValue(FIELD_CTS);
			}
		}
	}

	
	/** 
	 *  Triggers when CCPxCON is written
	 */
	private class ObserverCCPxCON implements SFR.SFRObserver {
		public void update(
				SFR generator,
				SFR.SFRObserver.SFREvent event,
				SFR.SFRObserver.SFREventSource source) {

			// The 0x8f mask compares bit 7 and the low four bits of CCPxCON against the previous
			// value. Any change there restarts the rising-edge count, so every-4th and every-16th
			// capture counting begins again from the new configuration.
			if((generator.read() & 0x8f) != (preCCPxCONVal & 0x8f)) {
				risingEdgeCount=0;
			}
			if (generator.hasField(CCPxENField))
				CCPEnabled = generator.getFieldValue(CCPxENField) == 1;

			if (generator.hasField(CCPxOEField)) {

				if (generator.getFieldValue(CCPxOEField) == 1) {

					outputEnabled = true;
					// Taking pin ownership while CCPxOE is set lets the module drive the pin.
					// Releasing it returns control to the port logic.
					pinCCPx.acquireOwnership(pinCCPxName);
				} else {

					outputEnabled = false;
					pinCCPx.releaseOwnership(pinCCPxName);
				}
			}

			// Read without a hasField check; sanityCheck guarantees CCPxFMT exists.
			leftAligned = generator.getFieldValue(CCPxFMTField) == 1;

			if (generator.hasField(CCPxMODEField))
				mode = (int) generator.getFieldValue(CCPxMODEField);

			// check if peripheral should in active periphal list or not
			if (CCPEnabled && mode != 0) {
				periphSet.addToActivePeripheralList(thisPeripheral);
			} else {
				periphSet.removeFromActivePeripheralList(thisPeripheral);
			}
			// Kept for the masked comparison at the start of the next write.
			preCCPxCONVal = generator.read();
		}
	}

	
	/**
	 *  Triggers when CxTSEL is written
	 */
	private class ObserverCCPTMRS implements SFR.SFRObserver {
		public void update(
				SFR generator,
				SFR.SFRObserver.SFREvent event,
				SFR.SFRObserver.SFREventSource source) {

			if (generator.hasField(CxTSELField))
				PWMTimerSelection = (int) generator.getFieldValue(CxTSELField);
		}
	}


	/**
	 *  Triggers when INTCON is written
	 */
	// catch special case of IOCIF catch rising/falling edge, not using IOCxP/N observer
	private class ObserverINTCON implements SFR.SFRObserver {
		public void update(
				SFR generator,
				SFR.SFRObserver.SFREvent event,
				SFR.SFRObserver.SFREventSource source) {

			// CTS value 3 selects IOCIF as the capture source. Edges are taken from transitions of
			// that bit between INTCON writes, so oldIOCIF must be kept across calls.
			if (captureTriggerInput == 0x03) {
				long newIOCIF = 0;
				if (generator.hasField(FIELD_IOCIF)) {
					newIOCIF = generator.getFieldValue(FIELD_IOCIF);
				}
				
				if (oldIOCIF == 1 && newIOCIF == 0) {
					fallingEdge = true;
					risingEdge = false;
				} else if (oldIOCIF == 0 && newIOCIF == 1) {
					fallingEdge = false;
					risingEdge = true;
					risingEdgeCount++;
				}
				oldIOCIF = newIOCIF;
			}
		}
	}

	/**
	 *  Triggers when CCPxIN Pin changes state
	 */
	protected class CCPxINPinObserver implements Pin.PinObserver {
		public void update(Pin generator, Pin.PinObserver.PinEvent event) {

			// CTS value 0 selects the CCPx pin. Edges count only while the pin is an input,
			// because when the module drives the pin, its own output changes would otherwise look
			// like captures.
			if (generator.getIOState() == Pin.IOState.INPUT && captureTriggerInput == 0) {

				if(event == Pin.PinObserver.PinEvent.PIN_CHANGED){
					if (generator.get() == Pin.PinState.LOW) {
						fallingEdge = true;
						risingEdge = false;
					} else {
						fallingEdge = false;
						risingEdge = true;
						risingEdgeCount++;
					}
				}
			}
		}
	}
	
	/**
	 * capture TMR1H:TMR1L to CCPRxH:CCPRxL
	 * and set CCPxIF
	 */
	private void capture() {
		// copy from TMR1H:TMR1L to CCPRxH:CCPRxL

		sfrCCPRxL.write(sfrTMR1L.read());
		sfrCCPRxH.write(sfrTMR1H.read());

		this.setFlag();
	}


	/**
	 *  set CCPxIF in PIRx register
	 */
	private void setFlag() {

		// The flag is set only when PIRx and the CCPxIF field exist on this device. Otherwise the
		// event raises no flag.
		if (sfrPIRx != null && sfrPIRx.hasField(CCPxIFField))
			sfrPIRx.privilegedSetFieldValue(CCPxIFField, 1);
	}


	/**
	 *  PWM mode
	 */
	private void PWMMode() {
		// capability Up to 10-bit resolution
		long dutyCycle = 0;

		if (leftAligned) {

			// CCPRxL<7:6> are the 2 LSbs of the PWM duty cycle

			dutyCycle = (sfrCCPRxH.read() << 2) + (sfrCCPRxL.read()>>6);

		} else {

			// Right aligned: CCPRxH<1:0> are bits 9:8 and CCPRxL is the low byte. Example: H=0x02,
			// L=0x34 gives 0x234 = 564.
			dutyCycle = ((sfrCCPRxH.read()&0x03)<<8) + sfrCCPRxL.read();
		}

		// 2) If CCPx10bitLatch equal to TMRc:
		// a)  CCPxOUT(Pin) is cleared
		if (CCPx10bitLatchAndTMRcMatch()) {
			sfrCCPxCON.privilegedSetFieldValue(CCPxOUTField, 0);

			// set pin output
			if (outputEnabled) {
				pinCCPx.set(Pin.PinState.LOW);
			}
		}

		// 1) TMRc matches PRc
		if (TMRcAndPRcMatch()) {

			// b)   Set CCPxOUT(Pin) pin if duty cycle not 0 percent

			if (dutyCycle != 0){
				sfrCCPxCON.privilegedSetFieldValue(CCPxOUTField, 1);

				// set pin output
				if (outputEnabled) {
					pinCCPx.set(Pin.PinState.HIGH);
				}
			}
			// c)  Copy duty cycle to CCPx10bitLatch
			CCPx10bitLatch = dutyCycle ;
		}
	}

	private boolean TMRcAndPRcMatch() {
		boolean match = false;

		// CxTSEL 0, 1 and 2 select Timer2, Timer4 and Timer6. Any other value never matches, so
		// PWM output does not change.
		switch(PWMTimerSelection){

		case 0x00:
			if(sfrT2TMR.read() == sfrT2PR.read()) {
				match = true;
			}
			break;
		case 0x01:
			if(sfrT4TMR.read() == sfrT4PR.read()) {
				match = true;
			}
			break;
		case 0x02:
			if(sfrT6TMR.read() == sfrT6PR.read()) {
				match = true;
			}
			break;
		default:
		}

		return match;
	}


	private boolean CCPx10bitLatchAndTMRcMatch() {

		boolean match = false;

		long prescaleT2 = 1;
		long prescaleT4 = 1;
		long prescaleT6 = 1;

		if((sfrT2CON != null) && sfrT2CON.hasField("CKPS")) {
			int T2CKPS = (int)sfrT2CON.getFieldValue("CKPS");
			prescaleT2 = prescaleVal(T2CKPS);
		}

		if((sfrT4CON != null) && sfrT4CON.hasField("CKPS")) {
			int T4CKPS = (int)sfrT4CON.getFieldValue("CKPS");
			prescaleT4 = prescaleVal(T4CKPS);
		}

		if((sfrT6CON != null) && sfrT6CON.hasField("CKPS")) {
			int T6CKPS = (int)sfrT6CON.getFieldValue("CKPS");
			prescaleT6 = prescaleVal(T6CKPS);
		}

		switch(PWMTimerSelection){

		case 0x00:
			if((CCPx10bitLatch>>2) == (sfrT2TMR.read())) {

				// The upper 8 bits of the 10-bit latch are compared with the 8-bit timer, and the
				// two low bits come from twoBitInternal, the cycles spent at this timer value, each
				// worth 4/prescale of them. Example: latch 0x202 with prescale 4 gives 0x202>>2 =
				// 0x80. With the timer at 0x80, a match is reported once 0x200 + twoBitInternal*4/4
				// reaches 0x202, and the counter then restarts at 0.
				if ((CCPx10bitLatch ) >  (sfrT2TMR.read()<<2) + (twoBitInternal*4/prescaleT2)  ){
					twoBitInternal = twoBitInternal + 1;
				}else {
					match = true;
					twoBitInternal = 0;
				}
			}
			break;
		case 0x01:
			if((CCPx10bitLatch>>2) == (sfrT4TMR.read())) {

				if ((CCPx10bitLatch ) >  (sfrT4TMR.read()<<2) + (twoBitInternal*4/prescaleT4) ) {
					twoBitInternal = twoBitInternal + 1;
				}else {
					match = true;
					twoBitInternal = 0;
				}
			}
			break;
		case 0x02:
			if((CCPx10bitLatch>>2) == (sfrT6TMR.read())) {

				if ((CCPx10bitLatch ) > (sfrT6TMR.read()<<2) + (twoBitInternal*4/prescaleT6) ) {
					twoBitInternal = twoBitInternal + 1;
				}else {
					match = true;
					twoBitInternal = 0;
				}
			}
			break;
		default:
		}
		return match;
	}

	/**
	 * Maps a CKPS field value n in 1..7 to 2^n, for example 3 gives 8. Any other value, including
	 * 0, gives 1.
	 */
	private long prescaleVal(int CKPS) {
		long val = 1;
		switch (CKPS) {
		case 1:
			val = 2;
			break;
		case 2:
			val = 4;
			break;
		case 3:
			val = 8;
			break;
		case 4:
			val = 16;
			break;
		case 5:
			val = 32;
			break;
		case 6:
			val = 64;
			break;
		case 7:
			val = 128;
			break;
		default:

		}
		return val;
	}

	//
	// to support capture trigger from C1OUT/C2OUT, polled on Timer1 events
	protected class Timer1EventObserver implements Peripheral.PeripheralObserver{

		private boolean cCanAccessTimerClockEdge = true;

		public Timer1EventObserver(){
		}

		public void notify(
				com.microchip.mplab.mdbcore.simulator.Peripheral generator,
				Peripheral.PeripheralObserver.PeripheralEvent event,
				Object msgObj) {

			if(cCanAccessTimerClockEdge){
				// CTS values 1 and 2 select the comparator outputs. These are sampled on Timer1
				// events rather than observed, because edges are found by comparing with the
				// previous sample.
				if((captureTriggerInput == 0x01) || (captureTriggerInput == 0x02)){
					try {
						if (event == com.microchip.mplab.mdbcore.simulator.Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_EVENT) {
							updateSyncCxOUT();

						}
					}finally{
						// The finally block leaves the flag set even if the comparator poll
						// throws.
						cCanAccessTimerClockEdge = true;
					}
				}
			}

		}
	}

	private void updateSyncCxOUT(){

		long syncC1OUT = 0;
		long syncC2OUT = 0;

		if(sfrCMOUT != null){
			if(sfrCMOUT.hasField("MC1OUT")){
				syncC1OUT = sfrCMOUT.getFieldValue("MC1OUT");
			}
			if(sfrCMOUT.hasField("MC2OUT")){
				syncC2OUT = sfrCMOUT.getFieldValue("MC2OUT");
			}
		}


		// Only the comparator chosen by CTS produces edges. Both previous values are still
		// refreshed below, so switching CTS does not report a stale change.
		if((captureTriggerInput == 0x01) && (syncC1OUT != preSyncC1OUT)){
			if(syncC1OUT == 0x01){
				fallingEdge = false;
				risingEdge = true;
				risingEdgeCount++;
			}else{
				fallingEdge = true;
				risingEdge = false;
			}
		}

		if((captureTriggerInput == 0x02) && (syncC2OUT != preSyncC2OUT)){
			if(syncC2OUT == 0x01){
				fallingEdge = false;
				risingEdge = true;
				risingEdgeCount++;
			}else{
				fallingEdge = true;
				risingEdge = false;
			}

		}
		preSyncC1OUT = syncC1OUT;
		preSyncC2OUT = syncC2OUT;

	}

}
