/*
 * Simulates the register and pin state of a voltage reference peripheral so that device-specific
 * subclasses can compute reference voltages from it. init() runs a fixed sequence: look up the
 * CVRCON register, resolve its field names, look up the supply and reference pins, run a sanity
 * hook, build the observers, then attach them. The observers copy CVRCON field values and pin
 * analog voltages into fields of the outer instance, keeping each previous value alongside the
 * current one. All observers share one `updating` flag, so an event that arrives while any of them
 * is refreshing is dropped rather than queued. deInit() detaches the observers before the
 * superclass shuts down.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.VREF;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Abstract base for the voltage reference peripheral. Tracks the CVRCON fields
 * and the supply / reference pin voltages for device specific subclasses.
 */
public abstract class VREFCommon extends PeripheralDefault {
  
    /**
     * Key passed to getSFR() to look up the control register this peripheral watches.
     */
    protected static final String KEY_SFR_CVRCON = "CVRCON"; 

    /**
     * Keys for the CVRCON fields; retrieveFields() resolves each one through getFieldString() into
     * the matching field* name used with getFieldValue().
     */
    protected static final String KEY_FIELD_BGSEL = "BGSEL"; 
    protected static final String KEY_FIELD_CVR = "CVR"; 
    protected static final String KEY_FIELD_CVR2OE = "CVR2OE";
    protected static final String KEY_FIELD_CVREFM = "CVREFM";
    protected static final String KEY_FIELD_CVREFP = "CVREFP";
    protected static final String KEY_FIELD_CVREN = "CVREN"; 
    protected static final String KEY_FIELD_CVROE = "CVROE"; 
    protected static final String KEY_FIELD_CVRR = "CVRR"; 
    protected static final String KEY_FIELD_CVRSS = "CVRSS"; 
    protected static final String KEY_FIELD_VREFSEL = "VREFSEL"; 

    /**
     * Keys for the pins; retrievePins() resolves each into a Pin object and a real pin name.
     */
    protected static final String KEY_PIN_AVDD = "AVDD";
    protected static final String KEY_PIN_VDD = "VDD";
    protected static final String KEY_PIN_VSS = "VSS";
    protected static final String KEY_PIN_AVSS = "AVSS";
    protected static final String KEY_PIN_CVREF = "CVREF";
    protected static final String KEY_PIN_CVREF2 = "CVREF2";
    protected static final String KEY_PIN_VREFN = "VREFN";
    protected static final String KEY_PIN_VREFP = "VREFP";

    /**
     * May be null; retrieveFields() and attachObservers() both skip their register work in that
     * case.
     */
    protected SFR sfrCVRCON; 

    /**
     * Resolved field names; all stay null when sfrCVRCON is null, and a null name makes both the
     * observer constructor and update() skip that field.
     */
    protected String fieldBGSEL;
    protected String fieldCVR;
    protected String fieldCVR2OE;
    protected String fieldCVREFM;
    protected String fieldCVREFP;
    protected String fieldCVREN;
    protected String fieldCVROE;
    protected String fieldCVRR;
    protected String fieldCVRSS;
    protected String fieldVREFSEL;

    /**
     * Latest values read from CVRCON, one per field; a field whose name is null keeps its previous
     * value here, initially 0.
     */
    protected ObserverCVRCONCommon observerCVRCON;
    protected int vrefBGSEL;
    protected int vrefCVR;
    protected int vrefCVR2OE;
    protected int vrefCVREFM;
    protected int vrefCVREFP;
    protected int vrefCVREN;
    protected int vrefCVROE;
    protected int vrefCVRR;
    protected int vrefCVRSS;
    protected int vrefVREFSEL;
    
    /**
     * Re-entrancy guard shared by every observer; while it is true, update() calls on any observer
     * return without reading anything.
     */
    protected boolean updating;
    /**
     * Datasheet value captured from the data store during init(); nothing else in this class reads
     * it.
     */
    protected int dataSheet;

