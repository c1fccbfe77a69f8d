/*
 * Simulates a waveform generator that turns one selected input signal into up to four output pin
 * levels, A to D. The input can be a pin, two comparator outputs or two CCP outputs. The output
 * levels depend on a mode, per-output polarity, steering and override bits, dead-band delays and
 * an auto-shutdown state. Inner observer classes react to register writes, pin changes and timer
 * events by updating shared fields: the mode, edge flags, dead-band values and shutdown flags.
 * update() reads those fields on each pass, drives the output pins, then clears the edge flags.
 * init() must run first to resolve registers, pins and timers and attach every observer, and
 * deInit() detaches them.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Peripheral.PeripheralObserver;
import com.microchip.mplab.mdbcore.simulator.Peripheral.PeripheralObserver.PeripheralEvent;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Pin.PinObserver;
import com.microchip.mplab.mdbcore.simulator.Pin.PinObserver.PinEvent;
import com.microchip.mplab.mdbcore.simulator.Pin.PinState;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREvent;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREventSource;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphDesc;





public class CWG_B extends PeripheralDefault
{

	private static final String KEY_CWGxAS0 		= "CWGxAS0";
	private static final String KEY_CWGxAS1 		= "CWGxAS1";
    private static final String KEY_CWGxCLKCON 		= "CWGxCLKCON";
    private static final String KEY_CWGxCON0 		= "CWGxCON0";
    private static final String KEY_CWGxCON1 		= "CWGxCON1";
    private static final String KEY_CWGxDBF 		= "CWGxDBF";
    private static final String KEY_CWGxDBR 		= "CWGxDBR";
    private static final String KEY_CWGxISM 		= "CWGxISM";
    private static final String KEY_CWGxOCON0 		= "CWGxOCON0";
    private static final String KEY_CWGxOCON1 		= "CWGxOCON1";
    
	private static final String KEY_CWGxA 			= "CWGxA";
	private static final String KEY_CWGxB 			= "CWGxB";
	private static final String KEY_CWGxC 			= "CWG1C";
	private static final String KEY_CWGxD 			= "CWG1D";
	private static final String KEY_CWGxIN 			= "CWGxIN";
    
	private static final String FIELD_MODE 			= "MODE";
	private static final String FIELD_LD 			= "LD";
	private static final String FIELD_EN 			= "EN";
	private static final String FIELD_POLA 			= "POLA";
	private static final String FIELD_POLB 			= "POLB";
	private static final String FIELD_POLC 			= "POLC";
	private static final String FIELD_POLD 			= "POLD";
	private static final String FIELD_DBR 			= "DBR";
	private static final String FIELD_DBF 			= "DBF";
	private static final String FIELD_SHUTDOWN 		= "SHUTDOWN";
	private static final String FIELD_REN 			= "REN";
	private static final String FIELD_LSBD 			= "LSBD";
	private static final String FIELD_LSAC 			= "LSAC";
	private static final String FIELD_TMR6AS 		= "TMR6AS";
	private static final String FIELD_TMR4AS 		= "TMR4AS";
	private static final String FIELD_TMR2AS 		= "TMR2AS";
	private static final String FIELD_C2AS 			= "C2AS";
	private static final String FIELD_C1AS 			= "C1AS";
	private static final String FIELD_INAS 			= "INAS";
	private static final String FIELD_OVRA 			= "OVRA";
	private static final String FIELD_OVRB 			= "OVRB";
	private static final String FIELD_OVRC 			= "OVRC";
	private static final String FIELD_OVRD 			= "OVRD";
	private static final String FIELD_STRA 			= "STRA";
	private static final String FIELD_STRB 			= "STRB";
	private static final String FIELD_STRC 			= "STRC";
	private static final String FIELD_STRD 			= "STRD";
	private static final String FIELD_OEA 			= "OEA";
	private static final String FIELD_OEB 			= "OEB";
	private static final String FIELD_OEC 			= "OEC";
	private static final String FIELD_OED 			= "OED";
	private static final String FIELD_CS 			= "CS";
	private static final String FIELD_IS 			= "IS";
	
	private static final String KEY_TMR1			= "TMR1";
	private static final String KEY_TMR2			= "TMR2";
	private static final String KEY_TMR4			= "TMR4";
	private static final String KEY_TMR6			= "TMR6";
	
	private static final String FIELD_MC1OUT 		= "MC1OUT";
	private static final String FIELD_MC2OUT 		= "MC2OUT";

	/**
	 * Fixed nanoseconds per dead-band clock tick, used when the CS field of CLKCON is 1; any other
	 * CS value derives the tick from the instruction time instead.
	 */
	private long		nanosPerHFINT				= 61;
	/**
	 * Nanoseconds per dead-band tick, set only by the CLKCON observer. Until CLKCON is written it
	 * stays 0, which makes every dead-band threshold 0, so outputs switch with no delay.
	 */
	private long		nanosPerCWGClock 			= 0;
	/**
	 * Active dead-band lengths in clock ticks. The matching Buffer fields hold DBR and DBF writes
	 * made while the peripheral is enabled, and update() copies them in on a falling input edge
	 * once loadBuffer is set.
	 */
	private long		risingDeadBand		 		= 0;
	private long		risingDBBuffer 				= 0;
	private long 		fallingDeadBand 			= 0;
	private long 		fallingDBBuffer 			= 0;
	/**
	 * EN value seen on the previous CON0 write. A dead-band load is armed only when EN was 1 then
	 * and is still 1 now.
	 */
	private long 		preCWGEnableBit				= 0;
	/**
	 * Shutdown output states for the A/C pair and the B/D pair, taken from LSAC and LSBD. Value 3
	 * drives the pair high, 1 or 2 drives it low, and 0 writes nothing, so the pins keep their
	 * last level.
	 */
	private long		CWGxACASState				= 0;
	private long		CWGxBDASState				= 0;
	/**
	 * Last seen CCP and sampled comparator outputs. Each is compared with a fresh value so that
	 * only a change produces an input edge or a shutdown update.
	 */
	private long		preCCP1OUT					= 0;
	private long		preCCP2OUT					= 0;
	private long		preSyncC1OUT				= 0;
	private long		preSyncC2OUT				= 0;
	
	/**
	 * Nanoseconds counted toward the rising and falling dead bands. Each advances by one
	 * instruction time per update() pass, and it is reset when the opposite phase starts or when a
	 * direction change selects it.
	 */
	private long 		DBRCount 					= 0;
	private long 		DBFCount 					= 0;
	/**
	 * Current output mode from CON0, and the mode recorded on the previous CON0 write. The current
	 * mode is 0 to 5, or 7 when mode 2 or 3 is requested without both the C and D pins; no case in
	 * update() drives mode 7.
	 */
	private int 		CWGMode 					= 0;
	private int 		preCWGMode 					= 0;
	/**
	 * Input source from ISM: 0 is the input pin, 1 and 2 the sampled comparator outputs, and 3 and
	 * 4 the CCP outputs. IS 2 is remapped to 7 when no COMP2 peripheral exists, so no source feeds
	 * the input then.
	 */
	private int 		CWGInputSelection 			= 0;
	/**
	 * Latest input level, 1 or 0, written by whichever source is currently selected and read by
	 * every mode in update().
	 */
	private int			CWGInputState				= 0;
	/**
	 * Set by the CON0 observer when a buffered dead-band load is armed; update() clears it after
	 * copying the buffers in on a falling edge.
	 */
	private boolean 	loadBuffer 					= false;
	/**
	 * Polarity flags from the POLx fields of CON1. A true flag swaps HIGH and LOW for that output
	 * in every mode and in the mode-4 preset.
	 */
	private boolean		invertedCWGxA 				= false;
	private boolean		invertedCWGxB 				= false;
	private boolean		invertedCWGxC 				= false;
	private boolean		invertedCWGxD 				= false;
	/**
	 * CWGShutDown holds the outputs in their shutdown states. CWGSDCleared tells update() it may
	 * end that state at the next rising input edge.
	 */
	private boolean		CWGShutDown 				= false;
	private boolean		CWGSDCleared 				= true;
	/**
	 * Auto-restart flag from REN. It decides whether a software shutdown can end on its own and
	 * whether checkShutDownCleared() writes SHUTDOWN back to 0.
	 */
	private boolean		autoRestart 				= false;
	/**
	 * The SDEnabled flags say which sources AS1 allows to cause shutdown, and the ShutDown flags
	 * say which sources are asserting now. A source counts only when both of its flags are true.
	 */
	private boolean		C1SDEnabled 				= false;
	private boolean		C2SDEnabled 				= false;
	private boolean		TMR2SDEnabled 				= false;
	private boolean		TMR4SDEnabled 				= false;
	private boolean		TMR6SDEnabled 				= false;
	private boolean		CWGxINSDEnabled 			= false;
	private boolean		C1ShutDown 					= false;
	private boolean		C2ShutDown 					= false;
	private boolean		TMR2ShutDown 				= false;
	private boolean		TMR4ShutDown 				= false;
	private boolean		TMR6ShutDown 				= false;
	private boolean		CWGxINShutDown 				= false;
	/**
	 * Steering bits from OCON0. Modes 0 and 5 ignore the SyncEnabled copies; mode 1 uses only
	 * those copies, latching the bits on rising input edges.
	 */
	private boolean		STRAEnabled					= false;
	private boolean		STRBEnabled					= false;
	private boolean		STRCEnabled					= false;
	private boolean		STRDEnabled					= false;
	private boolean		STRASyncEnabled				= false;
	private boolean		STRBSyncEnabled				= false;
	private boolean		STRCSyncEnabled				= false;
	private boolean		STRDSyncEnabled				= false;
	/**
	 * Output enables from OCON1. When one is false, update() never writes that pin, whatever the
	 * mode.
	 */
	private boolean		CWGxAOutputEnabled			= false;
	private boolean		CWGxBOutputEnabled			= false;
	private boolean		CWGxCOutputEnabled			= false;
	private boolean		CWGxDOutputEnabled			= false;
	/**
	 * Edge flags set by the source observers and cleared at the end of each update() pass. Several
	 * edges of the same kind before one pass count as one.
	 */
	private boolean		inputRisingEdge				= false;
	private boolean		inputFallingEdge			= false;
	/**
	 * Phase for mode 4: true from a rising input edge until the next falling edge. It selects
	 * which pair is active.
	 */
	private boolean		HBCWGxA						= false;
	/**
	 * Pair that mode 5 drives from the input: true for A/C, false for B/D. It starts true and
	 * flips on each falling edge.
	 */
	private boolean		PPCWGxA						= true;
	/**
	 * directionChange marks a pending swap between modes 2 and 3. dbAffectPulse holds the newly
	 * modulated output inactive while the dead band of the new direction runs.
	 */
	private boolean		directionChange				= false;
	private boolean		dbAffectPulse				= false;
	
	/**
	 * Real pin names resolved from the key mapping, passed as owner names when the pins are
	 * acquired or released.
	 */
	private String		pinNameCWGxA				= null;
	private String		pinNameCWGxB				= null;
	private String		pinNameCWGxIN				= null;
	
	private PeripheralSet periphSet					= null;
	private Peripheral	timer1Peripheral			= null;
	private Peripheral	timer2Peripheral			= null;
	private Peripheral	timer4Peripheral			= null;
	private Peripheral	timer6Peripheral			= null;
	private PinSet 		pinSet						= null;
	private Pin			pinCWGxA					= null;
	private Pin			pinCWGxB					= null;
	private Pin			pinCWGxC					= null;
	private Pin			pinCWGxD					= null;
	private Pin			pinCWGxIN					= null;
	private SFRSet		sfrSet						= null;
	private SFR 		sfrCWGxAS0					= null;
	private SFR 		sfrCWGxAS1					= null;
	private SFR 		sfrCWGxCLKCON				= null;
	private SFR 		sfrCWGxCON0					= null;
	private SFR 		sfrCWGxCON1					= null;
	private SFR 		sfrCWGxDBF					= null;
	private SFR 		sfrCWGxDBR					= null;
	private SFR 		sfrCWGxISM					= null;
	private SFR 		sfrCWGxOCON0				= null;
	private SFR 		sfrCWGxOCON1				= null;
	private SFR 		sfrCCP1CON					= null;
	private SFR 		sfrCCP2CON					= null;
	private SFR 		sfrCMOUT					= null;
	private Processor	processor					= null;
	
	private ObserverCWGxCON0		observerCWGxCON0		= null;
	private ObserverCWGxCON1		observerCWGxCON1		= null;
	private ObserverCWGxDBR			observerCWGxDBR			= null;
	private ObserverCWGxDBF			observerCWGxDBF			= null;
	private ObserverCWGxAS0			observerCWGxAS0			= null;
	private ObserverCWGxAS1			observerCWGxAS1			= null;
	private ObserverCWGxOCON0		observerCWGxOCON0		= null;
	private ObserverCWGxOCON1		observerCWGxOCON1		= null;
	private ObserverCWGxCLKCON		observerCWGxCLKCON		= null;
	private ObserverCWGxINPin		observerCWGxINPin		= null;
	private ObserverCWGxISM			observerCWGxISM			= null;
	private ObserverCCP1CON			observerCCP1CON			= null;
	private ObserverCCP2CON			observerCCP2CON			= null;
	private PeripheralObserver		timer1EventObserver		= null;
	private PeripheralObserver		timer2EventObserver		= null;
	private PeripheralObserver		timer4EventObserver		= null;
	private PeripheralObserver		timer6EventObserver		= null;
	/**
	 * Reference to this peripheral, kept so the inner observers can add it to or remove it from
	 * the active peripheral list.
	 */
	private CWG_B					thisPeripheral			= null;
	

	public CWG_B(String name){
		super(name);
	}

	/**
	 * Registers, pins and timers that are missing on this device stay null and get no observer.
	 * deInit() relies on that pairing of observer and subject.
	 */
	@Override
	public void init(SimulatorDataStore dataStore, PeriphDesc desc)
	{
        super.init(dataStore, desc);

		thisPeripheral = this;
		
		processor = dataStore.getProcessor();
		
		periphSet = processor.getPeripheralSet();
		pinSet = processor.getPinSet();
		sfrSet = processor.getSFRSet();
		
		// CWG registers resolve through the descriptor's key mapping, while the CCP and comparator
		// output registers are looked up by fixed name in the processor's SFR set.
		sfrCWGxAS0 = getSFR(KEY_CWGxAS0);
		sfrCWGxAS1 = getSFR(KEY_CWGxAS1);
		sfrCWGxCLKCON = getSFR(KEY_CWGxCLKCON);
		sfrCWGxCON0 = getSFR(KEY_CWGxCON0);
		sfrCWGxCON1 = getSFR(KEY_CWGxCON1);
		sfrCWGxDBF = getSFR(KEY_CWGxDBF);
		sfrCWGxDBR = getSFR(KEY_CWGxDBR);
		sfrCWGxISM = getSFR(KEY_CWGxISM);
		sfrCWGxOCON0 = getSFR(KEY_CWGxOCON0);
		sfrCWGxOCON1 = getSFR(KEY_CWGxOCON1);

		sfrCCP1CON = sfrSet.getSFR("CCP1CON");
		sfrCCP2CON = sfrSet.getSFR("CCP2CON");
		sfrCMOUT = sfrSet.getSFR("CMOUT");
		
		// A, B and the input pin resolve through the key mapping and keep their real names for
		// ownership calls. C and D are looked up by fixed name in the pin set and may be null,
		// which the mode code checks.
		pinCWGxA = getPin(KEY_CWGxA);
		pinNameCWGxA = getRealPinNameFromKeyValue(KEY_CWGxA);
		pinCWGxB = getPin(KEY_CWGxB);
		pinNameCWGxB = getRealPinNameFromKeyValue(KEY_CWGxB);
		pinCWGxC = pinSet.getPin(KEY_CWGxC);
		pinCWGxD = pinSet.getPin(KEY_CWGxD);
		pinCWGxIN = getPin(KEY_CWGxIN);
		pinNameCWGxIN = getRealPinNameFromKeyValue(KEY_CWGxIN);
		
		// The four timers are looked up by fixed name. Timer 1 paces comparator sampling, and
		// timers 2, 4 and 6 can report shutdown events.
		timer1Peripheral = periphSet.getPeripheral(KEY_TMR1);
		timer2Peripheral = periphSet.getPeripheral(KEY_TMR2);
		timer4Peripheral = periphSet.getPeripheral(KEY_TMR4);
		timer6Peripheral = periphSet.getPeripheral(KEY_TMR6);
			
		if (sfrCWGxCON0 != null) {
			observerCWGxCON0 = new ObserverCWGxCON0();
			sfrCWGxCON0.addObserver(observerCWGxCON0);
		}
		if (sfrCWGxCON1 != null){
			observerCWGxCON1 = new ObserverCWGxCON1();
			sfrCWGxCON1.addObserver(observerCWGxCON1);
		}
		if (sfrCWGxDBR != null) {
			observerCWGxDBR = new ObserverCWGxDBR();
			sfrCWGxDBR.addObserver(observerCWGxDBR);
		}
		if (sfrCWGxDBF != null) {
			observerCWGxDBF = new ObserverCWGxDBF();
			sfrCWGxDBF.addObserver(observerCWGxDBF);
		}
		if (sfrCWGxAS0 != null){
			observerCWGxAS0 = new ObserverCWGxAS0();
			sfrCWGxAS0.addObserver(observerCWGxAS0);
		}
		if (sfrCWGxAS1 != null){
			observerCWGxAS1 = new ObserverCWGxAS1();
			sfrCWGxAS1.addObserver(observerCWGxAS1);
		}
		if (sfrCWGxOCON0 != null){
			observerCWGxOCON0 = new ObserverCWGxOCON0();
			sfrCWGxOCON0.addObserver(observerCWGxOCON0);
		}
		if (sfrCWGxOCON1 != null){
			observerCWGxOCON1 = new ObserverCWGxOCON1();
			sfrCWGxOCON1.addObserver(observerCWGxOCON1);
		}
		if (sfrCWGxCLKCON != null){
			observerCWGxCLKCON = new ObserverCWGxCLKCON();
			sfrCWGxCLKCON.addObserver(observerCWGxCLKCON);
		}
		if (sfrCWGxISM != null){
			observerCWGxISM = new ObserverCWGxISM();
			sfrCWGxISM.addObserver(observerCWGxISM);
		}
		if (sfrCCP1CON != null){
			observerCCP1CON = new ObserverCCP1CON();
			sfrCCP1CON.addObserver(observerCCP1CON);
		}
		if (sfrCCP2CON != null){
			observerCCP2CON = new ObserverCCP2CON();
			sfrCCP2CON.addObserver(observerCCP2CON);
		}
		
		// The input pin observer serves both as the IS 0 input source and as the INAS shutdown
		// source.
		if (pinCWGxIN != null) {
			observerCWGxINPin = new ObserverCWGxINPin();
			pinCWGxIN.addObserver(observerCWGxINPin);
		}
		
		if (timer1Peripheral != null) {
			timer1EventObserver = new Timer1EventObserver();
			timer1Peripheral.addObserver(timer1EventObserver);
		}
		
		if (timer2Peripheral != null) {
			timer2EventObserver = new Timer2EventObserver();
			timer2Peripheral.addObserver(timer2EventObserver);
		}
		
		if (timer4Peripheral != null) {
			timer4EventObserver = new Timer4EventObserver();
			timer4Peripheral.addObserver(timer4EventObserver);
		}
		
		if (timer6Peripheral != null) {
			timer6EventObserver = new Timer6EventObserver();
			timer6Peripheral.addObserver(timer6EventObserver);
		}
		
	}

	/**
	 * Each observer is non-null only if init() found its subject, so the subject paired with it is
	 * never null here.
	 */
	@Override
	public void deInit()
	{
		if (observerCWGxCON0 != null) sfrCWGxCON0.removeObserver(observerCWGxCON0);
		if (observerCWGxCON1 != null) sfrCWGxCON1.removeObserver(observerCWGxCON1);
		if (observerCWGxDBR != null) sfrCWGxDBR.removeObserver(observerCWGxDBR);
		if (observerCWGxDBF != null) sfrCWGxDBF.removeObserver(observerCWGxDBF);
		if (observerCWGxAS0 != null) sfrCWGxAS0.removeObserver(observerCWGxAS0);
		if (observerCWGxAS1 != null) sfrCWGxAS1.removeObserver(observerCWGxAS1);
		if (observerCWGxOCON0 != null) sfrCWGxOCON0.removeObserver(observerCWGxOCON0);
		if (observerCWGxOCON1 != null) sfrCWGxOCON1.removeObserver(observerCWGxOCON1);
		if (observerCWGxCLKCON != null) sfrCWGxCLKCON.removeObserver(observerCWGxCLKCON);
		if (observerCWGxISM != null) sfrCWGxISM.removeObserver(observerCWGxISM);
		if (observerCCP1CON != null) sfrCCP1CON.removeObserver(observerCCP1CON);
		if (observerCCP2CON != null) sfrCCP2CON.removeObserver(observerCCP2CON);
		
		if (observerCWGxINPin != null) pinCWGxIN.removeObserver(observerCWGxINPin);
		
		if (timer1EventObserver != null) {
			timer1Peripheral.removeObserver(timer1EventObserver);
		}
		
		if (timer2EventObserver != null) {
			timer2Peripheral.removeObserver(timer2EventObserver);
		}
		
		if (timer4EventObserver != null) {
			timer4Peripheral.removeObserver(timer4EventObserver);
		}
		
		if (timer6EventObserver != null) {
			timer6Peripheral.removeObserver(timer6EventObserver);
		}
	}

	/**
	 * One simulation pass. It first applies pending changes that wait for an input edge (buffered
	 * dead bands, shutdown release, direction change). It then either holds the shutdown states or
	 * drives the pins for the current mode, and finally clears both edge flags. The edge checks
	 * must come before that final clearing, or the edges would never be seen.
	 */
	@Override
	public void update() {
		
		// Buffered dead-band values take effect only on a falling input edge after a load was
		// armed. A DBR or DBF write while enabled therefore changes nothing before such an edge.
		if (loadBuffer && inputFallingEdge) {
			risingDeadBand = risingDBBuffer;
			fallingDeadBand = fallingDBBuffer;
			loadBuffer = false;
		}
		
		// Shutdown ends only at a rising input edge, and only once cleared. CWGSDCleared becomes
		// true when software sets SHUTDOWN with REN on, or writes SHUTDOWN 0 while no enabled
		// source is asserting.
		if (CWGShutDown && CWGSDCleared && inputRisingEdge) {
			CWGShutDown = false;
		}
		
		// A 2-to-3 or 3-to-2 request recorded by the CON0 observer is applied at a rising edge.
		// The counter for the new direction restarts at 0, and dbAffectPulse holds the newly
		// modulated output inactive.
		if (directionChange && inputRisingEdge) {
			if (CWGMode == 2) {
				CWGMode = 3;
				preCWGMode = 3;
				DBRCount = 0;
			} else if (CWGMode == 3) {
				CWGMode = 2;
				preCWGMode = 2;
				DBFCount = 0;
			}
			directionChange = false;
			dbAffectPulse = true;
		}
		// A falling edge ends the hold, even if the dead band has not run out yet.
		if (dbAffectPulse && inputFallingEdge) {
			dbAffectPulse = false;
		}
		
		// While shut down, the mode logic is skipped. Each pair goes to its LSAC or LSBD state,
		// and state 0 leaves the pair as it was.
		if (CWGShutDown) {
			if (CWGxACASState == 3) {
				pinCWGxA.set(PinState.HIGH);
				if (pinCWGxC != null)
					pinCWGxC.set(PinState.HIGH);
			} else if (CWGxACASState == 2 || CWGxACASState == 1) {
				pinCWGxA.set(PinState.LOW);
				if (pinCWGxC != null)
					pinCWGxC.set(PinState.LOW);
			}
			if (CWGxBDASState == 3) {
				pinCWGxB.set(PinState.HIGH);
				if (pinCWGxD != null)
					pinCWGxD.set(PinState.HIGH);
			} else if (CWGxBDASState == 2 || CWGxBDASState == 1) {
				pinCWGxB.set(PinState.LOW);
				if (pinCWGxD != null)
					pinCWGxD.set(PinState.LOW);
			}
		} else{
			// No case handles mode 7, so a remapped mode leaves every output at its last level.
			switch (CWGMode) {
				// Each enabled output follows the input, through its polarity, when its steering
				// bit is set. Otherwise it follows its override bit in OCON0, and writes nothing
				// if that field is missing. C and D are skipped when their pins do not exist.
				case 0:
					if (CWGxAOutputEnabled) {
						if (STRAEnabled) {
							// High when the input is 1 and not inverted, or the input is 0 and
							// inverted. For example, input 0 with POLA 1 drives A high.
							if ((CWGInputState == 1 
									&& invertedCWGxA == false) 
									|| 
									(CWGInputState == 0 
									&& invertedCWGxA == true)){ 
								pinCWGxA.set(PinState.HIGH);
							} else {
								pinCWGxA.set(PinState.LOW);
							}
						} else {
							if(sfrCWGxOCON0.hasField(FIELD_OVRA)) {
								if (sfrCWGxOCON0.getFieldValue(FIELD_OVRA) == 1) {
									pinCWGxA.set(PinState.HIGH);
								} else {
									pinCWGxA.set(PinState.LOW);
								}
							}
						}
					}
					if (CWGxBOutputEnabled) {
						if (STRBEnabled) {
							if ((CWGInputState == 1 
									&& invertedCWGxB == false) 
									|| 
									(CWGInputState == 0
									&& invertedCWGxB == true)) {
								pinCWGxB.set(PinState.HIGH);
							} else {
								pinCWGxB.set(PinState.LOW);
							}
						} else {
							if(sfrCWGxOCON0.hasField(FIELD_OVRB)) {
								if (sfrCWGxOCON0.getFieldValue(FIELD_OVRB) == 1) {
									pinCWGxB.set(PinState.HIGH);
								} else {
									pinCWGxB.set(PinState.LOW);
								}
							}
						}
					}
					if (pinCWGxC != null) {
						if (CWGxCOutputEnabled) {
							if (STRCEnabled) {
								if ((CWGInputState == 1 
										&& invertedCWGxC == false) 
										|| 
										(CWGInputState == 0 
										&& invertedCWGxC == true)) {
									pinCWGxC.set(PinState.HIGH);
								} else {
									pinCWGxC.set(PinState.LOW);
								}
							} else {
								if(sfrCWGxOCON0.hasField(FIELD_OVRC)) {
									if (sfrCWGxOCON0.getFieldValue(FIELD_OVRC) == 1) {
										pinCWGxC.set(PinState.HIGH);
									} else {
										pinCWGxC.set(PinState.LOW);
									}
								}
							}
						}
					}
					if (pinCWGxD != null) {
						if (CWGxDOutputEnabled) {
							if (STRDEnabled) {
								if((CWGInputState == 1 
										&& invertedCWGxD == false) 
										|| 
										(CWGInputState == 0 
										&& invertedCWGxD == true)) {
									pinCWGxD.set(PinState.HIGH);
								} else {
									pinCWGxD.set(PinState.LOW);
								}
							} else {
								if(sfrCWGxOCON0.hasField(FIELD_OVRD)) {
									if (sfrCWGxOCON0.getFieldValue(FIELD_OVRD) == 1) {
										pinCWGxD.set(PinState.HIGH);
									} else {
										pinCWGxD.set(PinState.LOW);
									}
								}
							}
						}
					}
					break;
					
				// Same as mode 0, except steering is taken from copies latched only at a rising
				// input edge. An OCON0 write therefore changes which outputs follow the input only
				// from the next rising edge.
				case 1:
					if (inputRisingEdge && STRAEnabled) {
						STRASyncEnabled = true;
					} else if (inputRisingEdge && !STRAEnabled) {
						STRASyncEnabled = false;
					}
					if (inputRisingEdge && STRBEnabled) {
						STRBSyncEnabled = true;
					} else if (inputRisingEdge && !STRBEnabled) {
						STRBSyncEnabled = false;
					}
					if (inputRisingEdge && STRCEnabled) {
						STRCSyncEnabled = true;
					} else if (inputRisingEdge && !STRCEnabled) {
						STRCSyncEnabled = false;
					}
					if (inputRisingEdge && STRDEnabled) {
						STRDSyncEnabled = true;
					} else if (inputRisingEdge && !STRDEnabled) {
						STRDSyncEnabled = false;
					}
					if (CWGxAOutputEnabled) {
						if (STRASyncEnabled) {
							if ((CWGInputState == 1 
									&& invertedCWGxA == false) 
									|| 
									(CWGInputState == 0 
									&& invertedCWGxA == true)){ 
								pinCWGxA.set(PinState.HIGH);
							} else {
								pinCWGxA.set(PinState.LOW);
							}
						} else {
							if(sfrCWGxOCON0.hasField(FIELD_OVRA)) {
								if (sfrCWGxOCON0.getFieldValue(FIELD_OVRA) == 1) {
									pinCWGxA.set(PinState.HIGH);
								} else {
									pinCWGxA.set(PinState.LOW);
								}
							}
						}
					}
					if (CWGxBOutputEnabled) {
						if (STRBSyncEnabled) {
							if ((CWGInputState == 1 
									&& invertedCWGxB == false) 
									|| 
									(CWGInputState == 0
									&& invertedCWGxB == true)) {
								pinCWGxB.set(PinState.HIGH);
							} else {
								pinCWGxB.set(PinState.LOW);
							}
						} else {
							if(sfrCWGxOCON0.hasField(FIELD_OVRB)) {
								if (sfrCWGxOCON0.getFieldValue(FIELD_OVRB) == 1) {
									pinCWGxB.set(PinState.HIGH);
								} else {
									pinCWGxB.set(PinState.LOW);
								}
							}
						}
					}
					if (pinCWGxC != null) {
						if (CWGxCOutputEnabled) {
							if (STRCSyncEnabled) {
								if ((CWGInputState == 1 
										&& invertedCWGxC == false) 
										|| 
										(CWGInputState == 0 
										&& invertedCWGxC == true)) {
									pinCWGxC.set(PinState.HIGH);
								} else {
									pinCWGxC.set(PinState.LOW);
								}
							} else {
								if(sfrCWGxOCON0.hasField(FIELD_OVRC)) {
									if (sfrCWGxOCON0.getFieldValue(FIELD_OVRC) == 1) {
										pinCWGxC.set(PinState.HIGH);
									} else {
										pinCWGxC.set(PinState.LOW);
									}
								}
							}
						}
					}
					if (pinCWGxD != null) {
						if (CWGxDOutputEnabled) {
							if (STRDSyncEnabled) {
								if((CWGInputState == 1 
										&& invertedCWGxD == false) 
										|| 
										(CWGInputState == 0 
										&& invertedCWGxD == true)) {
									pinCWGxD.set(PinState.HIGH);
								} else {
									pinCWGxD.set(PinState.LOW);
								}
							} else {
								if(sfrCWGxOCON0.hasField(FIELD_OVRD)) {
									if (sfrCWGxOCON0.getFieldValue(FIELD_OVRD) == 1) {
										pinCWGxD.set(PinState.HIGH);
									} else {
										pinCWGxD.set(PinState.LOW);
									}
								}
							}
						}
					}
					break;
					
				// A is held active, B and C inactive, and D carries the input. After a direction
				// change, D stays inactive until DBFCount reaches fallingDeadBand ticks. For
				// example, DBF 3 with 61 ns ticks gives 183 ns. At 250 ns per instruction the
				// first pass counts to 250 and holds D, and the second pass ends the hold, so D
				// follows the input.
				case 2:
				{
					if (dbAffectPulse) {
						if (DBFCount < (fallingDeadBand * nanosPerCWGClock)) {
							DBFCount = DBFCount + processor.getNanoSecondsPerInstruction();
						} else {
							dbAffectPulse = false;
						}
					}													
					if (CWGxAOutputEnabled) {
						if (invertedCWGxA) {
							pinCWGxA.set(PinState.LOW);
						} else {
							pinCWGxA.set(PinState.HIGH);
						}
					}
					if (CWGxBOutputEnabled) {
						if (invertedCWGxB) {
							pinCWGxB.set(PinState.HIGH);
						} else {
							pinCWGxB.set(PinState.LOW);
						}
					}
					// C and D are used here without null checks because CON0 turns modes 2 and 3
					// into 7 when either pin is missing.
					if (CWGxCOutputEnabled) {
						if (invertedCWGxC) {
							pinCWGxC.set(PinState.HIGH);
						} else {
							pinCWGxC.set(PinState.LOW);
						}
					}
					if (CWGxDOutputEnabled) {
						if (dbAffectPulse) {
							if(invertedCWGxD) {
								pinCWGxD.set(PinState.HIGH);
							} else {
								pinCWGxD.set(PinState.LOW);
							}
						} else {
							if ((CWGInputState == 1 
									&& invertedCWGxD == false) 
									|| 
									(CWGInputState == 0
									&& invertedCWGxD == true)) {
								pinCWGxD.set(PinState.HIGH);
							} else {
								pinCWGxD.set(PinState.LOW);
							}
						}
					}
					break;
				}
				
				// Mirror of mode 2: C is held active, A and D inactive, and B carries the input.
				// After a direction change, B waits for the rising dead band.
				case 3:
				{
					if (dbAffectPulse) {
						if (DBRCount < (risingDeadBand * nanosPerCWGClock)) {
							DBRCount = DBRCount + processor.getNanoSecondsPerInstruction();
						} else {
							dbAffectPulse = false;
						}
					}
					if (CWGxAOutputEnabled) {
						if (invertedCWGxA) {
							pinCWGxA.set(PinState.HIGH);
						} else {
							pinCWGxA.set(PinState.LOW);
						}
					}
					if (CWGxBOutputEnabled) {	
						if (dbAffectPulse) {
							if (invertedCWGxB) {
								pinCWGxB.set(PinState.HIGH);
							} else {
								pinCWGxB.set(PinState.LOW);
							}
						} else {
							if ((CWGInputState == 1 
									&& invertedCWGxB == false) 
									|| 
									(CWGInputState == 0
									&& invertedCWGxB == true)) {
								pinCWGxB.set(PinState.HIGH);
							} else {
								pinCWGxB.set(PinState.LOW);
							}
						}
					}
					if (CWGxCOutputEnabled) {
						if (invertedCWGxC) {
							pinCWGxC.set(PinState.LOW);	
						} else {
							pinCWGxC.set(PinState.HIGH);
						}
					}
					if (CWGxDOutputEnabled) {
						if (invertedCWGxD) {
							pinCWGxD.set(PinState.HIGH);
						} else {
							pinCWGxD.set(PinState.LOW);
						}
					}
					break;
				}
				
				// The A/C and B/D pairs are complementary. The pair leaving its active phase is
				// switched inactive at once, and the other pair goes active only after its dead
				// band has run.
				case 4:
				{
					if (inputRisingEdge){
						HBCWGxA = true;
					}
					if (inputFallingEdge) {
						HBCWGxA = false;
					}	
					if (HBCWGxA) {
						if (CWGxBOutputEnabled) {
							if (!invertedCWGxB) {
								pinCWGxB.set(PinState.LOW);
							} else {
								pinCWGxB.set(PinState.HIGH);
							}
						}	
						if (pinCWGxD != null) {
							if (CWGxDOutputEnabled) {
								if (!invertedCWGxD) {
									pinCWGxD.set(PinState.LOW);
								} else {
									pinCWGxD.set(PinState.HIGH);
								}
							}
						}
						// Resetting the falling counter here means every falling phase starts its
						// dead band from zero.
						DBFCount = 0;
						// Example: DBR 2 with 61 ns ticks needs 122 ns. At 250 ns per instruction,
						// the pass at the rising edge only counts to 250, and A/C go active on the
						// next pass. With DBR 0, or no tick set yet, they switch in the same pass.
						if (DBRCount < (risingDeadBand * nanosPerCWGClock)) {
							DBRCount = DBRCount + processor.getNanoSecondsPerInstruction();
						} else {
							if (CWGxAOutputEnabled) {
								if (!invertedCWGxA) {
									pinCWGxA.set(PinState.HIGH);
								} else {
									pinCWGxA.set(PinState.LOW);
								}
							}										
							if (pinCWGxC != null) {
								if (CWGxCOutputEnabled) {
									if (!invertedCWGxC) {
										pinCWGxC.set(PinState.HIGH);
									} else {
										pinCWGxC.set(PinState.LOW);
									}
								}
							}
						}
					} else {
						if (CWGxAOutputEnabled) {
							if (!invertedCWGxA) {
								pinCWGxA.set(PinState.LOW);
							} else {
								pinCWGxA.set(PinState.HIGH);
							}
						}										
						if (pinCWGxC != null) {
							if (CWGxCOutputEnabled) {
								if (!invertedCWGxC) {
									pinCWGxC.set(PinState.LOW);
								} else {
									pinCWGxC.set(PinState.HIGH);
								}
							}
						}
						// Symmetric with the phase above: A/C drop at once, and B/D wait for
						// fallingDeadBand ticks counted from zero.
						DBRCount = 0;
						if (DBFCount < (fallingDeadBand * nanosPerCWGClock)) {
							DBFCount = DBFCount + processor.getNanoSecondsPerInstruction();
						} else {
							if (CWGxBOutputEnabled) {
								if (!invertedCWGxB) {
									pinCWGxB.set(PinState.HIGH);
								} else {
									pinCWGxB.set(PinState.LOW);	
								}
							}
							if (pinCWGxD != null) {
								if (CWGxDOutputEnabled) {
									if (!invertedCWGxD) {
										pinCWGxD.set(PinState.HIGH);
									} else {
										pinCWGxD.set(PinState.LOW);
									}
								}
							}
						}
					}
					break;
				}
				
				// Each falling edge flips which pair carries the input, and the other pair is held
				// inactive. Because PPCWGxA starts true, A/C carry the input until the first
				// falling edge.
				case 5:
				{
					if (inputFallingEdge) {
						if (PPCWGxA) {
							PPCWGxA = false;
						} else {
							PPCWGxA = true;
						}
					}
					if (PPCWGxA) {						
						if (CWGxAOutputEnabled) {
							if ((CWGInputState == 1 
									&& invertedCWGxA == false) 
									|| 
									(CWGInputState == 0 
									&& invertedCWGxA == true)){
								pinCWGxA.set(PinState.HIGH);
							} else {
								pinCWGxA.set(PinState.LOW);
							}
						}
						if (pinCWGxC != null) {
							if (CWGxCOutputEnabled) {
								if ((CWGInputState == 1 
										&& invertedCWGxC == false) 
										|| 
										(CWGInputState == 0 
										&& invertedCWGxC == true)) {
									pinCWGxC.set(PinState.HIGH);
								} else {
									pinCWGxC.set(PinState.LOW);
								}
							}
						}
						if (CWGxBOutputEnabled) {
							if (invertedCWGxB) {
								pinCWGxB.set(PinState.HIGH);
							} else {
								pinCWGxB.set(PinState.LOW);
							}
						}
						if (pinCWGxD != null) {
							if (CWGxDOutputEnabled) {
								if (invertedCWGxD) {
									pinCWGxD.set(PinState.HIGH);
								} else {
									pinCWGxD.set(PinState.LOW);
								}
							}
						}		
					} else {	
						if (CWGxBOutputEnabled) {
							if ((CWGInputState == 1 
									&& invertedCWGxB == false) 
									|| 
									(CWGInputState == 0 
									&& invertedCWGxB == true)){
								pinCWGxB.set(PinState.HIGH);
							} else {
								pinCWGxB.set(PinState.LOW);
							}
						}
						if (pinCWGxD != null) {
							if (CWGxDOutputEnabled) {
								if ((CWGInputState == 1 
										&& invertedCWGxD == false) 
										|| 
										(CWGInputState == 0 
										&& invertedCWGxD == true)) {
									pinCWGxD.set(PinState.HIGH);
								} else {
									pinCWGxD.set(PinState.LOW);
								}
							}
						}
						if (CWGxAOutputEnabled) {
							if (invertedCWGxA) {
								pinCWGxA.set(PinState.HIGH);
							} else {
								pinCWGxA.set(PinState.LOW);
							}
						}
						if (pinCWGxC != null) {
							if (CWGxCOutputEnabled) {
								if (invertedCWGxC) {
									pinCWGxC.set(PinState.HIGH);
								} else {
									pinCWGxC.set(PinState.LOW);
								}
							}
						}	
					}
					break;
				}
			}
		}
			
		// Edges are consumed here, so each one is acted on by a single pass.
		if (inputRisingEdge) {
			inputRisingEdge = false;
		}
		if (inputFallingEdge) {
			inputFallingEdge = false;
		}
		
	}

	/**
	 * On each CON0 change, reads EN, LD and MODE and adjusts the mode for missing pins and pending
	 * direction changes. It presets the pins when mode 4 is entered, decides whether a dead-band
	 * load is armed, and updates the active list.
	 */
	private class ObserverCWGxCON0 implements SFRObserver
	{
		public void update(SFR generator, SFREvent event,
				SFREventSource source)
		{

			
			if (SFREvent.SFR_CHANGED == event) {
				long enableCWG = generator.getFieldValue(FIELD_EN);
                long enableLoadBuffer = generator.getFieldValue(FIELD_LD);
                CWGMode = (int) (generator.getFieldValue(FIELD_MODE));
				
				// Modes 2 and 3 need all four pins. Without C or D the mode becomes 7, which
				// update() does not drive.
				if ((pinCWGxC == null || pinCWGxD == null) && (CWGMode == 2 || CWGMode == 3)) {
					CWGMode = 7;
				}
				// A swap between 2 and 3 is not applied here. The old mode is kept and update()
				// swaps it at the next rising edge. preCWGMode also keeps the old mode, so writing
				// the other mode again only raises the request again.
				if (preCWGMode == 2 && CWGMode == 3) {
					directionChange = true;
					CWGMode = 2;
				}
				if (preCWGMode == 3 && CWGMode == 2) {
					directionChange = true;
					CWGMode = 3;
				}
				// Entering mode 4 presets A and C inactive and B and D active, through their
				// polarities, before the first input edge decides the phase.
				if (CWGMode == 4 && CWGMode != preCWGMode) {
					if (!invertedCWGxA) {
						pinCWGxA.set(PinState.LOW);
					} else {
						pinCWGxA.set(PinState.HIGH);
					}
					if (invertedCWGxB) {
						pinCWGxB.set(PinState.LOW);
					} else {
						pinCWGxB.set(PinState.HIGH);
					}
					if (pinCWGxC != null) {
						if (!invertedCWGxC) {
							pinCWGxC.set(PinState.LOW);
						} else {
							pinCWGxC.set(PinState.HIGH);
						}
					}
					if (pinCWGxD != null) {
						if (invertedCWGxD) {
							pinCWGxD.set(PinState.LOW);
						} else {
							pinCWGxD.set(PinState.HIGH);
						}
					}
				}
				
				// A load is armed only when EN is 1 both now and on the previous write, with LD
				// written as 1. Otherwise bit 0x40 of the register is cleared with
				// writeWithoutNotify.
				if (enableCWG == 1 && preCWGEnableBit == 1 && enableLoadBuffer == 1) {
					loadBuffer = true;
				} else {
					generator.writeWithoutNotify(generator.read() & 0xBF);
				}
				
				// EN 1 adds the peripheral to the active peripheral list, and EN 0 removes it.
				if (enableCWG == 1) {
                    periphSet.addToActivePeripheralList(thisPeripheral);
                } else {
                    periphSet.removeFromActivePeripheralList(thisPeripheral);
                }
                
                // Recorded last so that the checks above compare against the previous write.
                preCWGMode = CWGMode;
				preCWGEnableBit = enableCWG;

			}
		}
	}
	
	/**
	 * POLA to POLD become the four inversion flags, which update() applies on its next pass.
	 */
	private class ObserverCWGxCON1 implements SFRObserver
	{
		public void update(SFR generator, SFREvent event,
				SFREventSource source)
		{

			
			if (SFREvent.SFR_CHANGED == event) {
				invertedCWGxA = generator.getFieldValue(FIELD_POLA) == 1;
				invertedCWGxB = generator.getFieldValue(FIELD_POLB) == 1;
				invertedCWGxC = generator.getFieldValue(FIELD_POLC) == 1;
				invertedCWGxD = generator.getFieldValue(FIELD_POLD) == 1;
			}
		}
	}
	
	/**
	 * While EN is 0, a DBR write takes effect at once. While enabled it goes to the buffer and
	 * waits for an armed load and a falling input edge.
	 */
	private class ObserverCWGxDBR implements SFRObserver
	{
		public void update(SFR generator, SFREvent event,
				SFREventSource source)
		{

			
			if (SFREvent.SFR_CHANGED == event) {
				if (sfrCWGxCON0.getFieldValue(FIELD_EN) == 0) {
					risingDeadBand = generator.getFieldValue(FIELD_DBR);
				} else {
					risingDBBuffer = generator.getFieldValue(FIELD_DBR);
				}
			}
		}
	}
	
	/**
	 * Same rule as DBR, for the falling dead band.
	 */
	private class ObserverCWGxDBF implements SFRObserver
	{
		public void update(SFR generator, SFREvent event,
				SFREventSource source)
		{

			
			if (SFREvent.SFR_CHANGED == event) {
				if (sfrCWGxCON0.getFieldValue(FIELD_EN) == 0) {
					fallingDeadBand = generator.getFieldValue(FIELD_DBF);
				} else {
					fallingDBBuffer = generator.getFieldValue(FIELD_DBF);
				}
			}
		}
	}
	
	/**
	 * Reads the shutdown pin states, the auto-restart flag and the software shutdown request.
	 * Fields missing on this device keep their previous values.
	 */
	private class ObserverCWGxAS0 implements SFRObserver
	{
		public void update(SFR generator, SFREvent event,
				SFREventSource source)
		{

			
			if (SFREvent.SFR_CHANGED == event) {
				if (generator.hasField(FIELD_LSAC)) {
					CWGxACASState = generator.getFieldValue(FIELD_LSAC);
				}
				if (generator.hasField(FIELD_LSBD)) {
					CWGxBDASState = generator.getFieldValue(FIELD_LSBD);
				}
				// REN is read before SHUTDOWN, so a single write that sets both uses the new REN
				// value.
				if (generator.hasField(FIELD_REN)) {
					autoRestart = generator.getFieldValue(FIELD_REN) == 1;
				}
				
				// Writing SHUTDOWN 1 forces shutdown, which may end at a rising edge only if REN
				// is set. Writing 0 while an enabled source is still asserting writes bit 0x80
				// back on without notifying. With no asserting source, the 0 marks shutdown as
				// cleared.
				if (generator.hasField(FIELD_SHUTDOWN)) {
					if (generator.getFieldValue(FIELD_SHUTDOWN) == 1) {
						CWGShutDown = true;
						CWGSDCleared = autoRestart;
					} else {
						if (CWGxINSDEnabled && CWGxINShutDown ||
							C1SDEnabled && C1ShutDown ||
							C2SDEnabled && C2ShutDown ||
							TMR2SDEnabled && TMR2ShutDown ||
							TMR4SDEnabled && TMR4ShutDown ||
							TMR6SDEnabled && TMR6ShutDown) {
							generator.writeWithoutNotify(generator.read() | 0x80);
						} else {
							CWGSDCleared = true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reads which sources may trigger shutdown. C2AS is read only when a COMP2 peripheral exists;
	 * otherwise C2SDEnabled keeps its value.
	 */
	private class ObserverCWGxAS1 implements SFRObserver
	{
		public void update(SFR generator, SFREvent event,
				SFREventSource source)
		{

			
			if (SFREvent.SFR_CHANGED == event) {
				if (generator.hasField(FIELD_INAS)) {
					CWGxINSDEnabled = generator.getFieldValue(FIELD_INAS) == 1;
				}
				if (generator.hasField(FIELD_C1AS)) {
					C1SDEnabled = generator.getFieldValue(FIELD_C1AS) == 1;
				}
				if (generator.hasField(FIELD_TMR2AS)) {
					TMR2SDEnabled = generator.getFieldValue(FIELD_TMR2AS) == 1;
				}
				if (generator.hasField(FIELD_TMR4AS)) {
					TMR4SDEnabled = generator.getFieldValue(FIELD_TMR4AS) == 1;
				}
				if (generator.hasField(FIELD_TMR6AS)) {
					TMR6SDEnabled = generator.getFieldValue(FIELD_TMR6AS) == 1;
				}
				if (periphSet.getPeripheral("COMP2") != null) {
					if (generator.hasField(FIELD_C2AS)) {
						C2SDEnabled = generator.getFieldValue(FIELD_C2AS) == 1;
					}
				}
				// The input pin stays owned while it is a shutdown source or the selected input
				// (IS 0). It is released only when neither holds, matching the rule in the ISM
				// observer.
				if (CWGxINSDEnabled) {
					pinCWGxIN.acquireOwnership(pinNameCWGxIN);
				} else if (CWGInputSelection != 0) {
					pinCWGxIN.releaseOwnership(pinNameCWGxIN);
				}
			}
		}
	}
	
	/**
	 * Steering bits for each output. A field missing from the register leaves its flag unchanged.
	 */
	private class ObserverCWGxOCON0 implements SFRObserver
	{
		public void update(SFR generator, SFREvent event,
				SFREventSource source)
		{

			
			if (SFREvent.SFR_CHANGED == event) {
				if (generator.hasField(FIELD_STRD)) {
					STRDEnabled = generator.getFieldValue(FIELD_STRD) == 1;
				}
				if (generator.hasField(FIELD_STRC)) {
					STRCEnabled = generator.getFieldValue(FIELD_STRC) == 1;
				}
				if (generator.hasField(FIELD_STRB)) {
					STRBEnabled = generator.getFieldValue(FIELD_STRB) == 1;
				}
				if (generator.hasField(FIELD_STRA)) {
					STRAEnabled = generator.getFieldValue(FIELD_STRA) == 1;
				}
			}
		}
	}
	
	/**
	 * Each output enable sets the flag that update() checks and also acquires or releases the pin.
	 * C and D use their key strings as owner names and are skipped when their pins are absent.
	 */
	private class ObserverCWGxOCON1 implements SFRObserver
	{
		public void update(SFR generator, SFREvent event,
				SFREventSource source)
		{

			
			if (SFREvent.SFR_CHANGED == event) {
				long OEA = generator.getFieldValue(FIELD_OEA);
				long OEB = generator.getFieldValue(FIELD_OEB);
				long OEC = generator.getFieldValue(FIELD_OEC);
				long OED = generator.getFieldValue(FIELD_OED);
				
				if (pinCWGxD != null) {
					if (OED == 1) {
						CWGxDOutputEnabled = true;
						pinCWGxD.acquireOwnership(KEY_CWGxD);
					} else {
						CWGxDOutputEnabled = false;
						pinCWGxD.releaseOwnership(KEY_CWGxD);
					}
				}
				if (pinCWGxC != null) {
					if (OEC == 1) {
						CWGxCOutputEnabled = true;
						pinCWGxC.acquireOwnership(KEY_CWGxC);
					} else {
						CWGxCOutputEnabled = false;
						pinCWGxC.releaseOwnership(KEY_CWGxC);
					}
				}
				if (OEB == 1) {
					CWGxBOutputEnabled = true;
					pinCWGxB.acquireOwnership(pinNameCWGxB);
				} else {
					CWGxBOutputEnabled = false;
					pinCWGxB.releaseOwnership(pinNameCWGxB);
				}
				if (OEA == 1) {
					CWGxAOutputEnabled = true;
					pinCWGxA.acquireOwnership(pinNameCWGxA);
				} else {
					CWGxAOutputEnabled = false;
					pinCWGxA.releaseOwnership(pinNameCWGxA);
				}
			}
		}
	}
	
	/**
	 * CS 1 selects the fixed tick. Any other value uses a quarter of the instruction time with
	 * integer division, so 250 ns per instruction gives 62 ns. The value is taken when CLKCON is
	 * written and is not recomputed later.
	 */
	private class ObserverCWGxCLKCON implements SFRObserver
	{
		public void update(SFR generator, SFREvent event,
				SFREventSource source)
		{

			
			if (SFREvent.SFR_CHANGED == event) {
				long CWGClockSelection = generator.getFieldValue(FIELD_CS);
				if (CWGClockSelection == 1) {
					nanosPerCWGClock = nanosPerHFINT;
				} else {
					nanosPerCWGClock = processor.getNanoSecondsPerInstruction() / 4;
				}
			}
		}
	}
	
	/**
	 * Stores the input source. IS 0 takes ownership of the input pin, and leaving 0 releases it
	 * unless the pin still serves as a shutdown source.
	 */
	private class ObserverCWGxISM implements SFRObserver
	{
		public void update(SFR generator, SFREvent event,
				SFREventSource source)
		{

			
			if (SFREvent.SFR_CHANGED == event) {
				CWGInputSelection = (int) (generator.getFieldValue(FIELD_IS));
				if (periphSet.getPeripheral("COMP2") == null) {
					if (CWGInputSelection == 2) {
						CWGInputSelection = 7;
					}
				}
				if (CWGInputSelection == 0) {	
					pinCWGxIN.acquireOwnership(pinNameCWGxIN);
				} else if (!CWGxINSDEnabled) {
					pinCWGxIN.releaseOwnership(pinNameCWGxIN);
				}
			}
		}
	}
	
	/**
	 * Acts only while CCP1 is the selected input (IS 3). It reads the OUT field, or CCP1OUT if OUT
	 * is missing. On a change it sets the input level, raises the matching edge flag and mirrors
	 * the level in bit 0x20 of CON1.
	 */
	private class ObserverCCP1CON implements SFRObserver
	{
		public void update(SFR generator, SFREvent event,
				SFREventSource source)
		{

			
			if (SFREvent.SFR_CHANGED == event && CWGInputSelection == 3) {
				long CCP1OUT = 0;
				if (generator.hasField("OUT")) {
					CCP1OUT = generator.getFieldValue("OUT");
				} else if (generator.hasField("CCP1OUT")){
					CCP1OUT = generator.getFieldValue("CCP1OUT");
				}
				if (CCP1OUT != preCCP1OUT) {
					if (CCP1OUT == 1) {
						CWGInputState = 1;
						inputRisingEdge = true;
						sfrCWGxCON1.privilegedWriteWithoutNotify(sfrCWGxCON1.read() | 0x20);
					} else {
						CWGInputState = 0;
						inputFallingEdge = true;
						sfrCWGxCON1.privilegedWriteWithoutNotify(sfrCWGxCON1.read() & 0xDF);
					}
				}
				preCCP1OUT = CCP1OUT;
			}
		}
	}

	/**
	 * Same as the CCP1 observer, for CCP2 with IS 4. If both field names exist, CCP2OUT wins
	 * because it is read second.
	 */
	private class ObserverCCP2CON implements SFRObserver
	{
		public void update(SFR generator, SFREvent event,
				SFREventSource source)
		{

			
			if (SFREvent.SFR_CHANGED == event && CWGInputSelection == 4) {
				long CCP2OUT = 0;
				if (generator.hasField("OUT")) {
					CCP2OUT = generator.getFieldValue("OUT");
				}
				if (generator.hasField("CCP2OUT")) {
					CCP2OUT = generator.getFieldValue("CCP2OUT");
				}
				if (CCP2OUT != preCCP2OUT) {
					if (CCP2OUT == 1) {
						CWGInputState = 1;
						inputRisingEdge = true;
						sfrCWGxCON1.privilegedWriteWithoutNotify(sfrCWGxCON1.read() | 0x20);
					} else {
						CWGInputState = 0;
						inputFallingEdge = true;
						sfrCWGxCON1.privilegedWriteWithoutNotify(sfrCWGxCON1.read() & 0xDF);
					}
				}
				preCCP2OUT = CCP2OUT;
			}
		}
	}

	/**
	 * The input pin feeds two paths. With INAS set, a low level shuts down at once and a high
	 * level releases this source. When IS is 0, the level also becomes the input, with edge flags
	 * and the CON1 mirror bit.
	 */
	private class ObserverCWGxINPin implements PinObserver {
		
		public void update(Pin generator, PinEvent event) {
			if (event == PinEvent.PIN_CHANGED) {
				if (CWGxINSDEnabled) {
					if (generator.get() == PinState.HIGH) {
						CWGxINShutDown = false;
						checkShutDownCleared();
					} else {
						CWGShutDown = true;
						CWGxINShutDown = true;
						CWGSDCleared = false;
					}
				}
				if (CWGInputSelection == 0) {
					if (generator.get() == PinState.HIGH) {
						CWGInputState = 1;
						inputRisingEdge = true;
						sfrCWGxCON1.privilegedWriteWithoutNotify(sfrCWGxCON1.read() | 0x20);
					} else {
						CWGInputState = 0;
						inputFallingEdge = true;
						sfrCWGxCON1.privilegedWriteWithoutNotify(sfrCWGxCON1.read() & 0xDF);
					}
				}
			}
		}
	}
	
	/**
	 * Timer 1 events are the sampling clock for comparator outputs. Sampling happens only when a
	 * comparator is the input (IS 1 or 2) or a comparator shutdown source is enabled.
	 */
	protected class Timer1EventObserver implements PeripheralObserver {
        
		/**
		 * Gate checked before any sampling; the finally block sets it back to true after each
		 * attempt.
		 */
		private boolean cCanAccessTimerClockEdge = true;
        
        public Timer1EventObserver() {
            super();
        }

        public void notify(Peripheral generator, PeripheralEvent event, Object eventObject) {

			if (cCanAccessTimerClockEdge) {
				if (CWGInputSelection == 1 || CWGInputSelection == 2 || C1SDEnabled || C2SDEnabled) {
					try {
						if (event == PeripheralEvent.PERIPH_EVENT) {
							updateSyncCxOUT();
						}
					} finally {
						cCanAccessTimerClockEdge = true;
					}
				}
			}
        }
		
    }
	
	/**
	 * Reads MC1OUT and MC2OUT from CMOUT, using 0 when the register or a field is missing. A
	 * change from the last sample becomes a shutdown update for an enabled comparator source, and
	 * an input edge for the selected comparator. Both last samples are stored at the end, whatever
	 * the current selection.
	 */
	private void updateSyncCxOUT() {
		long syncC1OUT = 0;
		long syncC2OUT = 0;
		if (sfrCMOUT != null) {
			if (sfrCMOUT.hasField(FIELD_MC1OUT)) {
				syncC1OUT = sfrCMOUT.getFieldValue(FIELD_MC1OUT);
			}
		}
		if (sfrCMOUT != null) {
			if (sfrCMOUT.hasField(FIELD_MC2OUT)) {
				syncC2OUT = sfrCMOUT.getFieldValue(FIELD_MC2OUT);
			}
		}
		
		// For shutdown, a comparator output of 0 asserts and 1 releases, after which
		// checkShutDownCleared() may start an auto-restart.
		if (C1SDEnabled) {
			if (syncC1OUT != preSyncC1OUT) {
				if (syncC1OUT == 1) {
					C1ShutDown = false;
					checkShutDownCleared();
				} else {
					CWGShutDown = true;
					C1ShutDown = true;
					CWGSDCleared = false;
				}
			}
		}
		if (C2SDEnabled) {
			if (syncC2OUT != preSyncC2OUT) {
				if (syncC2OUT == 1) {
					C2ShutDown = false;
					checkShutDownCleared();
				} else {
					CWGShutDown = true;
					C2ShutDown = true;
					CWGSDCleared = false;
				}
			}
		}
		
		// Only the comparator chosen by IS drives the input; the other comparator's change is
		// still recorded below.
		if (CWGInputSelection == 1) {
			if (syncC1OUT != preSyncC1OUT) {
				if (syncC1OUT == 1) {
					CWGInputState = 1;
					inputRisingEdge = true;
					sfrCWGxCON1.privilegedWriteWithoutNotify(sfrCWGxCON1.read() | 0x20);
				} else {
					CWGInputState = 0;
					inputFallingEdge = true;
					sfrCWGxCON1.privilegedWriteWithoutNotify(sfrCWGxCON1.read() & 0xDF);
				}
			}
		} else if (CWGInputSelection == 2) {
			if (syncC2OUT != preSyncC2OUT) {
				if (syncC2OUT == 1) {
					CWGInputState = 1;
					inputRisingEdge = true;
					sfrCWGxCON1.privilegedWriteWithoutNotify(sfrCWGxCON1.read() | 0x20);
				} else {
					CWGInputState = 0;
					inputFallingEdge = true;
					sfrCWGxCON1.privilegedWriteWithoutNotify(sfrCWGxCON1.read() & 0xDF);
				}
			}
		}
		preSyncC1OUT = syncC1OUT;
		preSyncC2OUT = syncC2OUT;
	}

	/**
	 * Timer 2 reports a PinState as its event object. With TMR2AS set, HIGH asserts shutdown and
	 * LOW releases this source. Other events and objects are ignored.
	 */
	protected class Timer2EventObserver implements PeripheralObserver {
		
        public Timer2EventObserver() {
            super();
        }

        public void notify(Peripheral generator, PeripheralEvent event, Object eventObject) {
                        
            if (PeripheralEvent.PERIPH_EVENT == event && eventObject != null && eventObject instanceof PinState && TMR2SDEnabled) {
            	PinState state = (PinState)eventObject;
				if (state == PinState.HIGH) {
					CWGShutDown = true;
					TMR2ShutDown = true;
					CWGSDCleared = false;
				} else {
					TMR2ShutDown = false;
					checkShutDownCleared();
				}
            }
            
        }
		
    }
        
	/**
	 * Same handling as Timer 2, for the TMR4AS shutdown source.
	 */
	protected class Timer4EventObserver implements PeripheralObserver {
		
        public Timer4EventObserver() {
            super();
        }

        public void notify(Peripheral generator, PeripheralEvent event, Object eventObject) {
                        
            if (PeripheralEvent.PERIPH_EVENT == event && eventObject != null && eventObject instanceof PinState && TMR4SDEnabled) {
            	PinState state = (PinState)eventObject;
				if (state == PinState.HIGH) {
					CWGShutDown = true;
					TMR4ShutDown = true;
					CWGSDCleared = false;
				} else {
					TMR4ShutDown = false;
					checkShutDownCleared();
				}
            }
                        
        }
		
    }
	
	/**
	 * Same handling as Timer 2, for the TMR6AS shutdown source.
	 */
	protected class Timer6EventObserver implements PeripheralObserver {
		
        public Timer6EventObserver() {
            super();
        }

        public void notify(Peripheral generator, PeripheralEvent event, Object eventObject) {
                        
            if (PeripheralEvent.PERIPH_EVENT == event && eventObject != null && eventObject instanceof PinState && TMR6SDEnabled) {
            	PinState state = (PinState)eventObject;
				if (state == PinState.HIGH) {
					CWGShutDown = true;
					TMR6ShutDown = true;
					CWGSDCleared = false;
				} else {
					TMR6ShutDown = false;
					checkShutDownCleared();
				}
            }
                        
        }
		
    }
	
	/**
	 * Used with auto-restart only. When no enabled source is still asserting, SHUTDOWN in AS0 is
	 * set to 0 through setFieldValue; without REN, software must clear it. update() still waits
	 * for CWGSDCleared and a rising edge before the outputs leave their shutdown states.
	 */
	private void checkShutDownCleared() {
		if (autoRestart) {
			if ((!CWGxINSDEnabled || !CWGxINShutDown)
				&& (!C1SDEnabled || !C1ShutDown)
				&& (!C2SDEnabled || !C2ShutDown)
				&& (!TMR2SDEnabled || !TMR2ShutDown)
				&& (!TMR4SDEnabled || !TMR4ShutDown)
				&& (!TMR6SDEnabled || !TMR6ShutDown)) {
				sfrCWGxAS0.setFieldValue(FIELD_SHUTDOWN, 0x0);
			}
        }
	}
	

}
