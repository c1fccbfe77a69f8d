package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.PWM;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Pin.IOState;
import com.microchip.mplab.mdbcore.simulator.Pin.PinObserver.PinEvent;
import com.microchip.mplab.mdbcore.simulator.Pin.PinState;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREvent;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.SimulatorException.FailType;

import static com.microchip.mplab.mdbcore.simulator.Pin.PinState.HIGH;
import static com.microchip.mplab.mdbcore.simulator.Pin.PinState.LOW;

/**
 * Simulates the PWM peripheral.
 */
public class PWM extends PeripheralDefault{

    static final int MAX_CMS = 2;
    static final int MAX_PHS = 2;
    static final int[] PWMP = {1, 2, 4, 8}; // prescaler values for PWMP
    static final int PWM_CLOCKS_PER_INSTRUCTION = 4;
    
    private static final String[] FIELD_BLANK = {"BLANK1", "BLANK2"}; // fields for phase blanking
    private static final String[] FIELD_CEN = {"C1EN", "C2EN"}; // field for complementary mode param control
    private static final String FIELD_CMDLY = "CMDLY"; // field for comp mode dead band delay
    private static final String FIELD_COMOD = "COMOD"; // field for comp mode
    private static final String[] FIELD_COUT = {"C1OUT", "C2OUT"}; // field for taking comparator output and triggering PWM
    private static final String FIELD_PASEN = "PASEN"; // field for pulse-by-pulse auto shutdown
    private static final String FIELD_PER = "PER"; // field for PWM period
    private static final String FIELD_PH = "PH"; // field for phase count
    private static final String[] FIELD_PHEN = {"PH1EN", "PH2EN"}; // field for enabling PH output pins
    private static final String FIELD_POL = "POL"; // field for pol of PH
    private static final String FIELD_PRSEN = "PRSEN"; // field for pulse restart
    private static final String FIELD_PWMASE = "PWMASE"; // field for PWM timer auto-shutdown event
    private static final String FIELD_PWMP = "PWMP"; // field for PWM clock prescaler
    private static final String FIELD_SYNC = "SYNC"; // field for controlling I/O state of SYNC pin

    private static final String[] KEY_CMCON0 = {"CM1CON0", "CM2CON0"}; // keys for Comparator control register 0x
    private static final String KEY_INT = "INT"; // key for auto-shutdown pin
    private static final String[] KEY_PH = {"PH1", "PH2"}; // keys for PWM output pins
    private static final String KEY_PWMCLK = "PWMCLK"; // key for PWM clock control register
    private static final String KEY_PWMCON0 = "PWMCON0"; // key for PWM control register
    private static final String KEY_PWMCON1 = "PWMCON1"; // key for PWM comp mode control register
    private static final String[] KEY_PWMPH = {"PWMPH1", "PWMPH2"}; // keys for PWM phase registers
    private static final String KEY_SYNC = "SYNC"; // key for SYNC pin

    static final int CM1 = 0; // comparator modules
    static final int CM2 = 1;
    static final int COMOD_NORMAL = 0; // operating modes
    static final int COMOD_COMP_CXOUT = 1;
    static final int COMOD_COMP_PH = 2;
    static final int COMOD_COMP_BOTH = 3;
    static final int PH1 = 0; // phases
    static final int PH2 = 1;
    static final int SYNC_SLAVE = 2; // values that indicate SYNC pin config
    static final int SYNC_MASTER = 3;

    private int[] compCOUT = {0, 0}; // comparator COUT values
    private int[] compCOUTPrev = {0, 0}; // comparator COUT on previous cycle
    private boolean[][] compCOUTFired = {{false, false}, {false, false}}; // records if a COUT has fired in this period
    private PinState[] curPinState = {LOW, LOW}; // the current state of the output pins
    private PinState[] newPinState = {LOW, LOW}; // the state to update output pins to

    private ObserverCMCON0[] observerCMCON0 = {null, null}; // observers for comparator registers
    private ObserverINT observerINT = null; // observes auto-shutdown pin
    private ObserverPWMCLK observerPWMCLK = null; // observes clock management register
    private ObserverPWMCON0 observerPWMCON0 = null; // observes management register
    private ObserverPWMCON1 observerPWMCON1 = null; // observes complementary mode control register
    private ObserverPWMPH[] observerPWMPH = {null, null}; // observers for phase registers