    /**
     * Each supplied pin has a Pin, an observer created only when the pin exists, and the last
     * analog value read from it.
     */
    protected Pin pinAVDD;
    protected ObserverPinAVDDCommon observerPinAVDD;
    protected double pinvalAVDD;
    protected Pin pinVDD;
    protected ObserverPinVDDCommon observerPinVDD;
    protected double pinvalVDD;
    protected Pin pinVSS;
    protected ObserverPinVSSCommon observerPinVSS;
    protected double pinvalVSS;
    protected Pin pinAVSS;
    protected ObserverPinAVSSCommon observerPinAVSS;
    protected double pinvalAVSS;

    /**
     * CVREF and CVREF2 are looked up and named but get no observer here, so no pinval field tracks
     * them.
     */
    protected Pin pinCVREF;
    protected Pin pinCVREF2;
    protected Pin pinVREFN;
    protected ObserverPinVREFNCommon observerPinVREFN;
    protected double pinvalVREFN;
    protected Pin pinVREFP;
    protected ObserverPinVREFPCommon observerPinVREFP;
    protected double pinvalVREFP;

    /**
     * Real pin names resolved from the keys in retrievePins(), kept next to the Pin objects.
     */
    protected String pinNameAVDD;
    protected String pinNameVDD;
    protected String pinNameVSS;
    protected String pinNameAVSS;
    protected String pinNameCVREF;
    protected String pinNameCVREF2;
    protected String pinNameVREFN;
    protected String pinNameVREFP;


    /**
     * These return 0 in this class and nothing here calls them; any voltage computation from the
     * tracked fields and pin values has to be supplied elsewhere.
     */
    public double getVREF(){ return 0; }
    public double getINTREFN(){ return 0; }
    public double getINTREFP(){ return 0; }
    public double getCVREFIN(){ return 0; }
 
  
  
    public VREFCommon( String name ) {
        
        super( name );
       
    }
    
    // -----------------------------------------------------------------------------------------
    // initialization
    public void init( SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd ) {
        
        // The superclass init must run first because the following steps read dataStore and use
        // its SFR, field and pin lookups.
        super.init( ds, pd );
        
        dataSheet = dataStore.getDatasheet();

        // Order matters: retrieveFields() checks sfrCVRCON, the observer constructors read the
        // fields and pins retrieved before them, and attachObservers() needs the observers to
        // exist.
        retrieveSFRs();  
        retrieveFields();
        retrievePins();
        sanityCheck();
        createObservers();
        attachObservers();
         
    } // end init()
    
    /**
     * Observers are detached before the superclass deInit so no register or pin event reaches this
     * peripheral after its teardown has begun.
     */
    public void deInit() {
        removeObservers();
	super.deInit();
    } // end deInit()
    
    
    // -----------------------------------------------------------------------------------------

    protected void sanityCheck(){ 
    }  
 
    /**
     * A null result is tolerated; later steps check sfrCVRCON before using it.
     */
    protected void retrieveSFRs() {
        sfrCVRCON = getSFR( KEY_SFR_CVRCON );

    } // end retrieveSFRs()
    
    
    // -----------------------------------------------------------------------------------------
    
    protected void retrieveFields() {
        // Field names are only resolved when the register exists, so a non-null field name always
        // implies sfrCVRCON is non-null when the observer constructor reads it.
        if ( sfrCVRCON != null ) {
             fieldBGSEL = getFieldString( KEY_FIELD_BGSEL ); 
             fieldCVR = getFieldString( KEY_FIELD_CVR ); 
             fieldCVR2OE = getFieldString( KEY_FIELD_CVR2OE ); 
             fieldCVREFM = getFieldString( KEY_FIELD_CVREFM ); 
             fieldCVREFP = getFieldString( KEY_FIELD_CVREFP ); 
             fieldCVREN = getFieldString( KEY_FIELD_CVREN ); 
             fieldCVROE = getFieldString( KEY_FIELD_CVROE ); 
             fieldCVRR = getFieldString( KEY_FIELD_CVRR ); 
             fieldCVRSS = getFieldString( KEY_FIELD_CVRSS ); 
             fieldVREFSEL = getFieldString( KEY_FIELD_VREFSEL ); 
        }
    } // end retrieveFields()

