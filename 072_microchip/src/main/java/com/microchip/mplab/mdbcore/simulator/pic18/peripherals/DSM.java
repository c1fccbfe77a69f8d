package com.microchip.mplab.mdbcore.simulator.pic18.peripherals;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class DSM extends PeripheralDefault {
    

    private static final String KEY_MDCON = "MDCON";
    private static final String KEY_MDSRC = "MDSRC";
    private static final String KEY_MDCARH = "MDCARH";
    private static final String KEY_MDCARL = "MDCARL";
    private static final String KEY_MDOUT = "MDOUT";
    private static final String KEY_MDMIN = "MDMIN";
    private static final String KEY_MDCIN1 = "MDCIN1";
    private static final String KEY_MDCIN2 = "MDCIN2";
    
    private static final String FIELD_MDEN = "MDEN";
    private static final String FIELD_MDOE = "MDOE";
    private static final String FIELD_MDOPOL = "MDOPOL";
    private static final String FIELD_MDO = "MDO";
    private static final String FIELD_MDBIT = "MDBIT";
    private static final String FIELD_MDSRC = "MDSRC";
    private static final String FIELD_MDCHPOL = "MDCHPOL";
    private static final String FIELD_MDCHSYNC = "MDCHSYNC";
    private static final String FIELD_MDCH = "MDCH";
    private static final String FIELD_MDCLPOL = "MDCLPOL";
    private static final String FIELD_MDCLSYNC = "MDCLSYNC";
    private static final String FIELD_MDCL = "MDCL";
    

    //USED TO CARRY THE PIC PROCESSOR INFORMATION
    private Processor processor = null;
    
    //USED TO ACCESS THE PERIPHERAL SET OF THE PROCESSOR
    private PeripheralSet periphSet = null;
    
    //USED TO ACCESS THE SFR SET OF THE PROCESSOR
    private SFRSet sfrSet = null;
    
    //USED TO ACCESS THE MDCON SFR OF A DSM PERIPHERAL
    private SFR sfrMDCON = null;
    
    //USED TO ACCESS THE MDSRC SFR OF A DSM PERIPHERAL
    private SFR sfrMDSRC = null;
    
    //USED TO ACCESS THE MDCARH SFR OF A DSM PERIPHERAL
    private SFR sfrMDCARH = null;
    
    //USED TO ACCESS THE MDCARL SFR OF A DSM PERIPHERAL
    private SFR sfrMDCARL = null;
       
    
    //USED TO ACCESS THE PIN SET OF THE PROCESSOR
    private PinSet pinSet = null;
    
    //USED TO ACCESS THE MDOUT PIN OF THE DSM PERIPHERAL
    private Pin pinMDOUT = null;
    
    //USED TO ACCESS THE MDMIN PIN OF THE DSM PERIPHERAL
    private Pin pinMDMIN = null;
    
    //USED TO ACCESS THE MDCIN1 PIN OF THE DSM PERIPHERAL
    private Pin pinMDCIN1 = null;
    
    //USED TO ACCESS THE MDCIN2 PIN OF THE DSM PERIPHERAL
    private Pin pinMDCIN2 = null;
    
    //USED TO ACCESS THE ECCP1 PIN OF A PERIPHERAL
    private Pin pinECCP1 = null;
    
    //USED TO ACCESS THE CCP2 PIN OF A PERIPHERAL
    private Pin pinCCP2 = null;
    
    //USED TO ACCESS THE CCP3 PIN OF A PERIPHERAL
    private Pin pinCCP3 = null;
            
    //USED TO ACCESS THE CCP4 PIN OF A PERIPHERAL
    private Pin pinCCP4 = null;
    
    //USED TO ACCESS THE CCP5 PIN OF A PERIPHERAL
    private Pin pinCCP5 = null;
        
    
    //USED TO ACCESS THE SDO PIN OF A PERIPHERAL
    private Pin pinSDO = null;
    
    //USED TO ACCESS THE TX1 PIN OF A PERIPHERAL
    private Pin pinTX1 = null;
    
    //USED TO ACCESS THE TX2 PIN OF A PERIPHERAL
    private Pin pinTX2 = null;
        
    //USED TO ACCESS THE REFO PIN OF A PERIPHERAL
    private Pin pinREFO = null;
    
   
    
    //OBSERVERS ON THE SFR MDCON
    private ObserverMDCON observerMDCON = null;
    
    //OBSERVERS ON THE SFR MDSRC
    private ObserverMDSRC observerMDSRC = null;
    
    //OBSERVERS ON THE SFR MDCARH
    private ObserverMDCARH observerMDCARH = null;
    
    //OBSERVERS ON THE SFR MDCARL
    private ObserverMDCARL observerMDCARL = null;
    
    //OBSERVERS ON THE PIN WHICH WAS USED AS A MODULATE SOURCE
    private ObserverMSPin observerMSPin = null;
   
    //OBSERVERS ON THE PIN WHICH WAS USED AS A CARRIER HIGH SOURCE
    private ObserverCHPin observerCHPin = null;
    
    //OBSERVERS ON THE PIN WHICH WAS USED AS A CARRIER LOW SOURCE
    private ObserverCLPin observerCLPin = null;
    
    
    //KEEPS TRACK OF THE CURRENT VALUE OF THE SFR MDCON
    private long valueMDCON = 0;
    
    //KEEPS TRACK OF THE PREVIOUS VALUE OF THE SFR MDCON
    private long valueMDCONPrev = 0;
    
    //KEEPS TRACK OF THE CURRENT VALUE OF THE SFR MDSRC
    private long valueMDSRC = 0;
    
    //KEEPS TRACK OF THE PREVIOUS VALUE OF THE SFR MDSRC
    private long valueMDSRCPrev = 0;
    
    //KEEPS TRACK OF THE CURRENT VALUE OF THE SFR MDCARH
    private long valueMDCARH = 0;
    
    //KEEPS TRACK OF THE PREVIOUS VALUE OF THE SFR MDCARH
    private long valueMDCARHPrev = 0;
    
    //KEEPS TRACK OF THE CURRENT VALUE OF THE SFR MDCARL
    private long valueMDCARL = 0;
    
    //KEEPS TRACK OF THE PREVIOUS VALUE OF THE SFR MDCARL
    private long valueMDCARLPrev = 0;
    
    
    //KEEPS TRACK OF THE CURRENT TYPE OF THE SYNCHRONIZATION
    private long Synchronization = 0;
    
    //KEEPS TRACK OF THE CURRENT MODULATE SOURCE SELECTION
    private long MSSelection = 0;
    
    //KEEPS TRACK OF THE PREVIOUS MODULATE SOURCE SELECTION
    private long preMSSelection = 0;
    
    //KEEPS TRACK OF THE CURRENT CARRIER HIGH SOURCE SELECTION
    private long CHSelection = 0;
    
    //KEEPS TRACK OF THE PREVIOUS CARRIER HIGH SOURCE SELECTION
    private long preCHSelection = 0;
    
    //KEEPS TRACK OF THE CURRENT CARRIER LOW SOURCE SELECTION
    private long CLSelection = 0;
    
    //KEEPS TRACK OF THE PREVIOUS CARRIER LOW SOURCE SELECTION
    private long preCLSelection = 0;
    
        
    //KEEPS TRACK OF THE STATE OF THE MODULATE SOURCE SELECTION
    private long MSState = 0;
        
    //KEEPS TRACK OF THE STATE OF THE CARRIER HIGH SOURCE SELECTION
    private long CHState = 0;
    
    //KEEPS TRACK OF THE INVERTED STATE OF THE CARRIER HIGH SOURCE SELECTION
    private long CHInvertedState = 1;
    
    //KEEPS TRACK OF THE STATE OF THE CARRIER LOW SOURCE SELECTION
    private long CLState = 0;
    
    //KEEPS TRACK OF THE INVERTED STATE OF THE CARRIER LOW SOURCE SELECTION
    private long CLInvertedState = 1;
    
 
    
    //A FLAG THAT PREVENTS THE MDCON OBSERVER FROM RECONFIGURING THE DSM MODULE WHILE A RECONFIGURATION IS IN PROGRESS
    private boolean onChange = false;
        
    //A FLAG THAT IS SET WHILE configureOnMDCONChange IS RUNNING,
    //USED TO AVOID RECURSIVE CALLS OF THAT METHOD
    private boolean MDCONInUpdateMethod = false;
            
    //USED TO CARRY THE INFORMATION WHICHER THE DSM IS ENABLED OR NOT
    private boolean modulatorEnable = false;
    
    //USED TO CARRY THE INFORMATION WHICHER THE DSM OUTPUT IS ENABLED OR NOT
    private boolean outputEnabled = false;
    
    //USED TO CARRY THE INFORMATION WHICHER THE DSM OUTPUT IS INVERTED OR NOT
    private boolean outputInverted = false;
    
    //USED TO CARRY THE INFORMATION WHICHER THE DSM CARRIER HIGH IS INVERTED OR NOT
    private boolean CHInverted = false;
    
    //USED TO CARRY THE INFORMATION WHICHER THE DSM CARRIER LOW IS INVERTED OR NOT
    private boolean CLInverted = false;
    
    //USED TO CARRY THE LAST OBSERVED STATE OF THE MSPin
    private Pin.PinState preMSPinState = Pin.PinState.LOW;
    
    //USED TO CARRY THE INFORMATION WHICHER THE DSM CARRIER HIGH IS SYNCHRONIZED OR NOT
    private boolean CHSync = false;
    
    //USED TO CARRY THE INFORMATION WHICHER THE DSM CARRIER LOW IS SYNCHRONIZED OR NOT
    private boolean CLSync = false;
    
    //USED TO CARRY THE LAST OBSERVED STATE OF THE CHPin
    private Pin.PinState preCHPinState = Pin.PinState.LOW;
    
    //USED TO CARRY THE LAST OBSERVED STATE OF THE CLPin
    private Pin.PinState preCLPinState = Pin.PinState.LOW;
    
    
    
        
    ///////////////////////////////
    //CONSTRUCTOR
    public DSM(String name) {
        super(name);
    }
        
    //////////////////////////////
    //
    //  Publicly available to the framework - methods below here
    //
    //////////////////////////////
    
    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        // super.init must run first, because it supplies dataStore and the lookup that getSFR
        // relies on.
        super.init(ds, pd);
        
        processor = dataStore.getProcessor();
        
        periphSet = processor.getPeripheralSet();
        
        sfrSet = processor.getSFRSet();
        
        pinSet = processor.getPinSet();
       
        // An SFR or pin that the device lacks comes back null. Observers are registered only for
        // SFRs that exist, and each pin use below checks for null first.
        sfrMDCON = getSFR(KEY_MDCON);
        sfrMDSRC = getSFR(KEY_MDSRC);
        sfrMDCARH = getSFR(KEY_MDCARH);
        sfrMDCARL = getSFR(KEY_MDCARL);
        pinMDOUT = pinSet.getPin(KEY_MDOUT);
        pinMDMIN = pinSet.getPin(KEY_MDMIN);
        pinMDCIN1 = pinSet.getPin(KEY_MDCIN1);
        pinMDCIN2 = pinSet.getPin(KEY_MDCIN2);
        pinECCP1 = pinSet.getPin("ECCP1");
        pinCCP2 = pinSet.getPin("CCP2");
        pinCCP3 = pinSet.getPin("CCP3");
        pinCCP4 = pinSet.getPin("CCP4");
        pinCCP5 = pinSet.getPin("CCP5");
        pinSDO = pinSet.getPin("SDO");
        pinTX1 = pinSet.getPin("TX1");
        pinTX2 = pinSet.getPin("TX2");
        pinREFO = pinSet.getPin("REFO");
                
        if (null != sfrMDCON) {
            observerMDCON = new ObserverMDCON();
            sfrMDCON.addObserver(observerMDCON);
        }
        if (null != sfrMDSRC) {
            observerMDSRC = new ObserverMDSRC();
            sfrMDSRC.addObserver(observerMDSRC);
        }
        if (null != sfrMDCARH) {
            observerMDCARH = new ObserverMDCARH();
            sfrMDCARH.addObserver(observerMDCARH);
        }
        if (null != sfrMDCARL) {
            observerMDCARL = new ObserverMDCARL();
            sfrMDCARL.addObserver(observerMDCARL);
        }
                        
        
        // The pin observers are only created here. They are attached to a pin later, when a
        // source-select register selects that pin.
        observerMSPin = new ObserverMSPin(); 
        observerCHPin = new ObserverCHPin();
        observerCLPin = new ObserverCLPin();
        
       

    }

    @Override
    public void deInit() {
        // An observer field is non-null only when its SFR was found in init, so each
        // removeObserver call here has a valid target.
        if (null != observerMDCON) {
            sfrMDCON.removeObserver(observerMDCON);
        }
        if (null != observerMDSRC) {
            sfrMDSRC.removeObserver(observerMDSRC);
        }
        if (null != observerMDCARH) {
            sfrMDCARH.removeObserver(observerMDCARH);
        }
        if (null != observerMDCARL) {
            sfrMDCARL.removeObserver(observerMDCARL);
        }
        // These remove the pin observers, using the last recorded selections.
        removeMSObserver();
        removeCHObserver();
        removeCLObserver();                   
    }
    
    
    @Override
    
    public void update() {
        
        //if the DSM is not enabled, return immediately
        if (!modulatorEnable){
            // The enable flag is set only by configureOnMDCONChange, which also adds this
            // peripheral to the active list and removes it when MDEN is cleared.
            return;
        }       
        
        // Any exception, including a null sfrMDCON, is swallowed, and the output simply keeps its
        // last level for this cycle.
        try{
            CHInvertedState = 1 - CHState;
            CLInvertedState = 1 - CLState;
          //do what's needed based on the type of the synchronization            
            //no synchronization
            if(Synchronization == 0){
                //first choose the MSState
                //MSState is 0, choose the carrier low
                if(MSState == 0){
                    // The output takes the carrier state as it is when the carrier polarity and
                    // the output polarity are equal, and takes the inverted state when they
                    // differ. The two tests are an equality test and an inequality test, so
                    // exactly one of the two blocks runs.
                    if (((CLInverted == true) && (outputInverted == true)) || ((CLInverted == false) && (outputInverted == false))){                   
                        if (sfrMDCON.hasField(FIELD_MDO)){
                            sfrMDCON.setFieldValue(FIELD_MDO, CLState);
                        }
                        if ((outputEnabled == true) && (pinMDOUT != null)){
                            if (CLState == 1){
                                pinMDOUT.set(Pin.PinState.HIGH); 
                            }
                            else{
                                pinMDOUT.set(Pin.PinState.LOW);
                            }
                        }
                    }
                    
                    // CLInvertedState is the inverse of CLState, set at the start of update().
                    if (((CLInverted == false) && (outputInverted == true)) || ((CLInverted == true) && (outputInverted == false))){
                        if (sfrMDCON.hasField(FIELD_MDO)){
                            sfrMDCON.setFieldValue(FIELD_MDO, CLInvertedState);
                        }
                        if ((outputEnabled == true) && (pinMDOUT != null)){
                            if (CLInvertedState == 1){
                                pinMDOUT.set(Pin.PinState.HIGH); 
                            }
                            else{
                                pinMDOUT.set(Pin.PinState.LOW);
                            }
                        }
                    }
                    
                }
                
                //MSState is 1, choose the carrier high
                else{
                    if (((CHInverted == true) && (outputInverted == true)) || ((CHInverted == false) && (outputInverted == false))){                  
                        if (sfrMDCON.hasField(FIELD_MDO)){
                            sfrMDCON.setFieldValue(FIELD_MDO, CHState);
                        }
                        if ((outputEnabled == true) && (pinMDOUT != null)){
                            if (CHState == 1){
                                pinMDOUT.set(Pin.PinState.HIGH); 
                            }
                            else{
                                pinMDOUT.set(Pin.PinState.LOW);
                            }
                        }
                    }
                    
                    if (((CHInverted == false) && (outputInverted == true)) || ((CHInverted == true) && (outputInverted == false))){
                        if (sfrMDCON.hasField(FIELD_MDO)){
                            sfrMDCON.setFieldValue(FIELD_MDO, CHInvertedState);
                        }
                        if ((outputEnabled == true) && (pinMDOUT != null)){
                            if (CHInvertedState == 1){
                                pinMDOUT.set(Pin.PinState.HIGH); 
                            }
                            else{
                                pinMDOUT.set(Pin.PinState.LOW);
                            }
                        }
                    }
                }
            }
            
            //carrier high synchronization
            if(Synchronization == 1){
                //first choose the MSState
                //MSState is 0, choose the carrier low once the carrier high is synchronized
                if(MSState == 0){
                    // With carrier high sync, a switch to the low carrier takes effect only after
                    // CHSync is set again by a falling edge of the carrier high pin. Until then
                    // the carrier high level is still passed through.
                    if (CHSync == true){
                        if (((CLInverted == true) && (outputInverted == true)) || ((CLInverted == false) && (outputInverted == false))){                   
                            if (sfrMDCON.hasField(FIELD_MDO)){
                                sfrMDCON.setFieldValue(FIELD_MDO, CLState);
                            }
                            if ((outputEnabled == true) && (pinMDOUT != null)){
                                if (CLState == 1){
                                    pinMDOUT.set(Pin.PinState.HIGH); 
                                }
                                else{
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                        
                        if (((CLInverted == false) && (outputInverted == true)) || ((CLInverted == true) && (outputInverted == false))){                      
                            if (sfrMDCON.hasField(FIELD_MDO)){
                                sfrMDCON.setFieldValue(FIELD_MDO, CLInvertedState);                              
                            }
                            if ((outputEnabled == true) && (pinMDOUT != null)){
                                if (CLInvertedState == 1){
                                    pinMDOUT.set(Pin.PinState.HIGH); 
                                }
                                else{
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                    }
                    else{
                        if (((CHInverted == true) && (outputInverted == true)) || ((CHInverted == false) && (outputInverted == false))){                    
                            if (sfrMDCON.hasField(FIELD_MDO)){
                                sfrMDCON.setFieldValue(FIELD_MDO, CHState);                             
                            }
                            if ((outputEnabled == true) && (pinMDOUT != null)){
                                if (CHState == 1){
                                    pinMDOUT.set(Pin.PinState.HIGH); 
                                }
                                else{
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                        
                        if (((CHInverted == false) && (outputInverted == true)) || ((CHInverted == true) && (outputInverted == false))){                    
                            if (sfrMDCON.hasField(FIELD_MDO)){
                                sfrMDCON.setFieldValue(FIELD_MDO, CHInvertedState);
                            }
                            if ((outputEnabled == true) && (pinMDOUT != null)){
                                if (CHInvertedState == 1){
                                    pinMDOUT.set(Pin.PinState.HIGH); 
                                }
                                else{
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                    }
                }
 
                //MSState is 1, choose the carrier high
                else{
                    if (((CHInverted == true) && (outputInverted == true)) || ((CHInverted == false) && (outputInverted == false))){                       
                        if (sfrMDCON.hasField(FIELD_MDO)){
                            sfrMDCON.setFieldValue(FIELD_MDO, CHState);                         
                        }
                        if ((outputEnabled == true) && (pinMDOUT != null)){
                            if (CHState == 1){
                                pinMDOUT.set(Pin.PinState.HIGH); 
                            }
                            else{
                                pinMDOUT.set(Pin.PinState.LOW);
                            }
                        }
                    }
                        
                    if (((CHInverted == false) && (outputInverted == true)) || ((CHInverted == true) && (outputInverted == false))){  
                        if (sfrMDCON.hasField(FIELD_MDO)){
                            sfrMDCON.setFieldValue(FIELD_MDO, CHInvertedState);                            
                        }
                        if ((outputEnabled == true) && (pinMDOUT != null)){
                            if (CHInvertedState == 1){
                                pinMDOUT.set(Pin.PinState.HIGH); 
                            }
                            else{
                                pinMDOUT.set(Pin.PinState.LOW);
                            }
                        }
                    }
                }
            }
            
            //carrier low synchronization
            if(Synchronization == 2){
                
                //MSState is 1, choose the carrier high once the carrier low is synchronized
                if(MSState == 1){
                    // With carrier low sync, a switch to the high carrier waits for CLSync, which
                    // is set by a falling edge of the carrier low pin. Until then the low carrier
                    // is still passed through.
                    if (CLSync == true){
                        if (((CHInverted == true) && (outputInverted == true)) || ((CHInverted == false) && (outputInverted == false))){                   
                            if (sfrMDCON.hasField(FIELD_MDO)){
                                sfrMDCON.setFieldValue(FIELD_MDO, CHState);
                            }
                            if ((outputEnabled == true) && (pinMDOUT != null)){
                                if (CHState == 1){
                                    pinMDOUT.set(Pin.PinState.HIGH); 
                                }
                                else{
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                        
                        if (((CHInverted == false) && (outputInverted == true)) || ((CHInverted == true) && (outputInverted == false))){                      
                            if (sfrMDCON.hasField(FIELD_MDO)){
                                sfrMDCON.setFieldValue(FIELD_MDO, CHInvertedState);                              
                            }
                            if ((outputEnabled == true) && (pinMDOUT != null)){
                                if (CHInvertedState == 1){
                                    pinMDOUT.set(Pin.PinState.HIGH); 
                                }
                                else{
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                    }
                    else{
                        if (((CLInverted == true) && (outputInverted == true)) || ((CLInverted == false) && (outputInverted == false))){                    
                            if (sfrMDCON.hasField(FIELD_MDO)){                               
                                sfrMDCON.setFieldValue(FIELD_MDO, CLState);
                            }
                            if ((outputEnabled == true) && (pinMDOUT != null)){
                                if (CLState == 1){
                                    pinMDOUT.set(Pin.PinState.HIGH); 
                                }
                                else{
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                        
                        if (((CLInverted == false) && (outputInverted == true)) || ((CLInverted == true) && (outputInverted == false))){                    
                            if (sfrMDCON.hasField(FIELD_MDO)){
                                sfrMDCON.setFieldValue(FIELD_MDO, CLInvertedState);
                            }
                            if ((outputEnabled == true) && (pinMDOUT != null)){
                                if (CLInvertedState == 1){
                                    pinMDOUT.set(Pin.PinState.HIGH); 
                                }
                                else{
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                    }
                }
                
                //MSState is 0, choose the carrier low
 
                else{
                    if (((CLInverted == true) && (outputInverted == true)) || ((CLInverted == false) && (outputInverted == false))){                       
                        if (sfrMDCON.hasField(FIELD_MDO)){
                            sfrMDCON.setFieldValue(FIELD_MDO, CLState);
                        }
                        if ((outputEnabled == true) && (pinMDOUT != null)){
                            if (CLState == 1){
                                pinMDOUT.set(Pin.PinState.HIGH); 
                            }
                            else{
                                pinMDOUT.set(Pin.PinState.LOW);
                            }
                        }
                    }
                        
                    if (((CLInverted == false) && (outputInverted == true)) || ((CLInverted == true) && (outputInverted == false))){  
                        if (sfrMDCON.hasField(FIELD_MDO)){
                            sfrMDCON.setFieldValue(FIELD_MDO, CLInvertedState);                            
                        }
                        if ((outputEnabled == true) && (pinMDOUT != null)){
                            if (CLInvertedState == 1){
                                pinMDOUT.set(Pin.PinState.HIGH); 
                            }
                            else{
                                pinMDOUT.set(Pin.PinState.LOW);
                            }
                        }
                    }
                }
            }
            
            //both carrier high and low synchronization
            if(Synchronization == 3){
                //both sync flags set: MSState 0 chooses the carrier low, MSState 1 the carrier high
                if ((CHSync == true) && (CLSync == true)){                   
                    if(MSState == 0){                  
                        if (((CLInverted == true) && (outputInverted == true)) || ((CLInverted == false) && (outputInverted == false))){                   
                            if (sfrMDCON.hasField(FIELD_MDO)){
                                sfrMDCON.setFieldValue(FIELD_MDO, CLState);
                            }
                            if ((outputEnabled == true) && (pinMDOUT != null)){
                                if (CLState == 1){
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                }
                                else{
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                        
                        if (((CLInverted == false) && (outputInverted == true)) || ((CLInverted == true) && (outputInverted == false))){               
                            if (sfrMDCON.hasField(FIELD_MDO)){
                                sfrMDCON.setFieldValue(FIELD_MDO, CLInvertedState);
                            }
                            if ((outputEnabled == true) && (pinMDOUT != null)){
                                if (CLInvertedState == 1){
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                }
                                else{
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                    }
                    else{
                        if (((CHInverted == true) && (outputInverted == true)) || ((CHInverted == false) && (outputInverted == false))){                       
                            if (sfrMDCON.hasField(FIELD_MDO)){
                                sfrMDCON.setFieldValue(FIELD_MDO, CHState);
                            }
                            if ((outputEnabled == true) && (pinMDOUT != null)){
                                if (CHState == 1){
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                }
                                else{
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                        
                        if (((CHInverted == false) && (outputInverted == true)) || ((CHInverted == true) && (outputInverted == false))){               
                            if (sfrMDCON.hasField(FIELD_MDO)){
                                sfrMDCON.setFieldValue(FIELD_MDO, CHInvertedState);
                            }
                            if ((outputEnabled == true) && (pinMDOUT != null)){
                                if (CHInvertedState == 1){
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                }
                                else{
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                    }
                }
                //neither sync flag set: MSState 1 chooses the carrier low, MSState 0 the carrier high
                else if ((CHSync == false) && (CLSync == false)){
                    // With both syncs requested and neither flag set yet, the carrier chosen is
                    // the one that was selected before MSState flipped. MSState 1 still shows the
                    // low carrier and MSState 0 the high carrier.
                    if (MSState == 1){
                        if (((CLInverted == true) && (outputInverted == true)) || ((CLInverted == false) && (outputInverted == false))){                   
                            if (sfrMDCON.hasField(FIELD_MDO)){
                                sfrMDCON.setFieldValue(FIELD_MDO, CLState);
                            }
                            if ((outputEnabled == true) && (pinMDOUT != null)){
                                if (CLState == 1){
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                }
                                else{
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                        
                        if (((CLInverted == false) && (outputInverted == true)) || ((CLInverted == true) && (outputInverted == false))){               
                            if (sfrMDCON.hasField(FIELD_MDO)){
                                sfrMDCON.setFieldValue(FIELD_MDO, CLInvertedState);
                            }
                            if ((outputEnabled == true) && (pinMDOUT != null)){
                                if (CLInvertedState == 1){
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                }
                                else{
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                    }
                    
                    else{
                        if (((CHInverted == true) && (outputInverted == true)) || ((CHInverted == false) && (outputInverted == false))){                       
                            if (sfrMDCON.hasField(FIELD_MDO)){
                                sfrMDCON.setFieldValue(FIELD_MDO, CHState);
                            }
                            if ((outputEnabled == true) && (pinMDOUT != null)){
                                if (CHState == 1){
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                }
                                else{
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                        
                        if (((CHInverted == false) && (outputInverted == true)) || ((CHInverted == true) && (outputInverted == false))){               
                            if (sfrMDCON.hasField(FIELD_MDO)){
                                sfrMDCON.setFieldValue(FIELD_MDO, CHInvertedState);
                            }
                            if ((outputEnabled == true) && (pinMDOUT != null)){
                                if (CHInvertedState == 1){
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                }
                                else{
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                    }
                }
                
                //only one of the CHSync and CLSync flags is set: drive the idle level given by the output polarity
                else if (!outputInverted){
                    // With exactly one of the two sync flags set, the output is held at the
                    // inactive level: 0 when the output is not inverted and 1 when it is.
                    if (sfrMDCON.hasField(FIELD_MDO)){
                        sfrMDCON.setFieldValue(FIELD_MDO, 0);
                    }
                    if ((outputEnabled == true) && (pinMDOUT != null)){
                            pinMDOUT.set(Pin.PinState.LOW);
                    }
                }
                else{   
                    if (sfrMDCON.hasField(FIELD_MDO)){
                        sfrMDCON.setFieldValue(FIELD_MDO, 1);
                    }
                    if ((outputEnabled == true) && (pinMDOUT != null)){
                            pinMDOUT.set(Pin.PinState.HIGH);
                    }       
                }                
            }
           
        }
        
        catch (Exception ex){
            
        }
    }
    
  
    ///////////////////////////////
    //observers
    private class ObserverMDCON implements SFR.SFRObserver{
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {                
             try {
                    
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                    
                    valueMDCONPrev = valueMDCON;
                    // The previous value is kept before the new read, because the change tests
                    // below and in configureOnMDCONChange compare the two.
                    valueMDCON = generator.read();
                    
                    //reconfigure the DSM when any bit other than bit 3 changed.
                    //when the modulation source is not MDBIT, changes of bit 0 alone are ignored as well.
                    //onChange keeps the reconfiguration from being started again while it runs.
                    if ((((valueMDCONPrev & 0XF7) != (valueMDCON & 0xF7)) && (onChange == false)) && ((MSSelection == 0)||((valueMDCONPrev & 0XF6) != (valueMDCON & 0xF6)))){                               
                            // onChange is set before the call and cleared after it. An MDCON
                            // change fired from inside configureOnMDCONChange therefore only
                            // updates valueMDCON and valueMDCONPrev and does not reconfigure
                            // again. If the call throws, the catch below takes over and onChange
                            // is left true, which blocks every later reconfiguration.
                            onChange = true;
                            configureOnMDCONChange(); 
                            onChange = false;                          
                                                           
                    }                                                    
                }
            } catch (Exception ex) {
                
            }
        } 
    } 
            
    private class ObserverMDSRC implements SFR.SFRObserver{
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {                 
             try {                    
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {                   
                    valueMDSRCPrev = valueMDSRC;
                    valueMDSRC = generator.read();                                                                               
                    // Only the low 4 bits (0xF) select the modulation source, so changes in the
                    // upper bits are ignored.
                    if ((valueMDSRCPrev & 0XF) != (valueMDSRC & 0xF)){ 
                            changeMSSelection();                                         
                    }                                                    
                }
            } catch (Exception ex) {
                
            }
        } 
    }
    private class ObserverMDCARH implements SFR.SFRObserver{
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {                 
             try {                    
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {                   
                    valueMDCARHPrev = valueMDCARH;
                    valueMDCARH = generator.read(); 
                    
                  //update the CHInverted flag with the value of the MDCHPOL field 
                  if (sfrMDCARH.hasField(FIELD_MDCHPOL)){                     
                        if (sfrMDCARH.getFieldValue(FIELD_MDCHPOL) == 1){
                            CHInverted = true;
                        }
                        else{
                            CHInverted = false;
                        } 
                  } 
                  if (sfrMDCARH.hasField(FIELD_MDCHSYNC)){
                        // Mask 0x20 is taken to be the sync bit. A change there re-derives
                        // Synchronization from both carrier registers.
                        if ((valueMDCARHPrev & 0X20) != (valueMDCARH & 0x20)){
                            updateSynchronization();
                        }
                  }
                    // The low 4 bits select the carrier high source, and reselection runs only
                    // when they change.
                    if ((valueMDCARHPrev & 0XF) != (valueMDCARH & 0xF)){
                        changeCHSelection();                               
                    }                                                
                }
            } catch (Exception ex) {
                
            }
        } 
    }
    private class ObserverMDCARL implements SFR.SFRObserver{
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {                 
             try {                    
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {                   
                    valueMDCARLPrev = valueMDCARL;
                    valueMDCARL = generator.read(); 
                    
                  //update the CLInverted flag with the value of the MDCLPOL field     
                  if (sfrMDCARL.hasField(FIELD_MDCLPOL)){                       
                        if (sfrMDCARL.getFieldValue(FIELD_MDCLPOL) == 1){
                            CLInverted = true;
                        }
                        else{
                            CLInverted = false;
                        } 
                  }
                  if (sfrMDCARL.hasField(FIELD_MDCLSYNC)){
                        // Mask 0x20 is treated as the sync bit of this register, and a change
                        // there re-derives Synchronization from both registers.
                        if ((valueMDCARLPrev & 0X20) != (valueMDCARL & 0x20)){
                            updateSynchronization();
                        }
                  }
                    // The low 4 bits select the carrier low source.
                    if ((valueMDCARLPrev & 0XF) != (valueMDCARL & 0xF)){                        
                        changeCLSelection();                               
                    }                                                
                }
            } catch (Exception ex) {
                
            }
        } 
    }
                  
    
    /////////////////////////////
    //utilities define below here
    
        
    private void configureOnMDCONChange(){       
            
            //exceptions are swallowed; the finally block always clears the MDCONInUpdateMethod flag
            try{
            
            //return if the method was called from within the method itself.
            //to avoid endless recursive loops
            if (MDCONInUpdateMethod){
                // This is a second guard against re-entry, separate from onChange. It covers
                // direct or nested calls while a call is already running.
                return;
            }
            //if execution continued past the return, then a flag indicating that the method will be in operation is set            
            MDCONInUpdateMethod = true;
            
            //first check for field MDEN
                if (sfrMDCON.hasField(FIELD_MDEN)){                 
                    if (sfrMDCON.getFieldValue(FIELD_MDEN) == 1){
                            modulatorEnable = true;
                            // Pins are claimed only for the sources selected at the moment of
                            // enabling. Sources selected later claim their own pins in
                            // changeXXSelection.
                            pinAcquireOwnership();
                            processor.getPeripheralSet().addToActivePeripheralList(this);
                    }
                    else{                     
                            modulatorEnable = false;
                            if (pinMDOUT != null) pinMDOUT.releaseOwnership(KEY_MDOUT);
                            if (pinMDMIN != null) pinMDMIN.releaseOwnership(KEY_MDMIN);
                            if (pinMDCIN1 != null) pinMDCIN1.releaseOwnership(KEY_MDCIN1);
                            if (pinMDCIN2 != null) pinMDCIN2.releaseOwnership(KEY_MDCIN2);
                            processor.getPeripheralSet().removeFromActivePeripheralList(this);
                            
                    }
                }                
                
                if (sfrMDCON.hasField(FIELD_MDOE)){
                    // if MDOE = 1, then enable the output                    
                    if (sfrMDCON.getFieldValue(FIELD_MDOE) == 1){
                            outputEnabled = true;
                            
                    }
                    else{
                            outputEnabled = false;
                    }
                }               
                       
                if (sfrMDCON.hasField(FIELD_MDOPOL)){
                    if (sfrMDCON.getFieldValue(FIELD_MDOPOL) == 1){
                            outputInverted = true;
                    }
                    else{
                            outputInverted = false;
                    }
                }
                
                //if the MDBIT bit was changed AND the DSM is set up to use the
                //MDBIT as a modulation source, then update the choice of the carrier signal.
                if (MSSelection == 0){
                    
                    if (sfrMDCON.hasField(FIELD_MDBIT)){
                            //check if there is a change in the value of the bit
                            if ((valueMDCONPrev & 1) != (valueMDCON & 1)){
                                //if the MDBIT is set to 1
                                if (sfrMDCON.getFieldValue(FIELD_MDBIT) == 1){
                                    //if the device is synced to low carrier, reset the CLSync flag so it waits
                                    //for the next synchronization event.
                                    if (Synchronization == 2){
                                        // When the modulation goes high under low-carrier sync,
                                        // CLSync is cleared so the switch waits for the next
                                        // falling edge of the low carrier.
                                        CLSync = false;
                                    }
                                    MSState = 1;
                                }
                                else{
                                    //carrier high sync
                                    if (Synchronization == 1){
                                        // When the modulation goes low under high-carrier sync,
                                        // CHSync is cleared so the switch waits for the next
                                        // falling edge of the high carrier.
                                        CHSync = false;
                                    }
                                    MSState = 0;
                                }
                                // When both syncs are requested, both flags are cleared, but only
                                // while the module is enabled.
                                if (Synchronization ==3){
                                    if (modulatorEnable){
                                        CHSync = false;
                                        CLSync = false;
                                    }
                                }
                                 
                            }
                    }
                }               
            }
        
        catch (Exception ex){}
            
        finally{
            // The flag is cleared in finally, so an exception cannot leave the method locked out
            // for good.
            MDCONInUpdateMethod = false;
        }
    }
    
    //this method acquires ownership of the specific pins used in the DSM module
    private void pinAcquireOwnership(){
                        
        // MDOUT is claimed only when the output is enabled at the time the module is enabled.
        if ((sfrMDCON.hasField(FIELD_MDOE)) && (sfrMDCON.getFieldValue(FIELD_MDOE) == 1) && (pinMDOUT != null)){
            pinMDOUT.acquireOwnership(KEY_MDOUT);
        }        
        
        // Only sources 1 and 2 (MDMIN, MDCIN1 and MDCIN2) are owned pins. Shared peripheral pins
        // are only observed, not claimed.
        if ((MSSelection == 1) && (pinMDMIN != null)){                     
                pinMDMIN.acquireOwnership(KEY_MDMIN);                      
        }
        
        if (((CHSelection == 1) || (CLSelection == 1)) && (pinMDCIN1 != null)) {            
                pinMDCIN1.acquireOwnership(KEY_MDCIN1);            
        }
        
        if (((CHSelection == 2) || (CLSelection == 2)) && (pinMDCIN2 != null)) {             
                pinMDCIN2.acquireOwnership(KEY_MDCIN2);           
        } 
        
                                          
    }
    
    //acquires ownership of the specified pin, adds the appropriate observer
    //to it and modifies the MSState in order to properly set the DSM output.
    private void changeMSSelection(){
        
        if (sfrMDSRC.hasField(FIELD_MDSRC)){
            
            // The new selection is read before removeMSObserver runs. That method works from
            // preMSSelection, so the old observer is detached while MSSelection already holds the
            // new value.
            MSSelection = sfrMDSRC.getFieldValue(FIELD_MDSRC);
            
            //remove the observer if there is any
            removeMSObserver();
            // The new value becomes preMSSelection so that the next change or deInit detaches the
            // right pin.
            preMSSelection = MSSelection;
            
            // Values above 9 match no case, so MSState and the observers are left unchanged.
            switch((int)MSSelection){
            //0 selects the MDBIT as the modulation source, the other values select a pin;
            //the MSState follows the selected source and is 0 when the source is missing
                
                case 0:
                    if (sfrMDCON.hasField(FIELD_MDBIT)){
                        MSState = sfrMDCON.getFieldValue(FIELD_MDBIT);
                    }else{
                        MSState = 0;
                    }
                    break;             
                case 1:
                    if (pinMDMIN != null){
                        pinMDMIN.acquireOwnership(KEY_MDMIN);
                        // The current pin level seeds both MSState and the edge tracker. This way
                        // the first PIN_CHANGED event compares against the real level instead of a
                        // stale LOW.
                        if (pinMDMIN.get() == Pin.PinState.HIGH){
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        }else{
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinMDMIN.addObserver(observerMSPin);
                    }else{
                        MSState = 0;
                    }
                    
                    break; 
                case 2:
                    if (pinSDO != null){                       
                        if (pinSDO.get() == Pin.PinState.HIGH){
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        }else{
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinSDO.addObserver(observerMSPin);
                    }else{
                        MSState = 0;
                    }                   
                    break;
                case 3:
                    if (pinTX1 != null){                       
                        if (pinTX1.get() == Pin.PinState.HIGH){
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        }else{
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinTX1.addObserver(observerMSPin);
                    }else{
                        MSState = 0;
                    }                     
                    break;
                case 4:
                    if (pinTX2 != null){
                        
                        if (pinTX2.get() == Pin.PinState.HIGH){
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        }else{
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinTX2.addObserver(observerMSPin);
                    }else{
                        MSState = 0;
                    }                                     
                    break;
                case 5:
                    if (pinECCP1 != null){                       
                        if (pinECCP1.get() == Pin.PinState.HIGH){
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        }else{
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinECCP1.addObserver(observerMSPin);   
                    }else{
                        MSState = 0;
                    }
                    break;
                case 6:
                    if (pinCCP2 != null){
                        if (pinCCP2.get() == Pin.PinState.HIGH){
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        }else{
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinCCP2.addObserver(observerMSPin);
                    }else{
                        MSState = 0;
                    }
                    break;
                case 7:
                    if (pinCCP3 != null){
                        if (pinCCP3.get() == Pin.PinState.HIGH){
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        }else{
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinCCP3.addObserver(observerMSPin);
                    }else{
                        MSState = 0;
                    }
                    break;
                case 8:
                    if (pinCCP4 != null){
                        if (pinCCP4.get() == Pin.PinState.HIGH){
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        }else{
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinCCP4.addObserver(observerMSPin);
                    }else{
                        MSState = 0;
                    }
                    break;
                case 9:
                    if (pinCCP5 != null){                      
                        if (pinCCP5.get() == Pin.PinState.HIGH){
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        }else{
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinCCP5.addObserver(observerMSPin);
                    }else{
                        MSState = 0;
                    }
                    break;
            }
                            
        }
                              
    }
    
    //removes the observer from the previously set MS source
    private void removeMSObserver(){
        
        // Case 1 is the only case that releases ownership, because MDMIN is the only source pin
        // that changeMSSelection claims.
        switch ((int) preMSSelection){
            
            case 1:
                if (pinMDMIN != null){
                    pinMDMIN.releaseOwnership(KEY_MDMIN);
                    pinMDMIN.removeObserver(observerMSPin);
                }
                break;
            case 2:               
                if (pinSDO != null){                    
                    pinSDO.removeObserver(observerMSPin);
                } 
                break;            
            case 3:
                if (pinTX1 != null){
                    pinTX1.removeObserver(observerMSPin);
                }
                break;                     
            case 4:
                if (pinTX2 != null){                   
                    pinTX2.removeObserver(observerMSPin);
                }
                break;                     
            case 5:
                if (pinECCP1 != null){                    
                    pinECCP1.removeObserver(observerMSPin);
                }
                break;
            case 6:
                if (pinCCP2 != null){
                    pinCCP2.removeObserver(observerMSPin);
                }
                break;
            case 7:
                if (pinCCP3 != null){
                    pinCCP3.removeObserver(observerMSPin);
                }
                break;
            case 8:
                if (pinCCP4 != null){
                    pinCCP4.removeObserver(observerMSPin);
                }
                break;
            case 9:
                if (pinCCP5 != null){
                    pinCCP5.removeObserver(observerMSPin);
                }
                break;
            
        }
        
    }
    
    //update the synchronization state of the DSM module based on the MDC{H/L}SYNC bit values
    private void updateSynchronization(){
        
        // Synchronization is re-derived only when both carrier registers have a sync field.
        if (sfrMDCARH.hasField(FIELD_MDCHSYNC) && sfrMDCARL.hasField(FIELD_MDCLSYNC)){
                
            //both high and low carriers are synced
            if ((sfrMDCARH.getFieldValue(FIELD_MDCHSYNC) == 1) && (sfrMDCARL.getFieldValue(FIELD_MDCLSYNC) == 1)){
                CHSync = true;
                CLSync = true;
                Synchronization = 3;
            }
            //only low carrier is synced
            else if ((sfrMDCARH.getFieldValue(FIELD_MDCHSYNC) == 0) && (sfrMDCARL.getFieldValue(FIELD_MDCLSYNC) == 1)){                              
                // Entering this mode sets CLSync but leaves CHSync as it was, and the same holds
                // the other way round below. A stale flag from an earlier mode can therefore still
                // be true.
                CLSync = true;
                Synchronization = 2;
            }
            //only high carrier is synced
            else if ((sfrMDCARH.getFieldValue(FIELD_MDCHSYNC) == 1) && (sfrMDCARL.getFieldValue(FIELD_MDCLSYNC) == 0)){
                CHSync = true;
                Synchronization = 1;
            }
            //none of the carriers are synced; the CHSync and CLSync flags are left as they are.
            else{
                // With no sync, update ignores the flags, so they are left untouched here.
                Synchronization = 0;
                   
            }
         }         
         
    }
    
    //acquires ownership of the specified pin, adds the appropriate observer
    //to it and modifies the CHState in order to properly set the DSM output.
    private void changeCHSelection(){
        
        if (sfrMDCARH.hasField(FIELD_MDCH)){
              
             // The selection is read before the old observer is removed. removeCHObserver uses
             // preCHSelection and checks CLSelection for shared ownership.
             CHSelection = sfrMDCARH.getFieldValue(FIELD_MDCH); 
             
             removeCHObserver();
             preCHSelection = CHSelection;
                          
             switch((int)CHSelection){
                
                // Source 0 drives a constant low carrier and attaches no observer.
                case 0:                    
                    CHState = 0;
                    
                    break; 
                
                case 1:
                    if (pinMDCIN1!= null){
                            // Ownership is taken even if the low carrier already owns the same
                            // pin. The remove methods release it only when neither carrier still
                            // uses it.
                            pinMDCIN1.acquireOwnership(KEY_MDCIN1);                     
                        if (pinMDCIN1.get() == Pin.PinState.HIGH){
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        }else{
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinMDCIN1.addObserver(observerCHPin);
                    }else{
                        CHState = 0;
                    }                    
                    break; 
                case 2:                    
                    if (pinMDCIN2 != null){
                            pinMDCIN2.acquireOwnership(KEY_MDCIN2);
                        if (pinMDCIN2.get() == Pin.PinState.HIGH){
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        }else{
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinMDCIN2.addObserver(observerCHPin);
                    }else{
                        CHState = 0;
                    }
                    break;                   
                case 3:                
                    if (pinREFO != null){                       
                        if (pinREFO.get() == Pin.PinState.HIGH){
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        }else{
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinREFO.addObserver(observerCHPin);
                    }else{
                        CHState = 0;
                    }  
                    break;
                    
                case 4:
                    if (pinECCP1 != null){
                        if (pinECCP1.get() == Pin.PinState.HIGH){
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        }else{
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinECCP1.addObserver(observerCHPin);
                    }else{
                        CHState = 0;
                    }                      
                    break;
                case 5:
                    if (pinCCP2 != null){
                        if (pinCCP2.get() == Pin.PinState.HIGH){
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        }else{
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinCCP2.addObserver(observerCHPin);
                    }else{
                        CHState = 0;
                    }
                    break;
                case 6:
                    if (pinCCP3 != null){
                        if (pinCCP3.get() == Pin.PinState.HIGH){
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        }else{
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinCCP3.addObserver(observerCHPin);
                    }else{
                        CHState = 0;
                    }
                    break;
                case 7:
                    if (pinCCP4 != null){
                        if (pinCCP4.get() == Pin.PinState.HIGH){
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        }else{
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinCCP4.addObserver(observerCHPin);
                    }else{
                        CHState = 0;
                    }
                    break;
                case 8:
                    if (pinCCP5 != null){                      
                        if (pinCCP5.get() == Pin.PinState.HIGH){
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        }else{
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinCCP5.addObserver(observerCHPin);
                    }else{
                        CHState = 0;
                    }
                    break;                
            }
                            
        }
                              
    }
    
    //removes the observer from the previously set CH source
    private void removeCHObserver(){
        
        switch ((int) preCHSelection){
            
            // Cases 1 and 2 are the only ones that own their pin. The other sources are only
            // observed.
            case 1:
                if (pinMDCIN1 != null){
                    //if the CLSelection is not set to 1, which would mean
                    //that the MDCIN1 pin is being used as the low
                    //carrier source too, then release ownership of the MDCIN1 pin
                    if (CLSelection != 1){
                        pinMDCIN1.releaseOwnership(KEY_MDCIN1);
                    }
                    pinMDCIN1.removeObserver(observerCHPin);
                }
                break;
            case 2:               
                if (pinMDCIN2 != null){
                    //if the CLSelection is not set to 2, which would mean
                    //that the MDCIN2 pin is being used as the low
                    //carrier source too, then release ownership of the MDCIN2 pin
                    if (CLSelection != 2){
                        pinMDCIN2.releaseOwnership(KEY_MDCIN2);
                    }
                    pinMDCIN2.removeObserver(observerCHPin);
                }
                break;                            
                                          
            case 3:               
                if (pinREFO != null){                    
                    pinREFO.removeObserver(observerCHPin);
                } 
                break;
            case 4:
                if (pinECCP1 != null){
                    pinECCP1.removeObserver(observerCHPin);
                }
                break;
            case 5:
                if (pinCCP2 != null){
                    pinCCP2.removeObserver(observerCHPin);
                }
                break;
            case 6:
                if (pinCCP3 != null){
                    pinCCP3.removeObserver(observerCHPin);
                }
                break;
            case 7:
                if (pinCCP4 != null){
                    pinCCP4.removeObserver(observerCHPin);
                }
                break;
            case 8:
                if (pinCCP5 != null){
                    pinCCP5.removeObserver(observerCHPin);
                }
                break;            
        }
        
    }
    
    //picks up a new CLSelection, and executes a different action based on the value of the
    //MDCL bitfield
    private void changeCLSelection(){
        if (sfrMDCARL.hasField(FIELD_MDCL)){
                          
             // Values above 8 match no case and leave CLState and the observers unchanged. The old
             // observer has already been removed by that point.
             CLSelection = sfrMDCARL.getFieldValue(FIELD_MDCL); 
             removeCLObserver();
             preCLSelection = CLSelection;
             
             switch((int)CLSelection){
                
                case 0:                    
                    CLState = 0;
                    
                    break; 
                
                case 1:
                    if (pinMDCIN1!= null){
                            pinMDCIN1.acquireOwnership(KEY_MDCIN1);
                        if (pinMDCIN1.get() == Pin.PinState.HIGH){
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        }else{
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinMDCIN1.addObserver(observerCLPin);
                    }else{
                        CLState = 0;
                    }                       
                    break; 
                case 2:
                    if (pinMDCIN2 != null){
                            pinMDCIN2.acquireOwnership(KEY_MDCIN2);
                        if (pinMDCIN2.get() == Pin.PinState.HIGH){
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        }else{
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinMDCIN2.addObserver(observerCLPin);
                    }else{
                        CLState = 0;
                    }
                    break;                   
                case 3:
                    if (pinREFO != null){
                       
                        if (pinREFO.get() == Pin.PinState.HIGH){
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        }else{
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinREFO.addObserver(observerCLPin);
                    }else{
                        CLState = 0;
                    }  
                    break;
                case 4:
                    if (pinECCP1 != null){
                        if (pinECCP1.get() == Pin.PinState.HIGH){
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        }else{
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinECCP1.addObserver(observerCLPin);
                    }else{
                        CLState = 0;
                    }                      
                    break;
                case 5:
                    if (pinCCP2 != null){
                        if (pinCCP2.get() == Pin.PinState.HIGH){
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        }else{
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinCCP2.addObserver(observerCLPin);                       
                    }else{
                        CLState = 0;
                    }
                    break;
                case 6:
                    if (pinCCP3 != null){
                        if (pinCCP3.get() == Pin.PinState.HIGH){
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        }else{
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinCCP3.addObserver(observerCLPin);
                    }else{
                        CLState = 0;
                    }                 
                    break;
                case 7:
                    if (pinCCP4 != null){
                        if (pinCCP4.get() == Pin.PinState.HIGH){
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        }else{
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinCCP4.addObserver(observerCLPin);
                    }else{
                        CLState = 0;
                    }
                    break;
                case 8:
                    if (pinCCP5 != null){
                        if (pinCCP5.get() == Pin.PinState.HIGH){
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        }else{
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinCCP5.addObserver(observerCLPin);
                    }else{
                        CLState = 0;
                    }
                    break;
            }
                            
        }
                              
    }
    
    //removes the observer from the previously set CLSelection
    private void removeCLObserver(){
        
        switch ((int) preCLSelection){
            
            case 1:
                if (pinMDCIN1 != null){
                    //if the CHSelection is not set to 1, which would mean
                    //that the MDCIN1 pin is being used as the high
                    //carrier source too, then release ownership of the MDCIN1 pin
                    if (CHSelection != 1){
                        pinMDCIN1.releaseOwnership(KEY_MDCIN1);
                    }
                    pinMDCIN1.removeObserver(observerCLPin);
                }
                break;
            case 2:               
                if (pinMDCIN2 != null){
                    //if the CHSelection is not set to 2, which would mean
                    //that the MDCIN2 pin is being used as the high
                    //carrier source too, then release ownership of the MDCIN2 pin
                    if (CHSelection != 2){
                        pinMDCIN2.releaseOwnership(KEY_MDCIN2);
                    }
                    pinMDCIN2.removeObserver(observerCLPin);
                }
                break;                            
                                          
            case 3:               
                if (pinREFO != null){                    
                    pinREFO.removeObserver(observerCLPin);
                } 
                break;
            case 4:
                if (pinECCP1 != null){
                    pinECCP1.removeObserver(observerCLPin);
                }
                break;
            case 5:
                if (pinCCP2 != null){
                    pinCCP2.removeObserver(observerCLPin);
                }
                break;
            case 6:
                if (pinCCP3 != null){
                    pinCCP3.removeObserver(observerCLPin);
                }
                break;
            case 7:
                if (pinCCP4 != null){
                    pinCCP4.removeObserver(observerCLPin);
                }
                break;
            case 8:
                if (pinCCP5 != null){
                    pinCCP5.removeObserver(observerCLPin);
                }
                break;            
        }
        
    }
    
    
    //////////////////////////////////
    //custom observers
    
    
   //monitor the pin selected as a modulate source
    private class ObserverMSPin implements Pin.PinObserver{
        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED){
                // Repeated events at the same level are filtered, so that only real edges move
                // MSState or clear the sync flags.
                if (generator.get() != preMSPinState){
                    if (generator.get() == Pin.PinState.HIGH){
                        // This mirrors the MDBIT handling in configureOnMDCONChange. Each edge
                        // clears the flag of the carrier whose falling edge must gate the switch.
                        if (Synchronization == 2){
                            CLSync = false;
                        }
                        MSState = 1;
                    }
                    else{
                        if (Synchronization == 1){
                            CHSync = false;
                        }
                        MSState = 0;
                    }
                    
                    // Under dual sync, both flags restart only while the module is enabled.
                    if (Synchronization ==3){
                        if (modulatorEnable){
                            CHSync = false;
                            CLSync = false;
                        }
                    }
                    
                    // The tracker is updated only after the edge has been handled, so a later
                    // identical event is ignored.
                    preMSPinState = generator.get();
                }                
            }
        }
    }
        
  
   //monitor the pin selected as the carrier high
    private class ObserverCHPin implements Pin.PinObserver{
        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if (event == Pin.PinObserver.PinEvent.PIN_CHANGED){
                if (generator.get() != preCHPinState){
                    if (generator.get() == Pin.PinState.HIGH){
                        // Only the level is recorded here. update reads CHState on its next run,
                        // so the output does not follow this edge at once.
                        CHState = 1;
                    }
                    else{                      
                        //if a carrier high synchronization was requested and it should happen upon this condition, then
                        if (((Synchronization == 1)||(Synchronization == 3))&&(MSState == 0)||
                        ((Synchronization ==3)&&(MSState == 1) && (CLSync == true))){
                                CHSync = true;
                        }
                        CHState = 0;
                    }
                    
                    preCHPinState = generator.get();
                }                
            }
        }
    }
    
    //monitor the pin selected as the carrier low
     private class ObserverCLPin implements Pin.PinObserver{
         @Override
         public void update(Pin generator, Pin.PinObserver.PinEvent event) {
             if (event == Pin.PinObserver.PinEvent.PIN_CHANGED){
                 if (generator.get() != preCLPinState){
                     if (generator.get() == Pin.PinState.HIGH){
                         // A rising edge never sets the sync flag. Only falling edges complete a
                         // synchronization.
                         CLState = 1;
                     }
                     else{  
                        //if a carrier low synchronization was requested and it should happen upon this condition, then
                        if (((Synchronization == 2)||(Synchronization == 3)) && (MSState == 1) || ((Synchronization == 3) && (MSState == 0) && (CHSync == true))){
                                CLSync = true;
                        }
                        CLState = 0;
                     }

                     preCLPinState = generator.get();
                 }                
            }
        }
    }
}
