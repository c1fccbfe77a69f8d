/*
 * Simulates a PIC16 COG output peripheral that turns input events into timed changes on two output
 * pins. init() looks up the peripheral's SFRs and pins and attaches observers, and deInit()
 * detaches them. The configuration observers copy register fields into flags and timing buffers.
 * The input observers (comparator SFRs CM1CON0/CM2CON0, the CCP1 pin and the fault pin) set the
 * shared risingEvent, fallingEvent, COGActive and COGShutDown flags. update(), run once per
 * instruction cycle while CON0 has put the peripheral in the active list, uses those flags to
 * advance phase-delay, blanking and dead-band counters and set the pin levels.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Pin.IOState;
import com.microchip.mplab.mdbcore.simulator.Pin.PinObserver;
import com.microchip.mplab.mdbcore.simulator.Pin.PinState;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * All state lives in fields that update() and the inner observer classes share, so every observer
 * writes straight into the values update() reads on its next call. init() must run before any
 * observer or update() call, because until then the SFR, pin and processor references are null.
 */
public class COG_PP extends PeripheralDefault {
    
    /*****************************************************************************************
     * constants for SFRs, keys, fields, etc.
     *****************************************************************************************/
    private static final String KEY_COGxPHR = "COGxPHR";
    /**
     * init() resolves these keys through getSFR and getPin. When a key has no match for the
     * device, the lookup gives null and init() skips registering that observer.
     */
    private static final String KEY_COGxPHF = "COGxPHF";
    private static final String KEY_COGxBLKR = "COGxBLKR";
    private static final String KEY_COGxBLKF = "COGxBLKF";
    private static final String KEY_COGxDBR = "COGxDBR";
    private static final String KEY_COGxDBF = "COGxDBF";
    private static final String KEY_COGxRIS = "COGxRIS";
    private static final String KEY_COGxRSIM = "COGxRSIM";
    private static final String KEY_COGxFIS = "COGxFIS";
    private static final String KEY_COGxFSIM = "COGxFSIM";
    private static final String KEY_COGxCON0 = "COGxCON0";
    private static final String KEY_COGxCON1 = "COGxCON1";
    private static final String KEY_COGxASD0 = "COGxASD0";
    private static final String KEY_COGxASD1 = "COGxASD1";
    private static final String KEY_COGxOUT0 = "COGxOUT0";
    private static final String KEY_COGxOUT1 = "COGxOUT1";
    private static final String KEY_COGxFLT = "COGxFLT";
    
    /**
     * Field names are the literal G1 strings, and getFieldValue and hasField receive them exactly
     * as written, whatever instance this object models.
     */
    private static final String FIELD_GxCS = "G1CS"; 
    private static final String FIELD_GxLD = "G1LD";
    private static final String FIELD_GxMD = "G1MD";
    private static final String FIELD_GxPOL0 = "G1POL0";
    private static final String FIELD_GxPOL1 = "G1POL1";
    private static final String FIELD_GxOE0 = "G1OE0";
    private static final String FIELD_GxOE1 = "G1OE1";
    private static final String FIELD_GxEN = "G1EN";
    private static final String FIELD_GxASDSFLT = "G1ASDSFLT"; 
    private static final String FIELD_GxASDSC1 = "G1ASDSC1";
    private static final String FIELD_GxASDSC2 = "G1ASDSC2";
    private static final String FIELD_GxASDSHLT1 =  "G1ASDSHLT1"; 
    private static final String FIELD_GxASDSHLT2 =  "G1ASDSHLT2";
    private static final String FIELD_GxASD0L = "G1ASD0L";
    private static final String FIELD_GxASD1L = "G1ASD1L";
    private static final String FIELD_GxARSEN = "G1ARSEN";
    private static final String FIELD_GxASDE = "G1ASDE";
    private static final String FIELD_GxRIC1 = "G1RIC1";
    private static final String FIELD_GxRIC2 = "G1RIC2";
    private static final String FIELD_GxRICCP1 = "G1RICCP1";
    private static final String FIELD_GxRIFLT = "G1RIFLT";
    private static final String FIELD_GxRIT2M = "G1RIT2M";
    private static final String FIELD_GxRIHLT1 = "G1RIHLT1";
    private static final String FIELD_GxRIHLT2 = "G1RIHLT2";
    private static final String FIELD_GxRMC1 = "G1RMC1";
    private static final String FIELD_GxRMC2 = "G1RMC2";
    private static final String FIELD_GxRMCCP1 = "G1RMCCP1";
    private static final String FIELD_GxRMFLT = "G1RMFLT";
    private static final String FIELD_GxRMT2M = "G1RMT2M";
    private static final String FIELD_GxRMHLT1 = "G1RMHLT1";
    private static final String FIELD_GxRMHLT2 = "G1RMHLT2";
    private static final String FIELD_GxFIC1 = "G1FIC1";
    private static final String FIELD_GxFIC2 = "G1FIC2";
    private static final String FIELD_GxFICCP1 = "G1FICCP1";
    private static final String FIELD_GxFIFLT = "G1FIFLT";
    private static final String FIELD_GxFIT2M = "G1FIT2M";
    private static final String FIELD_GxFIHLT1 = "G1FIHLT1";
    private static final String FIELD_GxFIHLT2 = "G1FIHLT2";
    private static final String FIELD_GxFMC1 = "G1FMC1";
    private static final String FIELD_GxFMC2 = "G1FMC2";
    private static final String FIELD_GxFMCCP1 = "G1FMCCP1";
    private static final String FIELD_GxFMFLT = "G1FMFLT";
    private static final String FIELD_GxFMT2M = "G1FMT2M";
    private static final String FIELD_GxFMHLT1 = "G1FMHLT1";
    private static final String FIELD_GxFMHLT2 = "G1FMHLT2";
    /**
     * These fields are read from CM1CON0 and CM2CON0. Those SFRs are fetched by fixed name from
     * the processor's SFR set, not through this peripheral's keys.
     */
    private static final String FIELD_C1OUT = "C1OUT";
    private static final String FIELD_C2OUT = "C2OUT";
    /*****************************************************************************************
     * variables
     *****************************************************************************************/
    private long nanosPerHFINT = 122;
    /**
     * Set once in init(). Each update() call advances every running counter by exactly this many
     * nanoseconds, so all delays are measured in whole instruction cycles.
     */
    private long nanosPerInstructionCycle = 0;
    /**
     * One quarter of the instruction period, set in init(). Example: a 500 ns instruction cycle
     * gives 125 ns, which CON1 selects when its clock-source field is 0.
     */
    private long nanosPerSystemClock = 0;
    /**
     * Stays 0 until the CON1 observer runs. While it is 0, every threshold of buffer times clock
     * is 0, so phase delay, blanking and dead band all complete on the first update().
     */
    private long nanosPerCOGClock = 0; //Global variable that sets the timer CLK as per the variable set
    /**
     * Delay and blanking lengths in COG clock periods. The SFR observers copy them only while
     * COGEnable is false. After that, update() reloads them only on an event while LoadBuffers is
     * set.
     */
    private long phaseDelayREBuffer = 0;
    private long phaseDelayFEBuffer = 0;
    private long risingBlankingBuffer = 0;
    private long fallingBlankingBuffer = 0;
    private long risingDeadBandBuffer = 0;
    private long fallingDeadBandBuffer = 0;
    /**
     * Last comparator output value seen by the edge detectors. The CM1CON0 and CM2CON0 observers
     * both read and write these same fields.
     */
    private long preFallingInputVal = 0;
    private long preRisingInputVal = 0;
    /**
     * Pin-level counterparts of the values above. The CCP1 and fault pin observers both read and
     * write these fields.
     */
    private Pin.PinState preFallingInputState = Pin.PinState.LOW;
    private Pin.PinState preRisingInputState = Pin.PinState.LOW;
    /**
     * Names returned by getRealPinNameFromKeyValue. They are passed to acquireOwnership and
     * releaseOwnership when CON0 enables or disables an output.
     */
    private String pinNameCOGxOUT0 = null;
    private String pinNameCOGxOUT1 = null;
    private String pinNameCOGxFLT = null;
    /**
     * Which inputs can raise a rising or falling event. RIS and FIS set each flag true for any
     * non-zero field value.
     */
    private boolean C1RisingSource = false;
    private boolean C1FallingSource = false;
    private boolean C2RisingSource = false;
    private boolean C2FallingSource = false;
    private boolean CCP1RisingSource = false;
    private boolean CCP1FallingSource = false;
    private boolean FLTRisingSource = false;
    private boolean FLTFallingSource = false;
    /**
     * Chosen when the CON0 enable bit is seen set: true when the mode field is 1. In that mode
     * update() alternates a single active pulse between the two outputs.
     */
    private boolean PushPullMode = false;
    /**
     * Mirrors the CON0 load field. update() writes the field back to 0 after copying the buffers,
     * but this flag changes only when the CON0 observer runs again.
     */
    private boolean LoadBuffers = false;
    /**
     * Polarity flags from CON0. When set, update() and the CON0 observer drive the opposite level
     * on that pin.
     */
    private boolean COGxOUT0Inverted = false;
    private boolean COGxOUT1Inverted = false;
    /**
     * Levels that update() forces on the outputs on every cycle while COGActive is false, taken
     * from the ASD0 level fields.
     */
    private boolean SDCOGxOUT0High = false;
    private boolean SDCOGxOUT1High = false;
    /**
     * COGEnable follows the CON0 enable bit and controls whether the timing registers go straight
     * into the buffers. COGActive selects which branch update() runs. Enabling the peripheral or a
     * rising event with no shutdown sets it; a shutdown input clears it.
     */
    private boolean COGEnable = false;
    private boolean autoRestart = false;
    private boolean COGShutDown = false;
    private boolean COGActive = false;
    /**
     * Set and cleared by the input observers on each input change. Both can be true at once, in
     * which case update() runs the rising branch and then the falling branch in the same call.
     */
    private boolean risingEvent = false;
    private boolean fallingEvent = false;
    /**
     * Each phase-delay flag becomes true once its counter reaches the threshold. Its blanking step
     * waits on it.
     */
    private boolean REphaseDelayDone = false;
    private boolean FEphaseDelayDone = false;
    /**
     * The names are crossed. fallingEventBlankingDone is set by the rising branch and gates the
     * rising dead band, while risingEventBlankingDone is set by the falling branch and gates the
     * falling dead band.
     */
    private boolean fallingEventBlankingDone = false;
    private boolean risingEventBlankingDone = false;
    /**
     * These start true so the first dead band has no leftover from the opposite edge added to its
     * total.
     */
    private boolean DBRCountDone = true;
    private boolean DBFCountDone = true;
    /**
     * True means level-sensitive (mode field 0), so an event holds while the input stays at its
     * level. False means edge-sensitive, so an event fires only on the transition.
     */
    private boolean C1FSIMLevel = true;
    private boolean C1RSIMLevel = true;
    private boolean C2FSIMLevel = true;
    private boolean C2RSIMLevel = true;
    private boolean CCP1FSIMLevel = true;
    private boolean CCP1RSIMLevel = true;
    private boolean FLTFSIMLevel = true;
    private boolean FLTRSIMLevel = true;
    /**
     * Which inputs can force a shutdown, set from the ASD1 source fields.
     */
    private boolean ASDCOGxFLT = false;
    private boolean ASDC1OUT = false;
    private boolean ASDC2OUT = false;
    @SuppressWarnings("unused") private boolean ASDHLTimer1 = false;
    