    // -----------------------------------------------------------------------------------------

    
    protected void retrievePins() {
        // Every pin is fetched whether or not the device has it; createObservers() and
        // attachObservers() treat a null Pin as absent.
        pinAVDD = getPin( KEY_PIN_AVDD );
        pinNameAVDD = getRealPinNameFromKeyValue( KEY_PIN_AVDD );
        pinAVSS = getPin( KEY_PIN_AVSS );
        pinNameAVSS = getRealPinNameFromKeyValue( KEY_PIN_AVSS );
        pinCVREF = getPin( KEY_PIN_CVREF ); // CVREF
        pinNameCVREF = getRealPinNameFromKeyValue( KEY_PIN_CVREF );
        pinCVREF2 = getPin( KEY_PIN_CVREF2 ); // CVREF2
        pinNameCVREF2 = getRealPinNameFromKeyValue( KEY_PIN_CVREF2 );
        pinVREFN = getPin( KEY_PIN_VREFN );
        pinNameVREFN = getRealPinNameFromKeyValue( KEY_PIN_VREFN );
        pinVREFP = getPin( KEY_PIN_VREFP );
        pinNameVREFP = getRealPinNameFromKeyValue( KEY_PIN_VREFP );
        pinVDD = getPin( KEY_PIN_VDD ); // VDD
        pinNameVDD = getRealPinNameFromKeyValue( KEY_PIN_VDD );
        pinVSS = getPin( KEY_PIN_VSS ); // VSS
        pinNameVSS = getRealPinNameFromKeyValue( KEY_PIN_VSS );
    } // end retrievePins()
    
    
    // -----------------------------------------------------------------------------------------
    
    
    protected void createObservers() {
        
        // The register observer is built unconditionally; if sfrCVRCON is null all field names are
        // null, so its constructor reads nothing and attachObservers() never registers it.
        observerCVRCON = new ObserverCVRCONCommon();
        
        // Pin observer constructors read the pin's analog value straight away, so each one is only
        // built when its pin was found.
        if (pinAVDD != null){
          observerPinAVDD = new ObserverPinAVDDCommon();
        }
        if (pinAVSS != null){ 
          observerPinAVSS = new ObserverPinAVSSCommon();
        }
        if (pinVREFN != null){
          observerPinVREFN = new ObserverPinVREFNCommon();
        }
        if (pinVREFP != null){ 
          observerPinVREFP = new ObserverPinVREFPCommon();
        }
        if (pinVDD != null){
          observerPinVDD = new ObserverPinVDDCommon();
        }
        if (pinVSS != null){
          observerPinVSS = new ObserverPinVSSCommon();
        }

    } // end createObservers()
    
    
    // -----------------------------------------------------------------------------------------
    
    
    protected void attachObservers() {
 
        // Both checks are needed because a subclass may override createObservers() or
        // retrievePins() and leave either side null.
        if ( sfrCVRCON!=null && observerCVRCON!=null) {
            sfrCVRCON.addObserver( observerCVRCON );
        }
        
        if ( pinAVDD!=null && observerPinAVDD!=null) {
            pinAVDD.addObserver( observerPinAVDD );
        }
        if ( pinAVSS!=null && observerPinAVSS!=null) {
            pinAVSS.addObserver( observerPinAVSS );
        }
        if ( pinVREFN!=null && observerPinVREFN!=null) {
            pinVREFN.addObserver( observerPinVREFN );
        }
        
        if ( pinVREFP!=null && observerPinVREFP!=null) {
            pinVREFP.addObserver( observerPinVREFP );
        }
        if ( pinVDD!=null && observerPinVDD!=null) {
            pinVDD.addObserver( observerPinVDD );
        }
        if ( pinVSS!=null && observerPinVSS!=null) {
            pinVSS.addObserver( observerPinVSS );
        }
    } // end attachObservers()
    