    private PeripheralSet periphSet = null; // peripheral set of processor
    private Pin pinINT = null; // auto shutdown input pin
    private Pin pinPH[] = {null, null}; // PH outputs
    private Pin pinSYNC = null; // SYNC pin for slave / master operation
    private Processor processor = null; // this processor

    private int[] pwmBLANK = {0, 0}; // PWMCON0.BLANKx
    
    private int[][] pwmCEN = {{0, 0}, {0, 0}}; // PWMPHx.CxEN
    private int pwmClock = 0; // value of time base
    private int pwmClockPrescale = 0; // prescale counter
    private int pwmCMDLY = 0; // dead band delay
    private int pwmCOMOD = 0; // comparator mode
    private int[] pwmDBTimer = {0, 0}; // counts delay time
    private boolean pwmInShutdown = false; // PWM is in auto shutdown state
    private PinState pwmINT = LOW; // state of auto-shutdown pin
    private int pwmPASEN = 0; // 1 = enable pulse-by-pulse autoshutdown
    private int pwmPER = 0; // PWMCLK.PER
    private int[] pwmPH = {0, 0}; // PWMPHx.PH
    private int pwmPhase = 0; // current phase for output alignment
    private int[] pwmPHEN = {0, 0}; // enable output on PH pins
    private int[] pwmPOL = {0, 0}; // 1 = invert PWM outputs on pins
    private int pwmPRSEN = 0; // 1 = enable pulse restart
    private int pwmPWMASE = 0; // PWMCLK.PWMASE
    private int pwmPWMP = 0; // PWMCLK.PWMP
    private int pwmSYNC = 0; // controls use of SYNC pin
    private boolean pwmFirstSYNCRcvd = false; // SYNC rcv on slave
    private PinState pwmSYNCPin = LOW; // latch for slave

    private boolean updating = false; // set while an SFR observer is applying an update

    private SFR[] sfrCMCON0 = {null, null};
    private SFR sfrPWMCLK = null;
    private SFR sfrPWMCON0 = null;
    private SFR sfrPWMCON1 = null;
    private SFR[] sfrPWMPH = {null, null};

    private PWM thisPeripheral = null;

    /**
     * Implements the method to be called when either register is set
     * that indicates presence of change to comparator COUT. Sets this
     * value in the simulation.
     */
     private class ObserverCMCON0 implements SFR.SFRObserver {
        private int cm = 0; // selects the implied comparator

        public ObserverCMCON0(int c){
            cm = c;
        }

