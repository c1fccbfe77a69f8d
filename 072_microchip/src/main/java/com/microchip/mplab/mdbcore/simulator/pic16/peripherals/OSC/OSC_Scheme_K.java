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
 * at reset via pin configuration settings. Firmware has no control over the 
 * oscillator. This module reports the internal oscillator status to the uC. It
 * does not set or generate the system clock frequency or internal oscillator 
 * frequency.
 */
public class OSC_Scheme_K extends PeripheralDefault implements OSCHandlerInterface
{
// *************** constants ***************************************************
    
   // possible oscillator modes
   public final static long OSCK_FOSC_INTOSCIO =  0;
   public final static long OSCK_FOSC_INTOSC =    1;
   public final static long OSCK_FOSC_ECIO =      2;
   public final static long OSCK_FOSC_EC =        3;
   
   // status bit masks
   public final static long OSCK_STAT_ICSS =      0x04;
   public final static long OSCK_STAT_ICSL =      0x08;

   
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
   protected long cBitNumICSS;
   protected long cBitMaskICSS;
   protected long cBitNumICSL;
   protected long cBitMaskICSL;
   
   // CONFIG_FOSC reference
   protected Config cCfgCONFIG_FOSC;
   protected CONFIGFOSCObserver cCONFIGFOSCObserver;
   protected boolean cCanAccessCONFIGFOSC;

   // OSC1 and OSC2 pin references
   protected Pin cPinCLKIN_OSC1;
   protected String cPinCLKINName;
   protected boolean cPinCLKINAcquired;
   protected Pin cPinCLKOUT_OSC2;
   protected String cPinCLKOUTName;
   protected boolean cPinCLKOUTAcquired;

   //active oscillator selection
   protected int cOscillatorSelect;
   
   protected String cDetailSelect;

    
// *************** peripheral management ***************************************
    
   /**
    * Constructor
    * @param name name of the peripheral
    */
    public OSC_Scheme_K(String name)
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
        
        // get SFR reference
        cSfrOSCCON = getSFR("OSCCON");
        
        // lookup the bit fields
        ArrayList<String> fieldKeys = new ArrayList<String>();
        
        fieldKeys.add("ICSS");
        cBitNumICSS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldKeys);
        // The bit masks and bit numbers are looked up but not used. updateStatusBits uses the
        // fixed OSCK_STAT masks instead.
        cBitMaskICSS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldKeys, true, 1);

        fieldKeys.clear();
        fieldKeys.add("ICSL");
        cBitNumICSL = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", fieldKeys);
        cBitMaskICSL = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", fieldKeys, true, 1);
        
        // CONFIG_FOSC bits
        cCONFIGFOSCObserver = new CONFIGFOSCObserver();
        cCanAccessCONFIGFOSC = true;
        cCfgCONFIG_FOSC = getConfig("CONFIGFOSC");
        cCfgCONFIG_FOSC.addObserver(cCONFIGFOSCObserver);
        
        // pin assignments
        cPinCLKIN_OSC1 = getPin("CLKIN");
        cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");   // get physical pin name
        cPinCLKINAcquired = false;
        cPinCLKOUT_OSC2 = getPin("CLKOUT");
        cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT"); // get physical pin name
        cPinCLKOUTAcquired = false;
   
        // set oscillator only at reset
        cOscillatorSelect = (int)OSCK_FOSC_EC;
    }

    public void releaseAll()
    {
        // configs
        if(null != cCfgCONFIG_FOSC){
           cCfgCONFIG_FOSC.removeObserver(cCONFIGFOSCObserver);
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
   protected class CONFIGFOSCObserver implements Config.ConfigObserver
   {
      public void update(ConfigEvent event)
      {
        // The flag blocks re-entry when an update triggered from here fires this observer again.
        // The finally block restores it even if the update throws.
        if(cCanAccessCONFIGFOSC){
           try{
              cCanAccessCONFIGFOSC = false;
              switch(event){
                 case CONFIG_CHANGED:
                    // The raw config value is taken as the mode number with no range check. Values
                    // outside 0..3 count as neither internal nor IO modes.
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
   
    
// *************** supporting methods ******************************************
   protected void updateOscillator(int select, long value)
   {
      switch(select){
          case 1: // OSC select
             cOscillatorSelect = (int)value;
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
        
        // does system clock follow oscillator ?
        if((cOscillatorSelect == OSCK_FOSC_INTOSCIO) || (cOscillatorSelect == OSCK_FOSC_INTOSC)){
           // yes - internal frequency is stable
           status |= OSCK_STAT_ICSS;
           // Only the two internal modes set both bits. ECIO and EC leave them clear.
           status |= OSCK_STAT_ICSL;
        }
        
        // save status bits
        cSfrOSCCON.write(status);
    }
        
    
    protected void updatePinOwnership()
    {
       // set OSC2
       if((cOscillatorSelect != OSCK_FOSC_ECIO) && (cOscillatorSelect != OSCK_FOSC_INTOSCIO)){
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
       if((cOscillatorSelect != OSCK_FOSC_INTOSC) && (cOscillatorSelect != OSCK_FOSC_INTOSCIO)){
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