    // -----------------------------------------------------------------------------------------
    
    
    protected void removeObservers() {
 
        // Each observer is detached and then nulled, so a second call finds nothing left to
        // remove.
        if ( sfrCVRCON!=null && observerCVRCON!=null) {
            sfrCVRCON.removeObserver( observerCVRCON );
            observerCVRCON = null;
        }
        
        if ( pinAVDD!=null && observerPinAVDD!=null) {
            pinAVDD.removeObserver( observerPinAVDD );
            observerPinAVDD = null;
        }
        if ( pinAVSS!=null && observerPinAVSS!=null) {
            pinAVSS.removeObserver( observerPinAVSS );
            observerPinAVSS = null;
        }
        if ( pinVREFN!=null && observerPinVREFN!=null) {
            pinVREFN.removeObserver( observerPinVREFN );
            observerPinVREFN = null;
        }
        
        if ( pinVREFP!=null && observerPinVREFP!=null) {
            pinVREFP.removeObserver( observerPinVREFP );
            observerPinVREFP = null;
        }
        if ( pinVDD!=null && observerPinVDD!=null) {
            pinVDD.removeObserver( observerPinVDD );
            observerPinVDD = null;
        }
        if ( pinVSS!=null && observerPinVSS!=null) {
            pinVSS.removeObserver( observerPinVSS );
            observerPinVSS = null;
        }

    } // end removeObservers()

    
    // =========================================================================================
    //                                INNER CLASSES
    // =========================================================================================

    protected class ObserverCVRCONCommon extends Object implements SFR.SFRObserver {

        /**
         * Values the fields held just before the most recent update, letting subclass code compare
         * old and new settings.
         */
        protected int prevBGSEL;
        protected int prevCVR;
        protected int prevCVR2OE;
        protected int prevCVREFM;
        protected int prevCVREFP;
        protected int prevCVREN;
        protected int prevCVROE;
        protected int prevCVRR;
        protected int prevCVRSS;
        protected int prevVREFSEL;

        
        /**
         * Seeds both the previous and the current value from the register, so before the first
         * event prev and vref are equal and no change is seen.
         */
        public ObserverCVRCONCommon() {

             if (fieldBGSEL != null) {
                 prevBGSEL = vrefBGSEL = (int) sfrCVRCON.getFieldValue( fieldBGSEL ); 
             }
             if (fieldCVR != null) {
                 prevCVR = vrefCVR = (int) sfrCVRCON.getFieldValue( fieldCVR ); 
             }
             if (fieldCVR2OE != null) {
                 prevCVR2OE = vrefCVR2OE = (int) sfrCVRCON.getFieldValue( fieldCVR2OE ); 
             }
             if (fieldCVREFM != null) {
                 prevCVREFM = vrefCVREFM = (int) sfrCVRCON.getFieldValue( fieldCVREFM ); 
             }
             if (fieldCVREFP != null) {
                 prevCVREFP = vrefCVREFP = (int) sfrCVRCON.getFieldValue( fieldCVREFP ); 
             }
             if (fieldCVREN != null) {
                 prevCVREN = vrefCVREN = (int) sfrCVRCON.getFieldValue( fieldCVREN ); 
             }
             if (fieldCVROE != null) {
                 prevCVROE = vrefCVROE = (int) sfrCVRCON.getFieldValue( fieldCVROE ); 
             }
             if (fieldCVRR != null) {
                 prevCVRR = vrefCVRR = (int) sfrCVRCON.getFieldValue( fieldCVRR ); 
             }
             if (fieldCVRSS != null) {
                 prevCVRSS = vrefCVRSS = (int) sfrCVRCON.getFieldValue( fieldCVRSS ); 
             }
             if (fieldVREFSEL != null) {
                 prevVREFSEL = vrefVREFSEL = (int) sfrCVRCON.getFieldValue( fieldVREFSEL ); 
             }

        }    
    