        @Override
        public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED){
                // No updating guard is needed here, since this observer never writes back to a
                // register.
                compCOUT[cm] = (int)generator.getFieldValue(FIELD_COUT[cm]);
            }
        }
    }

     /**
     * Observes PWMCLK: period, prescaler and auto-shutdown event
     */
    private class ObserverPWMCLK implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED && !updating){
                // Guards against re-entry: the setFieldValue below raises another SFR_CHANGED on
                // this register, and the flag makes that nested call return without effect.
                updating = true;
                // update vals
                int curPWMASE = pwmPWMASE;
                pwmPER = (int)generator.getFieldValue(FIELD_PER);
                pwmPWMASE = (int)generator.getFieldValue(FIELD_PWMASE);
                pwmPWMP = (int)generator.getFieldValue(FIELD_PWMP);
                // PWMASE went from 1 to 0 during shutdown (checkAutoShutdown sets this bit),
                // but INT still low (PWM still should be in shutdown).
                if (pwmPWMASE == 0 && curPWMASE == 1 && pwmINT == LOW){
                    generator.setFieldValue(FIELD_PWMASE, 1L); // force PWMASE = 1
                    pwmPWMASE = 1;
                }
                updating = false;
            }
        }
    }
     /**
     * Observes PWMCON0: SYNC, PRSEN, PASEN, blanking and phase enables
     */
     private class ObserverPWMCON0 implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED && !updating){
                updating = true;
                // keep track of cur vals
                int[] curPHEN = pwmPHEN.clone(); // clone so we don't mirror
                int curSYNC = pwmSYNC;
                // update vals
                pwmPASEN = (int)generator.getFieldValue(FIELD_PASEN);
                pwmPRSEN = (int)generator.getFieldValue(FIELD_PRSEN);
                pwmSYNC = (int)generator.getFieldValue(FIELD_SYNC);
                for (int p = 0; p < MAX_PHS; ++p){
                    pwmBLANK[p] = (int)generator.getFieldValue(FIELD_BLANK[p]);
                    pwmPHEN[p] = (int)generator.getFieldValue(FIELD_PHEN[p]);
                }
                // check for two states of output: all off (both phases off), or at least one phase on
                // check if everything transitions from off to at least one phase on...
                if ( curPHEN[PH1] == 0 && curPHEN[PH2] == 0
                        && (pwmPHEN[PH1] == 1 || pwmPHEN[PH2] == 1) ){
                    setPWMActive(true);
                }
                // check if everything transitions from at least one phase on to all off
                else if (pwmPHEN[PH1] == 0 && pwmPHEN[PH2] == 0
                        && (curPHEN[PH1] == 1 || curPHEN[PH2] == 1) ) {
                            setPWMActive(false);
                }
                // a phase has flipped in or out of output state
                for (int c = 0; c < MAX_PHS; ++c) {
                    if (pwmPHEN[c] != curPHEN[c]){
                        if (pwmPHEN[c] == 1){
                            // An enabled phase takes the pin and makes it an output; outputPins
                            // only drives phases whose PHEN is 1.
                            pinPH[c].acquireOwnership(KEY_PH[c]);
                            pinPH[c].setIOState(IOState.OUTPUT);
                        }
                        else {
                            pinPH[c].releaseOwnership(KEY_PH[c]);
                        }
                    }
                }
                // check if we went to or from slave / master SYNC
                if (pwmSYNC != curSYNC){
                    // Only the slave and master values claim the SYNC pin, as input or output
                    // respectively. Any other value releases it, so handleSYNCPin leaves the pin
                    // alone.
                    switch (pwmSYNC){
                        case SYNC_SLAVE:
                            pinSYNC.acquireOwnership(KEY_SYNC);
                            pinSYNC.setIOState(IOState.INPUT);
                            break;
                        case SYNC_MASTER:
                            pinSYNC.acquireOwnership(KEY_SYNC);
                            pinSYNC.setIOState(IOState.OUTPUT);
                            break;
                        default:
                            pinSYNC.releaseOwnership(KEY_SYNC);
                    }
                }
                updating = false;
            }
        }
    }

        /**
     * Observes PWMCON1: COMOD, CMDLY
     */
    private class ObserverPWMCON1 implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED && !updating){
                updating = true;
                // update vals
                pwmCMDLY = (int)generator.getFieldValue(FIELD_CMDLY);
                pwmCOMOD = (int)generator.getFieldValue(FIELD_COMOD);
                updating = false;
            }
        }
    }
    
    /**
     * Observes the PWM phase registers: POL, PH, CxEN
     */
    private class ObserverPWMPH implements SFR.SFRObserver {

        int ph = 0;
        
        public ObserverPWMPH(int p){
            ph = p;
        }

        @Override
        public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
            if (event == SFREvent.SFR_CHANGED && !updating){
                updating = true;
                // update vals
                pwmPOL[ph] = (int)generator.getFieldValue(FIELD_POL);
                pwmPH[ph] = (int)generator.getFieldValue(FIELD_PH);
                for (int c = 0; c < MAX_CMS; ++c){
                    pwmCEN[ph][c] = (int)generator.getFieldValue(FIELD_CEN[c]);
                }
                updating = false;
            }
        }
    }

     /**
     * Implements the method to be called when PWM auto-shutdown pin changes state
     */
    private class ObserverINT implements Pin.PinObserver {

        @Override
        public void update(Pin generator, PinEvent event) {
           if (event == PinEvent.PIN_CHANGED) {
                // The pin level is cached so checkAutoShutdown and ObserverPWMCLK can read it
                // without querying the pin.
                pwmINT = generator.get();
            }
        }
    }

    private void sanityCheck(){
        // Check Comparator control registers
        for (int c = 0; c < MAX_CMS; ++c){
            if (sfrCMCON0[c] == null) {
                    throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_CMCON0[c]);
            }
        }
        // check main PWM registers
        if (sfrPWMCLK == null){
            throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PWMCLK);
        }
        if (sfrPWMCON0 == null){
            throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PWMCON0);
        }
        if (sfrPWMCON1 == null){
            throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PWMCON1);
        }
        for (int p = 0; p < MAX_PHS; ++p){
            if (sfrPWMPH[p] == null){
                throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr " + KEY_PWMPH[p]);
            }
        }
        // check pins
        if (pinINT == null){
            throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin " + KEY_INT);
        }
        if (pinSYNC == null){
            throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin " + KEY_SYNC);
        }
        for (int p = 0; p < MAX_PHS; ++p){
            if (pinPH[p] == null){
                throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing pin " + KEY_PH[p]);
            }
        }
        for (int c = 0; c < MAX_CMS; ++c){
            if (!sfrCMCON0[c].hasField(FIELD_COUT[c])){
                throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + KEY_CMCON0[c] + "." + FIELD_COUT[c]);
            }
        }
        if (!sfrPWMCLK.hasField(FIELD_PER)){
            throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + KEY_PWMCLK + "." + FIELD_PER);
        }
        if (!sfrPWMCLK.hasField(FIELD_PWMASE)){
            throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + KEY_PWMCLK + "." + FIELD_PWMASE);
        }
        if (!sfrPWMCLK.hasField(FIELD_PWMP)){
            throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + KEY_PWMCLK + "." + FIELD_PWMP);
        }
        if (!sfrPWMCON0.hasField(FIELD_PASEN)){
            throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + KEY_PWMCON0 + "." + FIELD_PASEN);
        }
        if (!sfrPWMCON0.hasField(FIELD_PRSEN)){
            throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + KEY_PWMCON0 + "." + FIELD_PRSEN);
        }
        if (!sfrPWMCON0.hasField(FIELD_SYNC)){
            throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + KEY_PWMCON0 + "." + FIELD_SYNC);
        }
        for (int p = 0; p < MAX_PHS; ++p){
            if (!sfrPWMCON0.hasField(FIELD_BLANK[p])){
                throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + KEY_PWMCON0 + "." + FIELD_BLANK[p]);
            }
            if (!sfrPWMCON0.hasField(FIELD_PHEN[p])){
                throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + KEY_PWMCON0 + "." + FIELD_PHEN[p]);
            }
        }
        if (!sfrPWMCON1.hasField(FIELD_CMDLY)){
            throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + KEY_PWMCON1 + "." + FIELD_CMDLY);
        }
        if (!sfrPWMCON1.hasField(FIELD_COMOD)){
            throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + KEY_PWMCON1 + "." + FIELD_COMOD);
        }
        for (int p = 0; p < MAX_PHS; ++p){
            if (!sfrPWMCON0.hasField(FIELD_BLANK[p])){
                throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + KEY_PWMCON0 + "." + FIELD_BLANK[p]);
            }
            if (!sfrPWMCON0.hasField(FIELD_PHEN[p])){
                throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + KEY_PWMCON0 + "." + FIELD_PHEN[p]);
            }
        }
        for (int p = 0; p < MAX_PHS; ++p){
            if (!sfrPWMPH[p].hasField(FIELD_POL)){
                throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + KEY_PWMPH[p] + "." + FIELD_POL);
            }
            if (!sfrPWMPH[p].hasField(FIELD_PH)){
                throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + KEY_PWMPH[p] + "." + FIELD_PH);
            }
            for (int c = 0; c < MAX_CMS; ++c){
                if (!sfrPWMPH[p].hasField(FIELD_CEN[c])){
                    throw new SimulatorException(FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr field" + KEY_PWMPH[p] + "." + FIELD_CEN[c]);
                }
            }
        }
    }
    
    public PWM(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);
        thisPeripheral = this;
        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        SFRSet sfrSet = processor.getSFRSet();
        PinSet pinSet = processor.getPinSet();
        sfrCMCON0[CM1] = sfrSet.getSFR(KEY_CMCON0[CM1]);
        sfrCMCON0[CM2] = sfrSet.getSFR(KEY_CMCON0[CM2]);
        sfrPWMCLK = sfrSet.getSFR(KEY_PWMCLK);
        sfrPWMCON0 = sfrSet.getSFR(KEY_PWMCON0);
        sfrPWMCON1 = sfrSet.getSFR(KEY_PWMCON1);
        for (int p = 0; p < MAX_PHS; ++p){
            sfrPWMPH[p] = sfrSet.getSFR(KEY_PWMPH[p]);
        }
        pinINT = pinSet.getPin(KEY_INT);
        pinSYNC = pinSet.getPin(KEY_SYNC);
        for (int p = 0; p < MAX_PHS; ++p){
            pinPH[p] = pinSet.getPin(KEY_PH[p]);
        }
        // Runs before any observer is created or registered, so a missing register, pin or field
        // fails init without leaving observers attached.
        sanityCheck();
        // instantiate observers
        for (int c = 0; c < MAX_CMS; ++c){
            observerCMCON0[c] = new ObserverCMCON0(c);
        }
        observerINT = new ObserverINT();
        observerPWMCLK = new ObserverPWMCLK();
        observerPWMCON0 = new ObserverPWMCON0();
        observerPWMCON1 = new ObserverPWMCON1();
        for (int p = 0; p < MAX_PHS; ++p){
            observerPWMPH[p] = new ObserverPWMPH(p);
        }
        // set up observers
        for (int c = 0; c < MAX_CMS; ++c){
            sfrCMCON0[c].addObserver(observerCMCON0[c]);
        }
        pinINT.addObserver(observerINT);
        sfrPWMCLK.addObserver(observerPWMCLK);
        sfrPWMCON0.addObserver(observerPWMCON0);
        sfrPWMCON1.addObserver(observerPWMCON1);
        for (int p = 0; p < MAX_PHS; ++p){
            sfrPWMPH[p].addObserver(observerPWMPH[p]);
        }
    }

    @Override
    public void deInit() {
        for (int c = 0; c < MAX_CMS; ++c){
            if (sfrCMCON0[c] != null){
                if (observerCMCON0[c] != null){
                    sfrCMCON0[c].removeObserver(observerCMCON0[c]);
                    observerCMCON0[c] = null;
                }
                sfrCMCON0[c] = null;
            }
        }
        if (sfrPWMCLK != null){
            if (observerPWMCLK != null){
                sfrPWMCLK.removeObserver(observerPWMCLK);
                observerPWMCLK = null;
            }
            sfrPWMCLK = null;
        }
        if (sfrPWMCON0 != null){
            if (observerPWMCON0 != null){
                sfrPWMCON0.removeObserver(observerPWMCON0);
                observerPWMCON0 = null;
            }
            sfrPWMCON0 = null;
        }
        if (sfrPWMCON1 != null){
            if (observerPWMCON1 != null){
                sfrPWMCON1.removeObserver(observerPWMCON1);
                observerPWMCON1 = null;
            }
            sfrPWMCON1 = null;
        }
        for (int p = 0; p < MAX_PHS; ++p){
            if (sfrPWMPH[p] != null){
                if (observerPWMPH[p] != null){
                    sfrPWMPH[p].removeObserver(observerPWMPH[p]);
                    observerPWMPH[p] = null;
                }
                sfrPWMPH[p] = null;
            }
        }
        if (pinSYNC != null){
            // Releases the pins using the same keys that were used to acquire them in
            // ObserverPWMCON0.
            pinSYNC.releaseOwnership(KEY_SYNC);
            pinSYNC = null;
        }
        for (int p = 0; p < MAX_PHS; ++p){
            if (pinPH[p] != null){
                pinPH[p].releaseOwnership(KEY_PH[p]);
                pinPH[p] = null;
            }
        }
        if (pinINT != null){
            if (observerINT != null){
                pinINT.removeObserver(observerINT);
                observerINT = null;
            }
            pinINT = null;
        }
    }

    @Override
    public void update() {
        updateTimer();
        handleSYNCPin();
        // Reads the pins before any computation so checkDeadBand and outputPins can compare the
        // new state with what is actually driven at the start of this instruction.
        latchOutputPins();
        checkPhase();
        checkDutyCycle();
        // Runs after the duty cycle has settled PH1 and before checkDeadBand, so PH2 is derived
        // from the final PH1 state and both phases receive their own dead band delay.
        handleComplementaryModes();
        checkDeadBand();
        checkAutoShutdown();
        // Polarity is applied after dead band and auto-shutdown, so a forced LOW is emitted as
        // HIGH on an inverted phase; moving this earlier would invert the logic states those steps
        // test.
        checkPolarity();
        outputPins();
        // Must stay last: checkDutyCycle compares compCOUT against this latched value, so latching
        // earlier would hide every rising edge.
        latchCOUTs(); // store COUTs for edge detection on next cycle
    }

    /**
     * Increments the PWM timer
     */
    private void updateTimer(){
        // A slave keeps its time base frozen until the first rising edge on SYNC; setPWMActive
        // clears this flag, so re-enabling a slave waits for a fresh edge.
        if (pwmSYNC == SYNC_SLAVE && !pwmFirstSYNCRcvd) return;
        // Each instruction advances the time base by four PWM clocks. pwmPhase counts every clock,
        // unprescaled, whereas pwmClock only advances once per prescaler period.
        for (int c = 0; c < PWM_CLOCKS_PER_INSTRUCTION; ++c){
            ++pwmPhase;
            ++pwmClockPrescale;
            // PWMP selects an entry of the PWMP table, so the field must stay in 0..3. Example:
            // PWMP = 2 gives a divide by 4, so pwmClock advances exactly once per instruction.
            if (pwmClockPrescale >= PWMP[pwmPWMP]){
                pwmClockPrescale = 0;
                ++pwmClock;
                // The counter runs 0..PER inclusive before rolling over. Example: PER = 9 with
                // PWMP = 2 gives a period of 10 instructions.
                if (pwmClock > pwmPER){ // PWM timer rollover
                    timerRollover();
                }
            }
        }
    }

    /**
     * Resets all data required for rollover
     */
    private void timerRollover(){
        // The time base is reset first, then the per-period COUT records are cleared, so each
        // period can be ended once more by each enabled comparator.
        resetTimer();
        resetCOUTFired();
    }

    /**
     * Resets the recording of a COUT firing the PWM
     */
    private void resetCOUTFired(){
        for (int p = 0; p < MAX_PHS; ++p){
            for (int c = 0; c < MAX_CMS; ++c){
                compCOUTFired[p][c] = false;
            }
        }
    }

    public int getPWMClock(){
        return pwmClock;
    }

    /**
     * Sets the PWM clock, prescale counter and phase counter to zero.
     */
    private void resetTimer(){
        pwmClockPrescale = 0;
        pwmClock = 0;
        pwmPhase = 0;
    }

    /**
     * Manages the SYNC pin as a slave or master
     */
    private void handleSYNCPin(){
        switch (pwmSYNC) {
            case SYNC_SLAVE:
                PinState curSYNC = pwmSYNCPin;
                pwmSYNCPin = pinSYNC.get();
                // Only a LOW to HIGH edge restarts the slave's timer. A level held high does not
                // keep resetting it, because pwmSYNCPin latches the previous sample.
                if (pwmSYNCPin == HIGH && curSYNC == LOW){
                    pwmFirstSYNCRcvd = true;
                    resetTimer();
                }
                break;
            case SYNC_MASTER:
                int numInstructionsSync = PWM_CLOCKS_PER_INSTRUCTION; // SYNC is high during the last instruction of the period
                // Drives SYNC high for the final four PWM clocks of the count equal to PER.
                // Example: a prescale of 8 makes this true while pwmClockPrescale is 4..7. A
                // prescale of 1 makes the bound negative, so SYNC stays high for the whole last
                // count.
                if (pwmClock == pwmPER && pwmClockPrescale >= PWMP[pwmPWMP] - numInstructionsSync){
                    // Writes the pin only on a change, which avoids raising a pin event every
                    // instruction.
                    if (pinSYNC.get() != HIGH){
                        pinSYNC.set(HIGH);
                    }
                }
                else {
                    if (pinSYNC.get() != LOW){
                        pinSYNC.set(LOW);
                    }
                }
                break;
            default:
        }
        
    }

    /**
     * Detects rising edges on the comparator COUTs and records if they have fired.
     * Turns off output if the duty cycle says so.
     */
    private void checkDutyCycle(){
        // first determine if there is a definitive rising edge on COUT
        for (int p = 0; p < MAX_PHS; ++p){
            for (int c = 0; c < MAX_CMS; ++c){
                // A COUT is counted at most once per period, only on a 0 to 1 edge and only if
                // enabled for that phase through CxEN. The fired flags clear only on rollover or
                // on activation.
                if (pwmCEN[p][c] == 1 && !compCOUTFired[p][c] && compCOUT[c] == 1 && compCOUTPrev[c] == 0){
                    compCOUTFired[p][c] = true;
                }
            }
        }
        // check duty cycle according to mode
        switch (pwmCOMOD) {
            case COMOD_NORMAL:
                for (int p = 0; p < MAX_PHS; ++p){
                    for (int c = 0; c < MAX_CMS; ++c){
                        if (compCOUTFired[p][c]){
                            newPinState[p] = LOW; // a fired COUT turns the phase off
                        }
                    }
                }
                break;
            case COMOD_COMP_CXOUT:
                for (int c = 0; c < MAX_CMS; ++c){
                    if (compCOUTFired[PH1][c]){ // only COUTs enabled for PH1 end the pulse
                        newPinState[PH1] = LOW;
                    }
                }
                break;
            case COMOD_COMP_PH:
                // In this mode the PH2 register acts as the duty cycle count for PH1 and is
                // compared with the prescaled pwmClock, not with pwmPhase.
                if (pwmClock >= pwmPH[PH2]){ // the PH2 count ends the pulse
                    newPinState[PH1] = LOW; // it is PH1 pin that will turn off
                }
                break;
            case COMOD_COMP_BOTH:
                for (int c = 0; c < MAX_CMS; ++c){
                    if (compCOUTFired[PH1][c]){ // a COUT enabled for PH1 ends the pulse
                        newPinState[PH1] = LOW;
                    }
                }
                if (pwmClock >= pwmPH[PH2]){ // as does the PH2 count
                    newPinState[PH1] = LOW;
                }
                break;
            default:
        }
    }

    /**
     * Stores the comp outs so that a rising edge can be detected on the next cycle.
     */
    private void latchCOUTs(){
        for (int c = 0; c < MAX_CMS; ++c){
            compCOUTPrev[c] = compCOUT[c];
        }
    }

    /**
     * Latches the current state of all the PH output pins.
     */
    private void latchOutputPins(){
        for (int p = 0; p < MAX_PHS; ++p){
            curPinState[p] = pinPH[p].get();
            newPinState[p] = curPinState[p]; // default to keeping the current state
        }
    }

    /**
     * Determines if pin is in ON or OFF state according to the phase
     */
    private void checkPhase(){
        for (int p = 0; p < MAX_PHS; ++p){
            // Phase alignment uses the raw clock count: a phase stays LOW until pwmPhase reaches
            // its PH value, then stays HIGH until rollover resets pwmPhase.
            newPinState[p] = pwmPhase < pwmPH[p] ? LOW : HIGH;
        }
    }

    /**
     * Registers or de-registers the PWM as an active peripheral
     * @param active when true register the PWM as active
     */
    private void setPWMActive(boolean active){
        // Both activating and deactivating restart the period from zero and clear recorded COUT
        // firings. This gives a known starting point whenever the output set changes.
        resetTimer();
        resetCOUTFired();
        pwmFirstSYNCRcvd = false;
        if (active){
            periphSet.addToActivePeripheralList(thisPeripheral);
        }
        else {
            periphSet.removeFromActivePeripheralList(thisPeripheral);
        }
    }

    /**
     * Writes the calculated new state to the pins. For phase, only sets if this output state has actually changed.
     */
    private void outputPins(){
        for (int p = 0; p < MAX_PHS; ++p){
            // A disabled phase is never written, even though its state is still computed each
            // cycle.
            if (pwmPHEN[p] == 1 && newPinState[p] != curPinState[p]){ // only enabled phases are driven
                pinPH[p].set(newPinState[p]);
            }
        }
    }

    /**
     * A tool to set the COUT value as if it came from the comparator module
     * @param c comparator
     * @param v comparator COUT
     */
    public void setCOUT(int c, int v){
        compCOUT[c] = v;
    }

    /**
     * In the complementary modes the second pin outputs the inverse of the first.
     */
    private void handleComplementaryModes(){
        if (pwmCOMOD != COMOD_NORMAL){
            // Every non-normal COMOD value makes PH2 follow PH1 inverted. Duty cycle logic in
            // these modes therefore only needs to act on PH1.
            newPinState[PH2] = (newPinState[PH1] == HIGH) ? LOW : HIGH; // PH2 is the inverse of PH1
        }
    }

    /**
     * Handles pulse-by-pulse auto shutdown of the phases, enabled by the PASEN bit.
     * This is a prioritized action which overrides all others.
     */
    private void checkAutoShutdown(){
        if (pwmPASEN == 1){
            if (!pwmInShutdown){ // outside, enter shutdown
                if (pwmINT == LOW){
                    pwmInShutdown = true;
                    // Writing PWMASE fires ObserverPWMCLK. That observer relies on pwmINT being
                    // LOW here so that it keeps PWMASE set.
                    sfrPWMCLK.setFieldValue(FIELD_PWMASE, 1L);
                }
            }
            else { // inside, exit when conditions met
                // Leaving shutdown requires INT to be high again, and either pulse restart is
                // enabled or software has cleared PWMASE.
                if (pwmINT == HIGH && (pwmPRSEN == 1 || pwmPWMASE == 0) ){
                    pwmInShutdown = false;
                    sfrPWMCLK.setFieldValue(FIELD_PWMASE, 0L);
                }
            }
            // Applied after duty cycle, complementary and dead band logic, so shutdown overrides
            // all of them. It comes before polarity, so inverted phases will show HIGH.
            if (pwmInShutdown){ // force off-state override
                newPinState[PH1] = LOW;
                newPinState[PH2] = LOW;
            }
        }
    }

    /**
     * Inverts the logic of the output pins.
     */
    private void checkPolarity(){
        for (int p = 0; p < MAX_PHS; ++p){
            if (pwmPOL[p] == 1){
                newPinState[p] = (newPinState[p] == LOW) ? HIGH : LOW;
            }
        }
    }

    /**
     * Checks if a PH has turned on and if so, uses the delay value in CMDLY to hold PH off for this time.
     * Delay set when PH turns on.
     * Dead band applies to both phases in the complementary modes.
     */
    private void checkDeadBand(){
        boolean[] currentlyDeadBanding = {false, false};
        if (pwmCOMOD != COMOD_NORMAL){
            for (int p = 0; p < MAX_PHS; ++p){
                if (pwmDBTimer[p] > 0){ // already in dead band
                    // The timer holds PWM clocks but is decremented per instruction. Example:
                    // CMDLY = 10 gives 10, 6, 2, 0, so the phase is held off for three
                    // instructions after it would have turned on.
                    pwmDBTimer[p] = Math.max(pwmDBTimer[p] - PWM_CLOCKS_PER_INSTRUCTION, 0); // decrement timer
                }
                else if (newPinState[p] == HIGH && curPinState[p] == (pwmPOL[p] == 1 ? HIGH : LOW)){
                    pwmDBTimer[p] = pwmCMDLY; // start dead band timer
                }
                if (pwmDBTimer[p] > 0){
                    newPinState[p] = LOW; // this is the dead band, force OFF
                }
            }
        }
    }
}