    /****************************************************************************************
     * observers
     *****************************************************************************************/
    private ObserverCOGxPHR observerCOGxPHR = null;
    private ObserverCOGxPHF observerCOGxPHF = null;
    private ObserverCOGxBLKR observerCOGxBLKR = null;
    private ObserverCOGxBLKF observerCOGxBLKF = null;
    private ObserverCOGxDBR observerCOGxDBR = null;
    private ObserverCOGxDBF observerCOGxDBF = null;
    private ObserverCOGxRIS observerCOGxRIS = null;
    private ObserverCOGxRSIM observerCOGxRSIM = null;
    private ObserverCOGxFIS observerCOGxFIS = null;
    private ObserverCOGxFSIM observerCOGxFSIM = null;
    private ObserverCOGxCON0 observerCOGxCON0 = null;
    private ObserverCOGxCON1 observerCOGxCON1 = null;
    private ObserverCOGxASD0 observerCOGxASD0 = null;
    private ObserverCOGxASD1 observerCOGxASD1 = null;
    private ObserverCM1CON0 observerCM1CON0 = null;
    private ObserverCM2CON0 observerCM2CON0 = null;
    private ObserverCCP1Pin observerCCP1Pin = null;
    private ObserverCOGxFLTPin observerCOGxFLTPin = null;
    
    /*****************************************************************************************
     * processor
     *****************************************************************************************/
    private PeripheralSet periphSet = null;
    private PinSet pinSet = null;
    
    /*****************************************************************************************
     * pins
     *****************************************************************************************/
    private Pin pinCOGxOUT0 = null;
    private Pin pinCOGxOUT1 = null;
    private Pin pinCCP1 = null;
    private Pin pinCOGxFLT = null;
    
    /*****************************************************************************************
     * SFRs
     *****************************************************************************************/    
    private SFRSet sfrSet = null;
    private SFR sfrCM1CON0 = null;
    private SFR sfrCM2CON0 = null;
    private SFR sfrCOGxPHR = null;
    private SFR sfrCOGxPHF = null;
    private SFR sfrCOGxBLKR = null;
    private SFR sfrCOGxBLKF = null;
    private SFR sfrCOGxDBR = null;
    private SFR sfrCOGxDBF = null;
    private SFR sfrCOGxRIS = null;
    private SFR sfrCOGxRSIM = null;
    private SFR sfrCOGxFIS = null;
    private SFR sfrCOGxFSIM = null;
    private SFR sfrCOGxCON0 = null;
    private SFR sfrCOGxCON1 = null;
    private SFR sfrCOGxASD0 = null;
    private SFR sfrCOGxASD1 = null;
    