        /**
         * Reacts to every register event, whatever its type or source, by re-reading all resolved
         * fields from the register that fired it.
         */
        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            
            // Setting the shared flag first means any event raised while these fields are read is
            // ignored instead of re-entering this method.
            if (! updating) {
               updating = true;
                 // Previous values are saved before any field is re-read; for example, if CVR was
                 // 5 and the register now holds 9, prevCVR becomes 5 and vrefCVR becomes 9.
                 prevBGSEL = vrefBGSEL;
                 prevCVR = vrefCVR;
                 prevCVR2OE = vrefCVR2OE;
                 prevCVREFM = vrefCVREFM;
                 prevCVREFP = vrefCVREFP;
                 prevCVREN = vrefCVREN;
                 prevCVROE = vrefCVROE;
                 prevCVRR = vrefCVRR;
                 prevCVRSS = vrefCVRSS;
                 prevVREFSEL = vrefVREFSEL;

                 // Fields whose names did not resolve are skipped, so their vref value stays as it
                 // was and equals its prev value after this call.
                 if (fieldBGSEL != null) {
                     vrefBGSEL = (int) generator.getFieldValue( fieldBGSEL ); 
                 }
                 if (fieldCVR != null) {
                     vrefCVR = (int) generator.getFieldValue( fieldCVR ); 
                 }
                 if (fieldCVR2OE != null) {
                     vrefCVR2OE = (int) generator.getFieldValue( fieldCVR2OE ); 
                 }
                 if (fieldCVREFM != null) {
                     vrefCVREFM = (int) generator.getFieldValue( fieldCVREFM ); 
                 }
                 if (fieldCVREFP != null) {
                     vrefCVREFP = (int) generator.getFieldValue( fieldCVREFP ); 
                 }
                 if (fieldCVREN  != null) {
                     vrefCVREN = (int) generator.getFieldValue( fieldCVREN  ); 
                 }
                 if (fieldCVROE  != null) {
                     vrefCVROE = (int) generator.getFieldValue( fieldCVROE  ); 
                 }
                 if (fieldCVRR  != null) {
                     vrefCVRR = (int) generator.getFieldValue( fieldCVRR  ); 
                 }
                 if (fieldCVRSS  != null) {
                     vrefCVRSS = (int) generator.getFieldValue( fieldCVRSS  ); 
                 }
                 if (fieldVREFSEL  != null) {
                     vrefVREFSEL = (int) generator.getFieldValue( fieldVREFSEL  ); 
                 }

                 // Cleared only after every field is read, so other observers resume handling
                 // events once this refresh has finished.
                 updating = false;
            }
        } // end update()
        
    } // end inner class ObserverCVRCONCommon
    
    // --------------------------------------------------------------------------------------------
    protected class ObserverPinAVDDCommon extends Object implements Pin.PinObserver {
        /**
         * Analog voltage AVDD had before the last change; pinvalAVDD in the outer class holds the
         * current one.
         */
        protected double prevAVDD;
        
        public ObserverPinAVDDCommon (){
          // Starts with previous and current equal, so no change is visible until the first
          // PIN_CHANGED event.
          prevAVDD = pinvalAVDD = pinAVDD.getAnalogValue();  
        }
    
        @Override
        public void update( Pin generator, PinEvent event ) {
            
            // Skipped while any observer of this peripheral is mid-update, because all observers
            // share the same flag.
            if (! updating) {
                // Only PIN_CHANGED refreshes the value; every other pin event is ignored.
                if (event == Pin.PinObserver.PinEvent.PIN_CHANGED ) {
          
                      // The value is read from pinAVDD rather than generator; the two are the same
                      // object because this observer is only attached to pinAVDD.
                      updating = true;
                   //Pins
                       prevAVDD = pinvalAVDD ;
                       pinvalAVDD = pinAVDD.getAnalogValue();  

                    updating = false;
                } //end if on change
            }//end if updating
        } // end update()

    } //end observer
    // --------------------------------------------------------------------------------------------
     protected class ObserverPinAVSSCommon extends Object implements Pin.PinObserver {
        /**
         * Same scheme as the AVDD observer: prevAVSS keeps the value from before the last change.
         */
        protected double prevAVSS;
        
        public ObserverPinAVSSCommon (){
          // Only built when pinAVSS is non-null, so this read has a pin to query.
          prevAVSS = pinvalAVSS = pinAVSS.getAnalogValue();  
        }
    
        @Override
        public void update( Pin generator, PinEvent event ) {
            
            // Returns without reading when another observer holds the shared updating flag.
            if (! updating) {
                if (event == Pin.PinObserver.PinEvent.PIN_CHANGED ) {
          
                      updating = true;
                   //Pins
                       prevAVSS = pinvalAVSS ;
                       pinvalAVSS = pinAVSS.getAnalogValue();  

                    updating = false;
                } //end if on change
            }//end if updating
        } // end update()

    } //end observer 
     
    /**
     * Keeps prevVREFN as the value before the last PIN_CHANGED event and pinvalVREFN as the
     * current one.
     */
    protected class ObserverPinVREFNCommon extends Object implements Pin.PinObserver {
        protected double prevVREFN;
        
        public ObserverPinVREFNCommon (){
          // Seeds prev and current from the pin, which createObservers() guarantees is present.
          prevVREFN = pinvalVREFN = pinVREFN.getAnalogValue();  
        }
    
        @Override
        public void update( Pin generator, PinEvent event ) {
            
            // Drops the event when any observer is already updating, and otherwise reacts only to
            // PIN_CHANGED.
            if (! updating) {
                if (event == Pin.PinObserver.PinEvent.PIN_CHANGED ) {
          
                      updating = true;
                   //Pins
                       prevVREFN = pinvalVREFN;
                       pinvalVREFN = pinVREFN.getAnalogValue();  

                    updating = false;
                } //end if on change
            }//end if updating
        } // end update()

    } //end observer       
    
     /**
      * Same pattern for VREFP: prevVREFP holds the value from before the most recent change.
      */
     protected class ObserverPinVREFPCommon extends Object implements Pin.PinObserver {
        protected double prevVREFP;
        
        public ObserverPinVREFPCommon (){
          // Reads the pin at construction, so prev and current agree until the first change.
          prevVREFP = pinvalVREFP = pinVREFP.getAnalogValue();  
        }
   
        @Override
        public void update( Pin generator, PinEvent event ) {
            
            // Ignored during another observer's update; only PIN_CHANGED copies the current value
            // into prevVREFP before re-reading.
            if (! updating) {
                if (event == Pin.PinObserver.PinEvent.PIN_CHANGED ) {
          
                      updating = true;
                   //Pins
                       prevVREFP = pinvalVREFP;
                       pinvalVREFP = pinVREFP.getAnalogValue();  

                    updating = false;
                } //end if on change
            }//end if updating
        } // end update()

    } //end observer    

     /**
      * Tracks VDD the same way: prevVDD is the value from before the last change and pinvalVDD the
      * current one.
      */
     protected class ObserverPinVDDCommon extends Object implements Pin.PinObserver {
        protected double prevVDD;
        
        public ObserverPinVDDCommon (){
          // Only built when pinVDD is non-null, so the analog value can be read here.
          prevVDD = pinvalVDD = pinVDD.getAnalogValue();  
        }
     
        @Override
        public void update( Pin generator, PinEvent event ) {
            
            // Shares the outer updating flag with every other observer, so an event arriving
            // mid-update is lost rather than deferred.
            if (! updating) {
                if (event == Pin.PinObserver.PinEvent.PIN_CHANGED ) {
          
                      updating = true;
                   //Pins
                       prevVDD = pinvalVDD;
                       pinvalVDD = pinVDD.getAnalogValue();  

                    updating = false;
                } //end if on change
            }//end if updating
        } // end update()

    } //end observer   
     
    /**
     * Tracks VSS: prevVSS holds the value from before the last change and pinvalVSS the current
     * one.
     */
    protected class ObserverPinVSSCommon extends Object implements Pin.PinObserver {
        protected double prevVSS;
        
        public ObserverPinVSSCommon (){
          // Seeds both values from the pin, which createObservers() only passes on when it exists.
          prevVSS = pinvalVSS = pinVSS.getAnalogValue();  
        }
    
        @Override
        public void update( Pin generator, PinEvent event ) {
            
            // Like the other pin observers, it reads only when no observer holds the shared flag
            // and the event is PIN_CHANGED.
            if (! updating) {
                if (event == Pin.PinObserver.PinEvent.PIN_CHANGED ) {
          
                      updating = true;
                   //Pins
                       prevVSS = pinvalVSS ;
                       pinvalVSS = pinVSS.getAnalogValue();  

                    updating = false;
                } //end if on change
            }//end if updating
        } // end update()

    } //end observer  


} // end class VREFCommon
