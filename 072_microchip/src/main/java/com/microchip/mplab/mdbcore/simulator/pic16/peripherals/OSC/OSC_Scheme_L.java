package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;

/**
 * Simulator model of Microchip PIC(R) MCU oscillator module. 
 * This class manages the OSCCON SFR and its associated status bits. It also
 * manages the pin ownership for OSC1 and OSC2 pins. The oscillator can be set
 * at reset via pin configuration setting. Firmware can control the oscillator
 * via the OSCCON register. This module reports the oscillator status to the uC. It
 * does not set or generate the system clock frequency or internal oscillator 
 * frequency.
 */
public class OSC_Scheme_L extends PeripheralDefault implements OSCHandlerInterface
{
// *************** constants ***************************************************
    
   // possible oscillator modes
   public final static long OSCL_FOSC_LP =       0;
   public final static long OSCL_FOSC_XT =       1;
   public final static long OSCL_FOSC_HS =       2;
   public final static long OSCL_FOSC_EXTCLKIO=  3;
   public final static long OSCL_FOSC_INTRCIO =  4;
   public final static long OSCL_FOSC_INTRC =    5;
   public final static long OSCL_FOSC_EXTRCIO =  6;
   public final static long OSCL_FOSC_EXTRC   =  7;
   
   // system clock select settings
   public static final int OSCL_SCS_FOSC =       0;
   public static final int OSCL_SCS_TIMER1 =     1;
   public static final int OSCL_SCS_INTERNAL =   2;
   public static final int OSCL_SCS_RESERVED =   3;
   
   // status bit masks
   public final static long OSCL_STAT_IOFS =     0x04;
   public final static long OSCL_STAT_OSTS =     0x08;

   
// *************** instance variables ******************************************

   // local datastore copy
    protected SimulatorDataStore cDataStore;
    
    // local periph desc copy
    protected SimulatorDataStore.PeriphDesc cPeriphDesc;
    
   // OSC utility class reference
   protected OSCUtilities cOSCUtilities;
   
   // OSCCON reference
   protected SFR cSfrOSCCON;
   
   // OSC status bits
   protected long cBitNumOSTS;
   protected long cBitMaskOSTS;
   protected long cBitNumIOFS;
   protected long cBitMaskIOFS;
   protected long cBitNumSCS;
   protected long cBitMaskSCS;
   
   // CONFIG_FOSC reference
   protected Config cCfgCONFIG_FOSC;
   protected CONFIGFOSCObserver cCONFIGFOSCObserver;
   protected boolean cCanAccessCONFIGFOSC;

   // CONFIG_IESO reference
   protected Config cCfgCONFIG_IESO;
   protected CONFIGIESOObserver cCONFIGIESOObserver;
   protected boolean cCanAccessCONFIGIESO;

   // CONFIG_FCMEN reference
   protected Config cCfgCONFIG_FCMEN;
   protected CONFIGFCMENObserver cCONFIGFCMENObserver;
   protected boolean cCanAccessCONFIGFCMEN;

   // OSC1 and OSC2 pin references
   protected Pin cPinCLKIN_OSC1;
   protected String cPinCLKINName;
   protected boolean cPinCLKINAcquired;
   protected Pin cPinCLKOUT_OSC2;
   protected String cPinCLKOUTName;
   protected boolean cPinCLKOUTAcquired;

   // OSCCON observer reference
   protected OSCCONObserver cOSCCONObserver;
   protected boolean cCanAccessOSCCON;
   
   // system clock selection
   protected int cSystemClockSelect;
   
   //active oscillator selection
   protected int cOscillatorSelect;
   
   // two speed start-up enable
   protected boolean cTwoSpeedStartUp;
   
   // fail-safe clock monitor enable
   protected boolean cFailSafeEnabled;
   
   protected String cDetailSelect;

    
// *************** peripheral management ***************************************
    
   /**
    * Constructor
    * @param name name of the peripheral
    */
    public OSC_Scheme_L(String name)
    {
        super(name);
    }
    