    /*****************************************************************************************
    * constructor
    *****************************************************************************************/
    
    public COG_PP(String name) {
        super(name);
    }
    /**
     * thisPeripheral exists because inside the inner observer classes "this" refers to the
     * observer. CON0 needs the outer object to add to or remove from the active list.
     */
    private Processor processor = null;
    private COG_PP thisPeripheral = null;
    
    /**
     * Order matters: super.init must set dataStore before the processor is read. The clock periods
     * must be known before CON1 can pick one. SFRs and pins must be resolved before observers can
     * be attached to them.
     */
    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);
        thisPeripheral = this;
        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        pinSet = processor.getPinSet();
        sfrSet = processor.getSFRSet();
        // we'll need access to the instructions cycle
        nanosPerInstructionCycle = processor.getNanoSecondsPerInstruction();
        // Example: a 1000 ns instruction cycle gives 250 ns per system clock. The integer division
        // truncates, so 1001 ns also gives 250.
        nanosPerSystemClock = nanosPerInstructionCycle / 4;
        
        // get the SFRs
        sfrCOGxPHR = getSFR(KEY_COGxPHR);
        sfrCOGxPHF = getSFR(KEY_COGxPHF);
        sfrCOGxBLKR = getSFR(KEY_COGxBLKR);
        sfrCOGxBLKF = getSFR(KEY_COGxBLKF);
        sfrCOGxDBR = getSFR(KEY_COGxDBR);
        sfrCOGxDBF = getSFR(KEY_COGxDBF);
        sfrCOGxRIS = getSFR(KEY_COGxRIS);
        sfrCOGxRSIM = getSFR(KEY_COGxRSIM);
        sfrCOGxFIS = getSFR(KEY_COGxFIS);
        sfrCOGxFSIM = getSFR(KEY_COGxFSIM);
        sfrCOGxCON0 = getSFR(KEY_COGxCON0);
        sfrCOGxCON1 = getSFR(KEY_COGxCON1);
        sfrCOGxASD0 = getSFR(KEY_COGxASD0);
        sfrCOGxASD1 = getSFR(KEY_COGxASD1);
                
        // get the associated pins
        pinCOGxOUT0 = this.getPin(KEY_COGxOUT0);
        // The resolved pin name is kept separately because the ownership calls take a name, not
        // the Pin object.
        pinNameCOGxOUT0 = getRealPinNameFromKeyValue(KEY_COGxOUT0);
        pinCOGxOUT1 = this.getPin(KEY_COGxOUT1);
        pinNameCOGxOUT1 = getRealPinNameFromKeyValue(KEY_COGxOUT1);
        pinCOGxFLT = this.getPin(KEY_COGxFLT);
        pinNameCOGxFLT = getRealPinNameFromKeyValue(KEY_COGxFLT);
        // CCP1 and the comparator control SFRs come from the processor-wide sets by fixed name, so
        // they are shared with other peripherals; this class only observes them.
        pinCCP1 = pinSet.getPin("CCP1");
                
        // get the SFRs for inputs
        sfrCM1CON0 = sfrSet.getSFR("CM1CON0");
        sfrCM2CON0 = sfrSet.getSFR("CM2CON0");
              
        
        // add the observers to the SFRs and pins
        if (sfrCOGxPHR != null) {
            observerCOGxPHR = new ObserverCOGxPHR();
            sfrCOGxPHR.addObserver(observerCOGxPHR);
        }
        
        if (sfrCOGxPHF != null) {
            observerCOGxPHF = new ObserverCOGxPHF();
            sfrCOGxPHF.addObserver(observerCOGxPHF);
        }
        
        if(sfrCOGxBLKR!=null){
            observerCOGxBLKR = new ObserverCOGxBLKR();
            sfrCOGxBLKR.addObserver(observerCOGxBLKR);
        }
        
        if(sfrCOGxBLKF!=null){
            observerCOGxBLKF = new ObserverCOGxBLKF();
            sfrCOGxBLKF.addObserver(observerCOGxBLKF);
        }
        
        if (sfrCOGxDBR != null) {
            observerCOGxDBR = new ObserverCOGxDBR();
            sfrCOGxDBR.addObserver(observerCOGxDBR);
        }
        
        if (sfrCOGxDBF != null) {
            observerCOGxDBF = new ObserverCOGxDBF();
            sfrCOGxDBF.addObserver(observerCOGxDBF);
        }
        
        if(sfrCOGxRIS!=null){
            observerCOGxRIS = new ObserverCOGxRIS();
            sfrCOGxRIS.addObserver(observerCOGxRIS);
        }
        
        if(sfrCOGxRSIM!=null){
            observerCOGxRSIM = new ObserverCOGxRSIM();
            sfrCOGxRSIM.addObserver(observerCOGxRSIM);
        }
        
        if(sfrCOGxFIS!=null){
            observerCOGxFIS = new ObserverCOGxFIS();
            sfrCOGxFIS.addObserver(observerCOGxFIS);
        }
        
        if(sfrCOGxFSIM!=null){
            observerCOGxFSIM = new ObserverCOGxFSIM();
            sfrCOGxFSIM.addObserver(observerCOGxFSIM);
        }
        
        if (sfrCOGxCON0 != null) {
            observerCOGxCON0 = new ObserverCOGxCON0();
            sfrCOGxCON0.addObserver(observerCOGxCON0);
        }
        
        if (sfrCOGxCON1 != null) {
            observerCOGxCON1 = new ObserverCOGxCON1();
            sfrCOGxCON1.addObserver(observerCOGxCON1);
        }
        
        if (sfrCOGxASD0 != null) {
            observerCOGxASD0 = new ObserverCOGxASD0();
            sfrCOGxASD0.addObserver(observerCOGxASD0);
        }
        
        if (sfrCOGxASD1 != null) {
            observerCOGxASD1 = new ObserverCOGxASD1();
            sfrCOGxASD1.addObserver(observerCOGxASD1);
        }

        if (sfrCM1CON0 != null) {
            observerCM1CON0 = new ObserverCM1CON0();
            sfrCM1CON0.addObserver(observerCM1CON0);
        }
        
        if (sfrCM2CON0 != null) {
            observerCM2CON0 = new ObserverCM2CON0();
            sfrCM2CON0.addObserver(observerCM2CON0);
        }
        
        if (pinCCP1 != null) {
            observerCCP1Pin = new ObserverCCP1Pin();
            pinCCP1.addObserver(observerCCP1Pin);
        }
        
        if (pinCOGxFLT != null) {
            observerCOGxFLTPin = new ObserverCOGxFLTPin();
            pinCOGxFLT.addObserver(observerCOGxFLTPin);
        }
        
    }
    
    
    /**
     * Mirrors init(): each removal is guarded by its observer field, which init() sets only after
     * its target was found. A peripheral that was never fully initialised can therefore still be
     * torn down.
     */
    @Override
    public void deInit() {
        // remove the observers
        if(observerCOGxPHR != null) {
            sfrCOGxPHR.removeObserver(observerCOGxPHR);
        }
        
        if(observerCOGxPHF != null) {
            sfrCOGxPHF.removeObserver(observerCOGxPHF);
        }
        
        if(observerCOGxBLKR != null) {
            sfrCOGxBLKR.removeObserver(observerCOGxBLKR);
        }
        
        if(observerCOGxBLKF != null) {
            sfrCOGxBLKF.removeObserver(observerCOGxBLKF);
        }
        
        if(observerCOGxDBR != null) {
            sfrCOGxDBR.removeObserver(observerCOGxDBR);
        }
        
        if(observerCOGxDBF != null) {
            sfrCOGxDBF.removeObserver(observerCOGxDBF);
        }
        
        if(observerCOGxRIS != null) {
            sfrCOGxRIS.removeObserver(observerCOGxRIS);
        }
        
        if(observerCOGxRSIM != null) {
            sfrCOGxRSIM.removeObserver(observerCOGxRSIM);
        }
        
        if(observerCOGxFIS != null) {
            sfrCOGxFIS.removeObserver(observerCOGxFIS);
        }
        
        if(observerCOGxFSIM != null) {
            sfrCOGxFSIM.removeObserver(observerCOGxFSIM);
        }
        
        if(observerCOGxCON0 != null) {
            sfrCOGxCON0.removeObserver(observerCOGxCON0);
        }
        
        if(observerCOGxCON1 != null) {
            sfrCOGxCON1.removeObserver(observerCOGxCON1);
        }
        
        if(observerCOGxASD0 != null) {
            sfrCOGxASD0.removeObserver(observerCOGxASD0);
        }
        
        if(observerCOGxASD1 != null) {
            sfrCOGxASD1.removeObserver(observerCOGxASD1);
        }
        
        if(observerCM1CON0 != null) {
            sfrCM1CON0.removeObserver(observerCM1CON0);
        }
        
        if(observerCM2CON0 != null) {
            sfrCM2CON0.removeObserver(observerCM2CON0);
        }
        
        if(observerCCP1Pin != null) {
            pinCCP1.removeObserver(observerCCP1Pin);
        }
        
        if(observerCOGxFLTPin != null) {
            pinCOGxFLT.removeObserver(observerCOGxFLTPin);
        }
    }
    
    /**
     * Everything here is in nanoseconds. A counter reaches its limit after ceil(limit /
     * instruction period) calls, and only the branch for a currently set event flag moves forward.
     */
    @Override
    public void update() {
        //called while the peripheral is in the active list,
        //once per instruction cycle.
        if (COGActive) { 
            if (risingEvent) {
                // Enabled writes to the timing registers reach the buffers only here. Like the
                // observers, this copy crosses the blanking registers: BLKF feeds the rising-side
                // buffer and BLKR the falling-side one.
                if (LoadBuffers) {
                    phaseDelayREBuffer = sfrCOGxPHR.read();
                    phaseDelayFEBuffer = sfrCOGxPHF.read();
                    risingBlankingBuffer = sfrCOGxBLKF.read();
                    fallingBlankingBuffer = sfrCOGxBLKR.read();
                    risingDeadBandBuffer = sfrCOGxDBR.read();
                    fallingDeadBandBuffer = sfrCOGxDBF.read();
                    sfrCOGxCON0.setFieldValue(FIELD_GxLD, 0);
                }
                // A rising event restarts the falling-side phase delay and blanking. The falling
                // branch does the same for REPDCount and BLKFCount, so each edge begins its own
                // delay from zero.
                FEPDCount = 0;
                BLKRCount = 0;
                risingEventBlankingDone = false;
                
                // Example: PHR = 4 and a 125 ns COG clock give a 500 ns threshold. With a 500 ns
                // instruction cycle, the first call moves the count from 0 to 500. The second
                // finds 500 not below 500 and marks the phase delay done.
                if (REPDCount < (phaseDelayREBuffer * nanosPerCOGClock)){
                    REphaseDelayDone = false;
                    REPDCount = REPDCount + nanosPerInstructionCycle;
                }
                else {
                    REphaseDelayDone = true;
                    // In the non push-pull mode, OUT1 goes to its inactive level as soon as the
                    // rising phase delay ends. It is rewritten on every later call while the
                    // rising event holds.
                    if(!PushPullMode){
                        if(!COGxOUT1Inverted){
                            pinCOGxOUT1.set(Pin.PinState.LOW);
                        }
                        else{
                            pinCOGxOUT1.set(Pin.PinState.HIGH);
                        }
                    }
                }
                
                // Blanking starts counting only after the phase delay. Until it ends,
                // fallingEventBlankingDone stays false and the dead-band step below is skipped.
                if (REphaseDelayDone) {
                    // BLKFCount is cleared by the falling branch and BLKRCount by this branch, so
                    // each new edge counts its blanking time from zero.
                    if(BLKFCount < (risingBlankingBuffer * nanosPerCOGClock)) {
                        BLKFCount = BLKFCount + nanosPerInstructionCycle;
                    }
                    else {
                        fallingEventBlankingDone = true;
                    }
                }
                
                // If the falling dead band was still running, its remaining time is added.
                // Example: DBR = 2 with a 125 ns clock is 250 ns, and with 250 ns left over from
                // the falling side the total becomes 500 ns.
                if(fallingEventBlankingDone) {
                    if(!DBFCountDone) {
                        DBRTotal = (risingDeadBandBuffer * nanosPerCOGClock) + DBFCountLeft;
                    }
                    else {
                        DBRTotal = risingDeadBandBuffer * nanosPerCOGClock;
                    }
                    // Clearing the opposite dead-band counter on every rising-side cycle makes the
                    // next falling dead band start from zero.
                    DBFCount = 0;
                    if (DBRCount < DBRTotal) {
                        DBRCount = DBRCount + nanosPerInstructionCycle;
                        // The time still to run after this step is kept for the falling branch.
                        // DBRCountDone stays false until a later call finds the count at or past
                        // the total.
                        DBRCountLeft = DBRTotal - DBRCount;
                        DBRCountDone = false;
                    }
                    else {
                        DBRCountDone = true;
                        if(!PushPullMode){
                            if(!COGxOUT0Inverted) {
                                pinCOGxOUT0.set(Pin.PinState.HIGH);
                            }
                            else {
                                pinCOGxOUT0.set(Pin.PinState.LOW);
                            }
                        }
                        else{
                            // PPModeSetHigh makes the active level go out once per rising
                            // sequence. PPModeOutputPin picks the pin, and only the falling branch
                            // changes it, so successive pulses alternate between OUT0 and OUT1.
                            if(!PPModeSetHigh){
                                if(PPModeOutputPin == 0){
                                    pinCOGxOUT0.set(Pin.PinState.HIGH);
                                }
                                else{
                                    pinCOGxOUT1.set(Pin.PinState.HIGH);
                                }
                                PPModeSetHigh = true;
                            }
                        }
                    }
                }
            }
            
            // Mirrors the rising branch with the roles swapped. The falling phase delay uses PHF,
            // the blanking uses fallingBlankingBuffer, and the dead band ends by driving OUT1
            // active, or in push-pull mode ends the current pulse.
            if (fallingEvent) {
                if (LoadBuffers) {
                    phaseDelayREBuffer = sfrCOGxPHR.read();
                    phaseDelayFEBuffer = sfrCOGxPHF.read();
                    risingBlankingBuffer = sfrCOGxBLKF.read();
                    fallingBlankingBuffer = sfrCOGxBLKR.read();
                    risingDeadBandBuffer = sfrCOGxDBR.read();
                    fallingDeadBandBuffer = sfrCOGxDBF.read();
                    sfrCOGxCON0.setFieldValue(FIELD_GxLD, 0);
                }
                // Restarting the rising-side phase delay and blanking here means a later rising
                // event measures both from zero.
                REPDCount = 0;
                BLKFCount = 0;
                fallingEventBlankingDone = false;

                if(FEPDCount < (phaseDelayFEBuffer * nanosPerCOGClock)) {
                    FEphaseDelayDone = false;
                    FEPDCount = FEPDCount + nanosPerInstructionCycle;
                }
                else {
                    FEphaseDelayDone = true;
                    
                    // In the non push-pull mode, OUT0 goes to its inactive level once the falling
                    // phase delay ends.
                    if(!PushPullMode) {
                        if(!COGxOUT0Inverted) {
                            pinCOGxOUT0.set(Pin.PinState.LOW);
                        }
                        else {
                            pinCOGxOUT0.set(Pin.PinState.HIGH);
                        }
                    }   
                }

                if (FEphaseDelayDone) {
                    if (BLKRCount < (fallingBlankingBuffer * nanosPerCOGClock)) {
                        BLKRCount = BLKRCount + nanosPerInstructionCycle;
                    }
                    else {
                        risingEventBlankingDone = true;
                    }
                }

                if (risingEventBlankingDone) {
                    if(!DBRCountDone) {
                        // Same carry-over as the rising side: an unfinished rising dead band adds
                        // its DBRCountLeft to this total.
                        DBFTotal = (fallingDeadBandBuffer * nanosPerCOGClock) + DBRCountLeft;
                    }
                    else {
                        DBFTotal = fallingDeadBandBuffer * nanosPerCOGClock;
                    }
                    DBRCount = 0;
                    if (DBFCount < DBFTotal) {
                        DBFCount = DBFCount + nanosPerInstructionCycle;
                        DBFCountLeft = DBFTotal - DBFCount;
                        DBFCountDone = false;
                    }
                    else {
                        DBFCountDone = true;
                        if(!PushPullMode){
                            if(!COGxOUT1Inverted){
                                pinCOGxOUT1.set(Pin.PinState.HIGH);
                            }
                            else{
                                pinCOGxOUT1.set(Pin.PinState.LOW);
                            }
                        }
                        else{
                            // In push-pull mode, only the pin that went high is pulled low, and
                            // only when a pulse is active. The pin index then flips: 0 becomes 1
                            // and 1 becomes 0 through the modulo.
                            if(PPModeSetHigh){
                                if(PPModeOutputPin == 0){
                                    pinCOGxOUT0.set(Pin.PinState.LOW);
                                }
                                else{
                                    pinCOGxOUT1.set(Pin.PinState.LOW);
                                }
                                PPModeOutputPin = (PPModeOutputPin + 1)%2;
                                PPModeSetHigh = false;
                            }
                        }
                    }
                }
            }
        }
        else {
            // Shutdown or inactive state: both pins are forced to the ASD0 levels on every call,
            // with no polarity applied, until a rising event or CON0 sets COGActive again.
            if(SDCOGxOUT0High) {
                pinCOGxOUT0.set(PinState.HIGH);
            }
            else {
                pinCOGxOUT0.set(PinState.LOW);
            }
            if(SDCOGxOUT1High) {
                pinCOGxOUT1.set(PinState.HIGH);
            }
            else {
                pinCOGxOUT1.set(PinState.LOW);
            }
        }
    }
   
    /**
     * Timing state for update(), all in nanoseconds. The shown code resets these only inside
     * update(), so enabling or disabling through CON0 leaves them as they were.
     */
    private long REPDCount=0;
    private long FEPDCount=0;
    private long BLKFCount=0;
    private long BLKRCount=0;
    private long DBFCount=0;
    private long DBRCount=0;
    private long DBFCountLeft=0;
    private long DBRCountLeft=0;
    private long DBFTotal=0;
    private long DBRTotal=0;
    /**
     * Index of the push-pull output that goes active next, either 0 for OUT0 or 1 for OUT1.
     */
    private int PPModeOutputPin = 0;
    /**
     * True between the moment a push-pull pulse goes active and the moment the falling dead band
     * ends it.
     */
    private boolean PPModeSetHigh = false;
    
    /*****************************************************************************************
     * Observers
     *****************************************************************************************/
    private class ObserverCOGxPHR implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED) {
                if (!COGEnable) {
                    phaseDelayREBuffer = generator.read();
                }
            }
        }
    }
    
    private class ObserverCOGxPHF implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED) {
                if (!COGEnable) {
                    phaseDelayFEBuffer = generator.read();
                }
            }
        }
    }
    
    /**
     * BLKR feeds fallingBlankingBuffer, which the falling branch of update() uses after its phase
     * delay.
     */
    private class ObserverCOGxBLKR implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED) {
                if (!COGEnable) {
                    fallingBlankingBuffer = generator.read();
                }
            }
        }
    }
         
    /**
     * BLKF feeds risingBlankingBuffer, which the rising branch of update() uses after its phase
     * delay.
     */
    private class ObserverCOGxBLKF implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED) {
                if (!COGEnable) {
                    risingBlankingBuffer = generator.read();
                }
            }
        }
    }
    
    /**
     * DBR sets the rising dead band, counted before OUT0 or the push-pull pin goes active.
     */
    private class ObserverCOGxDBR implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED) {
                if (!COGEnable) {
                    risingDeadBandBuffer = generator.read();
                }
            }
        }
    }
    
    /**
     * DBF sets the falling dead band, counted before OUT1 goes active or the push-pull pulse ends.
     */
    private class ObserverCOGxDBF implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED) {
                if (!COGEnable) {
                    fallingDeadBandBuffer = generator.read();
                }
            }
        }
    }
    
    /**
     * Runs on any notification, since the event type is not checked. A field the SFR lacks keeps
     * the value 0, which disables that input as a rising-event source.
     */
    private class ObserverCOGxRIS implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            long COGxRIC1 = 0;
            long COGxRIC2 = 0;
            long COGxRICCP1 = 0;
            long COGxRIFLT = 0;
            if(generator.hasField(FIELD_GxRIC1)) COGxRIC1 = generator.getFieldValue(FIELD_GxRIC1);
            if(generator.hasField(FIELD_GxRIC2)) COGxRIC2 = generator.getFieldValue(FIELD_GxRIC2);
            if(generator.hasField(FIELD_GxRICCP1)) COGxRICCP1 = generator.getFieldValue(FIELD_GxRICCP1);
            if(generator.hasField(FIELD_GxRIFLT)) COGxRIFLT = generator.getFieldValue(FIELD_GxRIFLT);
            
            if(COGxRIC1 == 0) {
                C1RisingSource = false;
            }
            else {
                C1RisingSource = true;
            }
            if(COGxRIC2 == 0) {
                C2RisingSource = false;
            }
            else {
                C2RisingSource = true;
            }
            if(COGxRICCP1 == 0) {
                CCP1RisingSource = false;
            }
            else {
                CCP1RisingSource = true;
            }
            if(COGxRIFLT == 0) {
                FLTRisingSource = false;
            }
            else {
                FLTRisingSource = true;
            }
        }
    }
    
    /**
     * Field value 0 selects level-sensitive rising detection and any other value selects
     * edge-sensitive. A missing field counts as 0, so that input is level-sensitive.
     */
    private class ObserverCOGxRSIM implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            long COGxRMC1 = 0;
            long COGxRMC2 = 0;
            long COGxRMCCP1 = 0;
            long COGxRMFLT = 0;
            if(generator.hasField(FIELD_GxRMC1)) COGxRMC1 = generator.getFieldValue(FIELD_GxRMC1);
            if(generator.hasField(FIELD_GxRMC2)) COGxRMC2 = generator.getFieldValue(FIELD_GxRMC2);
            if(generator.hasField(FIELD_GxRMCCP1)) COGxRMCCP1 = generator.getFieldValue(FIELD_GxRMCCP1);
            if(generator.hasField(FIELD_GxRMFLT)) COGxRMFLT = generator.getFieldValue(FIELD_GxRMFLT);
            
            if(COGxRMC1 == 0) {
                C1RSIMLevel = true;
            }
            else {
                C1RSIMLevel = false;
            }
            if(COGxRMC2 == 0) {
                C2RSIMLevel = true;
            }
            else {
                C2RSIMLevel = false;
            }
            if(COGxRMCCP1 == 0) {
                CCP1RSIMLevel = true;
            }
            else {
                CCP1RSIMLevel = false;
            }
            if(COGxRMFLT == 0) {
                FLTRSIMLevel = true;
            }
            else {
                FLTRSIMLevel = false;
            }
        }
    }
    
    /**
     * Same scheme as RIS for the falling-event sources. Any non-zero field value enables that
     * input.
     */
    private class ObserverCOGxFIS implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            long COGxFIC1 = 0;
            long COGxFIC2 = 0;
            long COGxFICCP1 = 0;
            long COGxFIFLT = 0;
            if(generator.hasField(FIELD_GxFIC1)) COGxFIC1 = generator.getFieldValue(FIELD_GxFIC1);
            if(generator.hasField(FIELD_GxFIC2)) COGxFIC2 = generator.getFieldValue(FIELD_GxFIC2);
            if(generator.hasField(FIELD_GxFICCP1)) COGxFICCP1 = generator.getFieldValue(FIELD_GxFICCP1);
            if(generator.hasField(FIELD_GxFIFLT)) COGxFIFLT = generator.getFieldValue(FIELD_GxFIFLT);

            if(COGxFIC1 == 0) {
                C1FallingSource = false;
            }
            else {
                C1FallingSource = true;
            }
            if(COGxFIC2 == 0) {
                C2FallingSource = false;
            }
            else {
                C2FallingSource = true;
            }
            if(COGxFICCP1 == 0) {
                CCP1FallingSource = false;
            }
            else {
                CCP1FallingSource = true;
            }
            if(COGxFIFLT == 0) {
                FLTFallingSource = false;
            }
            else {
                FLTFallingSource = true;
            }
        }
    }
    
    /**
     * Same scheme as RSIM for falling detection: 0 means level-sensitive, non-zero means
     * edge-sensitive.
     */
    private class ObserverCOGxFSIM implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            long COGxFMC1 = 0;
            long COGxFMC2 = 0;
            long COGxFMCCP1 = 0;
            long COGxFMFLT = 0;
            if(generator.hasField(FIELD_GxFMC1)) COGxFMC1 = generator.getFieldValue(FIELD_GxFMC1);
            if(generator.hasField(FIELD_GxFMC2)) COGxFMC2 = generator.getFieldValue(FIELD_GxFMC2);
            if(generator.hasField(FIELD_GxFMCCP1)) COGxFMCCP1 = generator.getFieldValue(FIELD_GxFMCCP1);
            if(generator.hasField(FIELD_GxFMFLT)) COGxFMFLT = generator.getFieldValue(FIELD_GxFMFLT);

            if(COGxFMC1 == 0) {
                C1FSIMLevel = true;
            }
            else {
                C1FSIMLevel = false;
            }
            if(COGxFMC2 == 0) {
                C2FSIMLevel = true;
            }
            else {
                C2FSIMLevel = false;
            }
            if(COGxFMCCP1 == 0) {
                CCP1FSIMLevel = true;
            }
            else {
                CCP1FSIMLevel = false;
            }
            if(COGxFMFLT == 0) {
                FLTFSIMLevel = true;
            }
            else {
                FLTFSIMLevel = false;
            }
        }
    }
    
    /**
     * The polarity flags are updated before the enable logic, so the first levels driven when
     * enabling already use the new polarity. The fields are read without hasField checks, unlike
     * RIS and RSIM.
     */
    private class ObserverCOGxCON0 implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            long COGxMode = generator.getFieldValue(FIELD_GxMD);
            long COGxLoadBuffers = generator.getFieldValue(FIELD_GxLD);
            long COGxOUT0Polarity = generator.getFieldValue(FIELD_GxPOL0);
            long COGxOUT1Polarity = generator.getFieldValue(FIELD_GxPOL1);
            long COGxOUT0Enable = generator.getFieldValue(FIELD_GxOE0);
            long COGxOUT1Enable = generator.getFieldValue(FIELD_GxOE1);
            long EnableCOG = generator.getFieldValue(FIELD_GxEN);
            
            if(COGxLoadBuffers == 1) {
                LoadBuffers = true;
            }
            else {
                LoadBuffers = false;
            }
            if(COGxOUT0Polarity == 1) {
                COGxOUT0Inverted = true;
            }
            else {
                COGxOUT0Inverted = false;
            }
            if(COGxOUT1Polarity == 1) {
                COGxOUT1Inverted = true;
            }
            else {
                COGxOUT1Inverted = false;
            }
            // Enabling an output takes ownership before switching the pin to OUTPUT. Disabling
            // switches it to INPUT before releasing, so the pin is never left as an output it does
            // not own.
            if(COGxOUT0Enable == 1) {
                if(pinCOGxOUT0 != null){
                    pinCOGxOUT0.acquireOwnership(pinNameCOGxOUT0);
                    pinCOGxOUT0.setIOState(IOState.OUTPUT);
                }
            }
            else {
                if(pinCOGxOUT0 != null){
                    pinCOGxOUT0.setIOState(IOState.INPUT);
                    pinCOGxOUT0.releaseOwnership(pinNameCOGxOUT0);
                }
            }
            if(COGxOUT1Enable == 1) {
                if(pinCOGxOUT1 != null){
                    pinCOGxOUT1.acquireOwnership(pinNameCOGxOUT1);
                    pinCOGxOUT1.setIOState(IOState.OUTPUT);
                }
            }
            else {
                if(pinCOGxOUT1 != null){
                    pinCOGxOUT1.setIOState(IOState.INPUT);
                    pinCOGxOUT1.releaseOwnership(pinNameCOGxOUT1);
                }
            }
            // Enabling always adds the peripheral to the active list and sets COGActive, whether
            // or not a shutdown is pending. Disabling only removes it from the list, leaving
            // COGActive and the pins as they were.
            if(EnableCOG == 1) {
                COGEnable = true;
                COGActive = true;
                periphSet.addToActivePeripheralList(thisPeripheral);
                // Push-pull starts with both outputs at their inactive level. The other mode
                // starts with OUT0 inactive and OUT1 active, the same levels update() gives them
                // after a rising phase delay and a falling dead band.
                if(COGxMode == 1) {
                    PushPullMode = true;
                    if(pinCOGxOUT0!=null){
                        if(!COGxOUT0Inverted){
                            pinCOGxOUT0.set(Pin.PinState.LOW);
                        }
                        else{
                            pinCOGxOUT0.set(Pin.PinState.HIGH);
                        }
                    }
                    if(pinCOGxOUT1!=null){
                        if(!COGxOUT1Inverted){
                            pinCOGxOUT1.set(Pin.PinState.LOW);
                        }
                        else{
                            pinCOGxOUT1.set(Pin.PinState.HIGH);
                        }
                    }
                }
                else {
                    PushPullMode = false;
                    if(pinCOGxOUT0!=null){
                        if(!COGxOUT0Inverted){
                            pinCOGxOUT0.set(Pin.PinState.LOW);
                        }
                        else{
                            pinCOGxOUT0.set(Pin.PinState.HIGH);
                        }
                    }
                    if(pinCOGxOUT1!=null){
                        if(!COGxOUT1Inverted){
                            pinCOGxOUT1.set(Pin.PinState.HIGH);
                        }
                        else{
                            pinCOGxOUT1.set(Pin.PinState.LOW);
                        }
                    }
                }
            }
            else {
                COGEnable = false;
                periphSet.removeFromActivePeripheralList(thisPeripheral);
            }
            
        }
    
    }
    
    /**
     * Clock-source field 0 selects the system clock, 1 the instruction cycle and 2 the fixed HFINT
     * period. Any other value leaves nanosPerCOGClock unchanged, which stays 0 if CON1 never gave
     * a valid source.
     */
    private class ObserverCOGxCON1 implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            long COGxClockSource = generator.getFieldValue(FIELD_GxCS);
            
            if(COGxClockSource == 0) {
                nanosPerCOGClock = nanosPerSystemClock;
            }
            else if (COGxClockSource == 1){
                nanosPerCOGClock = nanosPerInstructionCycle;
            }
            else if (COGxClockSource == 2){
                nanosPerCOGClock = nanosPerHFINT;
            }
        }
    
    }
    
    /**
     * Level fields outside 0 and 1 leave the previous shutdown level. COGShutDown follows the
     * shutdown field, so clearing that field, by software or by auto-restart, lifts the shutdown.
     * The outputs resume only when a later rising event sets COGActive.
     */
    private class ObserverCOGxASD0 implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            long ASDL0 = generator.getFieldValue(FIELD_GxASD0L);
            long ASDL1 = generator.getFieldValue(FIELD_GxASD1L);
            long ARSEN = generator.getFieldValue(FIELD_GxARSEN);
            long ASDE = generator.getFieldValue(FIELD_GxASDE);
            
            if(ASDL0 == 0) {
                SDCOGxOUT0High = false;
            }
            else if(ASDL0 == 1){
                SDCOGxOUT0High = true;
            }
            
            if(ASDL1 == 0) {
                SDCOGxOUT1High = false;
            }
            else if(ASDL1 == 1){
                SDCOGxOUT1High = true;
            }
            
            if(ARSEN == 0) {
                autoRestart = false;
            }
            else {
                autoRestart = true;
            }
            
            if(ASDE == 0) {
                COGShutDown = false;
            }
            else {
                COGShutDown = true;
            }    
            
        }
    
    }
    
    /**
     * Only the fault pin and the two comparator outputs are read as shutdown sources. Any non-zero
     * field value enables that source.
     */
    private class ObserverCOGxASD1 implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
                long COGxFLTASDS = generator.getFieldValue(FIELD_GxASDSFLT);
                long C1ASDS = generator.getFieldValue(FIELD_GxASDSC1);
                long C2ASDS = generator.getFieldValue(FIELD_GxASDSC2);
                
                if(COGxFLTASDS == 0) {
                    ASDCOGxFLT = false;
                }
                else {
                    ASDCOGxFLT = true;
                }
                
                if(C1ASDS == 0) {
                    ASDC1OUT = false;
                }
                else {
                    ASDC1OUT = true;
                }
                
                if(C2ASDS == 0) {
                    ASDC2OUT = false;
                }
                else {
                    ASDC2OUT = true;
                }               
            }        
    }

    /**
     * Rising, level-sensitive: the event holds while C1OUT is 1. Rising, edge-sensitive: previous
     * 0 and now 1 sets it, and a repeated 1 clears it. preRisingInputVal is updated after the test
     * and is shared with the C2 observer. A rising event sets COGActive only when no shutdown is
     * pending.
     */
    private class ObserverCM1CON0 implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            long valC1OUT = generator.getFieldValue(FIELD_C1OUT);
            
            if(C1RisingSource){
				if(C1RSIMLevel){
					if(valC1OUT == 1) {
						risingEvent = true;
                        if(!COGShutDown){
                            COGActive = true;
                        }
					}
					else {
						risingEvent = false;
					}
				}
				else{
						if(valC1OUT == 1){
							if(preRisingInputVal == 0) {
								risingEvent = true;
                                if(!COGShutDown){
                                    COGActive = true;
                                }
							}
							else {
								risingEvent = false;
							}
						}
						else {
							risingEvent = false;
						}
				}
				preRisingInputVal = valC1OUT;
				}
			
			// Falling detection mirrors the rising case: level mode holds while C1OUT is 0, and
			// edge mode needs previous 1 and now 0. A falling event never changes COGActive.
			if(C1FallingSource){
				if(C1FSIMLevel){
					if(valC1OUT == 0) {
						fallingEvent = true;
					}
					else {
						fallingEvent = false;
					}
				}
				else{
						if(valC1OUT == 0){
							if(preFallingInputVal == 1) {
								fallingEvent = true;
							}
							else {
								fallingEvent = false;
							}
						}
						else {
							fallingEvent = false;
						}
				}
				preFallingInputVal = valC1OUT;
            }
            
            // A low C1OUT with this source selected shuts the peripheral down and sets the ASD0
            // shutdown field. A high value clears that field only when auto-restart is on; the
            // hasField checks skip the write on SFRs without that field.
            if(ASDC1OUT) {
                if(valC1OUT == 0) {
                    COGShutDown = true;
                    COGActive = false;
                    if(sfrCOGxASD0.hasField(FIELD_GxASDE)) {
                        sfrCOGxASD0.privilegedSetFieldValue(FIELD_GxASDE, 1);
                    }
                }
                else {
                    if(autoRestart) {
                        if(sfrCOGxASD0.hasField(FIELD_GxASDE)) {
                            sfrCOGxASD0.privilegedSetFieldValue(FIELD_GxASDE, 0);
                        }                
                   }                    
                }
            }
            
        }
    }
    
    /**
     * Same logic as CM1CON0 applied to C2OUT. It shares preRisingInputVal and preFallingInputVal
     * with that observer, so edges from the two comparators are judged against each other's last
     * value.
     */
    private class ObserverCM2CON0 implements SFR.SFRObserver {
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            long valC2OUT = generator.getFieldValue(FIELD_C2OUT);
            
            if(C2RisingSource){
				if(C2RSIMLevel){
					if(valC2OUT == 1) {
						risingEvent = true;
						if(!COGShutDown){
                            COGActive = true;
                        }
					}
					else {
						risingEvent = false;
					}
				}
				else{
						if(valC2OUT == 1){
							if(preRisingInputVal == 0) {
								risingEvent = true;
								if(!COGShutDown){
                                    COGActive = true;
                                }
							}
							else {
								risingEvent = false;
							}
						}
						else {
							risingEvent = false;
						}
				}
				preRisingInputVal = valC2OUT;
			}
			
			if(C2FallingSource){
				if(C2FSIMLevel){
					if(valC2OUT == 0) {
						fallingEvent = true;
					}
					else {
						fallingEvent = false;
					}
				}
				else{
						if(valC2OUT == 0){
							if(preFallingInputVal == 1) {
								fallingEvent = true;
							}
							else {
								fallingEvent = false;
							}
						}
						else {
							fallingEvent = false;
						}
				}
				preFallingInputVal = valC2OUT;
            }
            
            if(ASDC2OUT) {
                if(valC2OUT == 0) {
                    COGShutDown = true; 
                    COGActive = false;
                    if(sfrCOGxASD0.hasField(FIELD_GxASDE)) {
                        sfrCOGxASD0.privilegedSetFieldValue(FIELD_GxASDE, 1);
                    }
                }
                else {
                    if(autoRestart) {
                        if(sfrCOGxASD0.hasField(FIELD_GxASDE)) {
                            sfrCOGxASD0.privilegedSetFieldValue(FIELD_GxASDE, 0);
                        }
                    }
                }
            }
            
        }
    
    }
    
    /**
     * Reacts only to PIN_CHANGED. It applies the same level and edge rules as the comparator
     * observers, but to HIGH and LOW pin states, keeping its last state in fields shared with the
     * fault pin observer.
     */
    private class ObserverCCP1Pin implements PinObserver {
        @Override
        public void update(Pin generator, PinEvent event) {
            if(event == PinEvent.PIN_CHANGED) {
                if(CCP1RisingSource){
                    if(CCP1RSIMLevel){
                        if(generator.get() == PinState.HIGH){
                            risingEvent = true;
                            if(!COGShutDown){
                                COGActive = true;
                            }
                        }
                        else{
                            risingEvent = false;
                        }
                    }
                    else{
                        if(generator.get() == PinState.HIGH){
                            if(preRisingInputState == PinState.LOW) {
                                risingEvent = true;
                                if(!COGShutDown){
                                    COGActive = true;
                                }
                            }
                            else {
                                risingEvent = false;
                            }
                        }
                        else {
                            risingEvent = false;
                        }
                    }
                    preRisingInputState = generator.get();
                }
                if(CCP1FallingSource){
                    if(CCP1FSIMLevel){
                        if(generator.get() == PinState.LOW){
                            fallingEvent = true;
                        }
                        else{
                            fallingEvent = false;
                        }
                    }
                    else{
                        if(generator.get() == PinState.LOW){
                            if(preFallingInputState == PinState.HIGH) {
                                fallingEvent = true;
                            }
                            else {
                                fallingEvent = false;
                            }
                        }
                        else {
                            fallingEvent = false;
                        }
                    }
                    preFallingInputState = generator.get();
                }
            }
        }
    }

    /**
     * The fault pin can act as a rising or falling event source and also as a shutdown source. The
     * event flags are updated first, then a LOW level with this shutdown source selected clears
     * COGActive.
     */
    private class ObserverCOGxFLTPin implements PinObserver {
        @Override
        public void update(Pin generator, PinEvent event) {
            if(event == PinEvent.PIN_CHANGED) {
                if(FLTRisingSource){
                    if(FLTRSIMLevel){
                        if(generator.get() == PinState.HIGH){
                            risingEvent = true;
                            if(!COGShutDown){
                                COGActive = true;
                            }
                        }
                        else{
                            risingEvent = false;
                        }
                    }
                    else{
                        if(generator.get() == PinState.HIGH){
                            if(preRisingInputState == PinState.LOW) {
                                risingEvent = true;
                                if(!COGShutDown){
                                    COGActive = true;
                                }
                            }
                            else {
                                risingEvent = false;
                            }
                        }
                        else {
                            risingEvent = false;
                        }
                    }
                    preRisingInputState = generator.get();
                }
                if(FLTFallingSource){
                    if(FLTFSIMLevel){
                        if(generator.get() == PinState.LOW){
                            fallingEvent = true;
                        }
                        else{
                            fallingEvent = false;
                        }
                    }
                    else{
                        if(generator.get() == PinState.LOW){
                            if(preFallingInputState == PinState.HIGH) {
                                fallingEvent = true;
                            }
                            else {
                                fallingEvent = false;
                            }
                        }
                        else {
                            fallingEvent = false;
                        }
                    }
                    preFallingInputState = generator.get();
                }
                // Same shutdown handling as the comparators: LOW sets the shutdown and the ASD0
                // field. HIGH clears the field only when auto-restart is on, leaving COGActive for
                // the next rising event to restore.
                if(ASDCOGxFLT) {
                    if(generator.get() == PinState.LOW) {
                        COGShutDown = true;
                        COGActive = false;
                        if(sfrCOGxASD0.hasField(FIELD_GxASDE)) {
                            sfrCOGxASD0.privilegedSetFieldValue(FIELD_GxASDE, 1);
                        }
                    }
                    else {
                        if(autoRestart) {
                            if(sfrCOGxASD0.hasField(FIELD_GxASDE)) {
                                sfrCOGxASD0.privilegedSetFieldValue(FIELD_GxASDE, 0);
                            }
                       }
                    }
                }
            }
        }
    }
    
}