    /**
     * Initialize the peripheral
     * @param dStore reference to simulator datastore
     * @param pDesc peripheral description of this peripheral
     */
    public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc)
    {
        super.init(dStore, pDesc);
        
        // local reference to datastore
        cDataStore = dStore;
        
        // local reference to peripheral description
        cPeriphDesc = pDesc;
    }

    @Override
    public void configure(String detail)
    {
        // create OSC utilities class helper
        cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);
        
        // save detail
        cDetailSelect = detail.substring(0);
        
        // replaceable SFR stuff
        cOSCCONObserver = new OSCCONObserver();
        cCanAccessOSCCON = true;

        // get OSCCON SFR reference
        cSfrOSCCON = getSFR("OSCCON");
        // Only detail "0" has SCS, OSTS, IESO and FCMEN. Other details watch CONFIGFOSC alone and
        // never react to firmware writes to OSCCON.
        if(cDetailSelect.equals("0")){
           cSfrOSCCON.addObserver(cOSCCONObserver);
        }
        
        // lookup the bit fields
        ArrayList<String> fieldKeys = new ArrayList<String>();
        
        // these bits only exist for detail "0"
        if(cDetailSelect.equals("0")){
           fieldKeys.add("SCS");
           fieldKeys.add("SCS0");
           cBitNumSCS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldKeys);
           // The field is 2 bits wide, so the mask is 0x3 before shifting. Either "SCS" or "SCS0"
           // may name it, depending on the device description.
           cBitMaskSCS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldKeys, true, 2);

           fieldKeys.clear();
           fieldKeys.add("OSTS");
           cBitNumOSTS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldKeys);
           cBitMaskOSTS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldKeys, true, 1);
        }
        
        fieldKeys.clear();
        fieldKeys.add("IOFS");
        cBitNumIOFS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldKeys);
        cBitMaskIOFS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldKeys, true, 1);
        
        // CONFIG_FOSC bits
        cCONFIGFOSCObserver = new CONFIGFOSCObserver();
        cCanAccessCONFIGFOSC = true;
        cCfgCONFIG_FOSC = getConfig("CONFIGFOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIGFOSCObserver);
        
        // the rest of these only exist for detail "0"
        if(cDetailSelect.equals("0")){
            // CONFIG_IESO bit
            cCONFIGIESOObserver = new CONFIGIESOObserver();
            cCanAccessCONFIGIESO = true;
            cCfgCONFIG_IESO = getConfig("CONFIGIESO");
            cCfgCONFIG_IESO.addObserver(cCONFIGIESOObserver);

            // CONFIG_FCMEN bit
            cCONFIGFCMENObserver = new CONFIGFCMENObserver();
            cCanAccessCONFIGFCMEN = true;
            cCfgCONFIG_FCMEN = getConfig("CONFIGFCMEN");
            cCfgCONFIG_FCMEN.addObserver(cCONFIGFCMENObserver);
        }
        else{
           // these don't exist
           cCfgCONFIG_IESO = null;
           cCfgCONFIG_FCMEN = null;
        }
        
        // pin assignments
        cPinCLKIN_OSC1 = getPin("CLKIN");
        cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");   // get physical name of the pin
        cPinCLKINAcquired = false;
        cPinCLKOUT_OSC2 = getPin("CLKOUT");
        cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT"); // get physical name of the pin
        cPinCLKOUTAcquired = false;
   
        // set system clock to oscillator
        cSystemClockSelect = OSCL_SCS_FOSC;
        
        // set oscillator and status bits at reset
        cOscillatorSelect = (int)OSCL_FOSC_EXTRC;
        // These defaults hold until the matching config events arrive. Nothing is pushed to the
        // pins or OSCCON at configure time.
        cTwoSpeedStartUp = true;
        cFailSafeEnabled = true;
    }

    public void releaseAll()
    {
        // SFR
        if(null != cSfrOSCCON){
           // For details other than "0" the observer was never added, so this removes an observer
           // that was not registered.
           cSfrOSCCON.removeObserver(cOSCCONObserver);
        }
        
        // configs
        if(null != cCfgCONFIG_FOSC){
           cCfgCONFIG_FOSC.removeObserver(cCONFIGFOSCObserver);
        }
        if(null != cCfgCONFIG_IESO){
           cCfgCONFIG_IESO.removeObserver(cCONFIGIESOObserver);
        }
        if(null != cCfgCONFIG_FCMEN){
           cCfgCONFIG_FCMEN.removeObserver(cCONFIGFCMENObserver);
        }

        // pins
        if(cPinCLKOUTAcquired && (null != cPinCLKOUT_OSC2)){
           cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
        }
        if(cPinCLKINAcquired && (null != cPinCLKIN_OSC1)){
           cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
        }
    }
    
// *************** inner classes ***********************************************
    
    //============= OSCCON ====================
    protected class OSCCONObserver implements SFR.SFRObserver
    {
       public void update(SFR generator, SFREvent event, SFREventSource source)
       {
          // The status-bit write at the end of updateOscillator changes OSCCON again. This guard
          // stops that write from recursing into a new update.
          if(cCanAccessOSCCON){
             try{
                cCanAccessOSCCON = false;
                switch(event){
                   case SFR_CHANGED:
                      // The whole register is passed in; case 0 extracts SCS from it.
                      updateOscillator(0, cSfrOSCCON.read());
                      break;
                   default:
                      // nothing for all other events
                      break;
                }
             }finally{
                cCanAccessOSCCON = true;
             }
          }
       }
    }
    
    //============= CONFIG_FOSC ===============
    protected class CONFIGFOSCObserver implements Config.ConfigObserver
    {
      public void update(ConfigEvent event)
      {
        if(cCanAccessCONFIGFOSC){
           try{
              cCanAccessCONFIGFOSC = false;
              switch(event){
                 case CONFIG_CHANGED:
                    updateOscillator(1, cCfgCONFIG_FOSC.get());
                    break;
                 default:
                    // nothing for all other events
                    break;
              }
           }finally{
              cCanAccessCONFIGFOSC = true;
           }
        }
      }
    }
    
    //============= CONFIG_IESO ===============
    protected class CONFIGIESOObserver implements Config.ConfigObserver
    {
      public void update(ConfigEvent event)
      {
        if(cCanAccessCONFIGIESO){
           try{
              cCanAccessCONFIGIESO = false;
              switch(event){
                 case CONFIG_CHANGED:
                    updateOscillator(3, cCfgCONFIG_IESO.get());
                    break;
                 default:
                    // nothing for all other events
                    break;
              }
           }finally{
              cCanAccessCONFIGIESO = true;
           }
        }
      }
    }
   
    //============= CONFIG_FCMEN ===============
    protected class CONFIGFCMENObserver implements Config.ConfigObserver
    {
      public void update(ConfigEvent event)
      {
        if(cCanAccessCONFIGFCMEN){
           try{
              cCanAccessCONFIGFCMEN = false;
              switch(event){
                 case CONFIG_CHANGED:
                    updateOscillator(4, cCfgCONFIG_FCMEN.get());
                    break;
                 default:
                    // nothing for all other events
                    break;
              }
           }finally{
              cCanAccessCONFIGFCMEN = true;
           }
        }
      }
    }
    
// *************** supporting methods ******************************************
   protected void updateOscillator(int select, long value)
   {
      long field;
      
      // now update changed state for owner
      switch(select){
          case 0: // SCS
             // For example, with the SCS field at bit 0, a value of 0x61 gives field 1, which
             // selects TIMER1. Fields 2 and 3 both map to INTERNAL, so the reserved value acts as
             // internal.
             field = (value >> (int)cBitNumSCS) & cBitMaskSCS;
             cSystemClockSelect = field == 0 ? OSCL_SCS_FOSC : (field == 1 ? OSCL_SCS_TIMER1 : OSCL_SCS_INTERNAL);
             break;
          case 1: // OSC select
             cOscillatorSelect = (int)value;
             break;
          case 3: // two speed start-up enable
             // Only a value of exactly 1 enables the feature; any other value disables it.
             cTwoSpeedStartUp = value == 1;
             break;
          case 4: // fail-safe enable
             cFailSafeEnabled = value == 1;
             break;
         default:
             break;
      }
        
      // update the pin ownership
      updatePinOwnership();

      // and the status bits
      updateStatusBits();
   }
   
    protected void updateStatusBits()
    {
        // start with current value, masked to clear status bits
        long status = cSfrOSCCON.read() & 0xF3;
        
        // do we have SCS ?
        if(cDetailSelect.equals("0")){
           // yes - in OSCCON, oscillator is stable if we're using the oscillator
           if(((cSystemClockSelect != OSCL_SCS_INTERNAL)  && 
              (cSystemClockSelect != OSCL_SCS_TIMER1)) &&  
              (((cSystemClockSelect != OSCL_SCS_FOSC)  || 
              ((cOscillatorSelect != OSCL_FOSC_HS) &&
              (cOscillatorSelect != OSCL_FOSC_XT) &&
              (cOscillatorSelect != OSCL_FOSC_LP))  ||
              !cTwoSpeedStartUp) && 
              ((cSystemClockSelect != OSCL_SCS_FOSC) ||
               ((cOscillatorSelect != OSCL_FOSC_INTRCIO) && 
               (cOscillatorSelect != OSCL_FOSC_INTRC))))){
              status |= OSCL_STAT_OSTS;
           }
        }
        // is internal frequency stable ?
        if((cSystemClockSelect == OSCL_SCS_INTERNAL) ||
           ((cSystemClockSelect == OSCL_SCS_FOSC) &&
           ((cOscillatorSelect == OSCL_FOSC_INTRCIO) ||
            (cOscillatorSelect == OSCL_FOSC_INTRC)))){
           status |= OSCL_STAT_IOFS;
        }

        // save status bits
        cSfrOSCCON.write(status);
    }
        
    
    protected void updatePinOwnership()
    {
       // set OSC2
       if((cSystemClockSelect != OSCL_SCS_INTERNAL) && 
          (cOscillatorSelect != OSCL_FOSC_EXTCLKIO) &&
          (cOscillatorSelect != OSCL_FOSC_INTRCIO) &&
          (cOscillatorSelect != OSCL_FOSC_EXTRCIO)   ){
          // clock is output on OSC2
          if(!cPinCLKOUTAcquired){
             cPinCLKOUTAcquired = true;
             cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
             cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
          }
       }
       else{
          // CLOCKOUT is internal and not on OSC2
          if(cPinCLKOUTAcquired){
             cPinCLKOUTAcquired = false;
             cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
          }
       }
       
       // set OSC1
       if((cSystemClockSelect != OSCL_SCS_INTERNAL) && 
          (cOscillatorSelect != OSCL_FOSC_INTRC) && 
          (cOscillatorSelect != OSCL_FOSC_INTRCIO)  ){
          // clock is input on OSC1
          if(!cPinCLKINAcquired){
             cPinCLKINAcquired = true;
             cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
             cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
          }
       }
       else{
          // CLOCKIN is internal and not on OSC1
          if(cPinCLKINAcquired){
             cPinCLKINAcquired = false;
             cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
          }
       }
    }
}
