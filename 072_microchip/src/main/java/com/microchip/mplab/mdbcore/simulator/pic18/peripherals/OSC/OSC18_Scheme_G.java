package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCHandlerInterface;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCUtilities;

import java.util.ArrayList;

public  class OSC18_Scheme_G extends PeripheralDefault implements OSCHandlerInterface
{
 //==============================================================================
 // Configuration Fuse values
 //
 public static final long OSCG_FOSC_XT       =         0x0;
 public static final long OSCG_FOSC_XT_      =         0x1;
 public static final long OSCG_FOSC_XTPLL    =         0x2;
 public static final long OSCG_FOSC_XTPLL_   =         0x3;
 public static final long OSCG_FOSC_ECIO     =         0x4;
 public static final long OSCG_FOSC_EC       =         0x5;
 public static final long OSCG_FOSC_ECPIO    =         0x6;
 public static final long OSCG_FOSC_ECP      =         0x7;
 public static final long OSCG_FOSC_INTIO    =         0x8;
 public static final long OSCG_FOSC_INTCKO   =         0x9;
 public static final long OSCG_FOSC_INTXT    =         0xa;
 public static final long OSCG_FOSC_INTHS    =         0xb;
 public static final long OSCG_FOSC_HS       =         0xc;
 public static final long OSCG_FOSC_HS_      =         0xd;
 public static final long OSCG_FOSC_HSPLL    =         0xe;
 public static final long OSCG_FOSC_HSPLL_   =         0xf;

 //
 //==============================================================================
 // OSCCON register settings and bit fields
 // note: These fields are used as default values
 // In order to avoid recompilation during development, the bits in this register may or may not match those in the deviced-generated
 // variant which is used during actual simulation
 //
 public static final long OSCG_OSC_SCS_MASK                    =             3L;
 public static final long OSCG_OSC_SCS_PRIMARY                 =             0L;
 public static final long OSCG_OSC_SCS_SECONDARY_TIMER1        =             1L;
 public static final long OSCG_OSC_SCS_INTERNAL                =             2L;
 public static final long OSCG_OSC_SCS_INTERNAL_               =             3L;
 public static final long OSCN_OSC_IOFS_MASK                   =             4L;
 public static final long OSCN_OSC_IOFS_STABLE                 =             4L;
 public static final long OSCN_OSC_OSTS_MASK                   =             8L;
 public static final long OSCN_OSC_OSTS_PRIMARY_RUNNING        =             8L;

 //==============================================================================
 // Class variables
 protected    SimulatorDataStore  cDataStore;
 protected    SimulatorDataStore.PeriphDesc cPeriphDesc;
 protected    OSCUtilities        cOSCUtilities;

 protected    SFR                 cSfrOSCCON;
 protected    long                cBitNumSCS;
 protected    long                cBitMaskSCS;
 protected    long                cBitNumIOFS;
 protected    long                cBitMaskIOFS;
 protected    long                cBitNumOSTS;
 protected    long                cBitMaskOSTS;
 protected    long                cBitNumIRCF;
 protected    long                cBitMaskIRCF;
 protected    OSCCONObserver      cOSCCONObserver;
 protected    boolean             cCanAccessOSCCON;
 protected    boolean             cInternalOSCCONWrite;// don't trigger the observer mechanism for internal cSfrOSCCON accesses

 protected    SFR                 cSfrTimer1Con;//T1CON
 protected    long                cBitNumT1On;
 protected    long                cBitMaskT1On;
 protected    Timer1Observer      cTimer1Observer;
 protected    boolean             cCanAccessTimer1;

 protected    Config              cCfgCONFIG_FOSC;
 protected    CONFIG_FOSCObserver cCONFIG_FOSCObserver;
 protected    boolean             cCanAccessCONFIG_FOSC;

 protected    Pin                 cPinCLKIN_OSC1;
 protected    String              cPinCLKINName;                 //OSC1/CLKI
 protected    boolean             cPinCLKINAcquired;
 protected    Pin                 cPinCLKOUT_OSC2;
 protected    String              cPinCLKOUTName;                //OSC2/CLKO
 protected    boolean             cPinCLKOUTAcquired;

 protected    int                 cCfgOscillatorSelect;
 protected    int                 cSystemClockSelect;
 protected    boolean             cClkOutEnabled;
 protected    boolean             cClkInEnabled;
 protected    boolean             cTimer1OSCEnabled;
 protected    String              cDetailSelect;
 
 //==============================================================================
 //==============================================================================
 public OSC18_Scheme_G(String  name)
 {
   super(name);
 }

 public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc)
 {
  super.init(dStore, pDesc);
  cDataStore = dStore;
  cPeriphDesc = pDesc;
 }

 public void configure(String detail)
 {
  //................................ a couple of utilities we'll require below
  cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);
  // This takes a copy of the detail string. A null detail throws here.
  cDetailSelect = detail.substring(0);

  //................................ register our Observer for OSCCON changes
  cOSCCONObserver = new OSCCONObserver();
  cCanAccessOSCCON = true;//make sure our flag is initialized
  cInternalOSCCONWrite = false;

  //................................ now retrieve the requisite bit info for OSCCON SFR
  cSfrOSCCON = getSFR("OSCCON");
  cSfrOSCCON.addObserver(cOSCCONObserver);

  ArrayList<String> as = new ArrayList< >();
  as.add("SCS");
  as.add("SCS0");
  cBitNumSCS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", as);
  cBitMaskSCS = OSCG_OSC_SCS_MASK;
  //..................
  try
  {
  as.clear();
  as.add("IOFS");
  cBitNumIOFS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", as);
  cBitMaskIOFS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", as, true, 1L);// always bit numbered struct
  // A -1 result from either lookup is treated like a missing bit. A zero mask then tells
  // updateStatusBits to skip IOFS.
  if ((cBitNumIOFS == -1) || (cBitMaskIOFS == -1))
  {
   cBitNumIOFS = 0;
   cBitMaskIOFS = 0;
  }
  }
  catch(Exception e)
  {//..............device without an IOFS bit
   cBitNumIOFS = 0;
   cBitMaskIOFS = 0;
  }
  //..................
  as.clear();
  as.add("OSTS");
  cBitNumOSTS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("OSCCON", as);
  cBitMaskOSTS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("OSCCON", as, true, 1L);// always bit numbered struct

  //................................ register our Observer for T1CON changes
  cTimer1Observer = new Timer1Observer();
  cCanAccessTimer1 = true;//make sure our flag is initialized

  //................................ now retrieve the requisite bit info for T1CON SFR
  cSfrTimer1Con = getSFR("T1CON");
  cSfrTimer1Con.addObserver(cTimer1Observer);

  as.clear();
  as.add("T1OSCEN");
  cBitNumT1On = cOSCUtilities.getSFRFieldBitNumFromKeyAndList("T1CON", as);
  cBitMaskT1On = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList("T1CON", as, true, 1L);// always bit numbered struct

  //................................ retrieve our all-important config fuses
  cCONFIG_FOSCObserver = new CONFIG_FOSCObserver();
  cCanAccessCONFIG_FOSC = true;//make sure our flag is initialized

  cCfgCONFIG_FOSC = getConfig("CONFIG_FOSC");
  cCfgCONFIG_FOSC.addObserver(cCONFIG_FOSCObserver);

  //................................ ...also the pins that we manipulate below
  cPinCLKIN_OSC1 = getPin("CLKIN");
  cPinCLKINName = getRealPinNameFromKeyValue("CLKIN");
  cPinCLKINAcquired = false;
  cPinCLKOUT_OSC2 = getPin("CLKOUT");
  cPinCLKOUTName = getRealPinNameFromKeyValue("CLKOUT");
  cPinCLKOUTAcquired = false;

  //................................ initialize variables we'll use later on
  cCfgOscillatorSelect = (int)OSCG_FOSC_EC;//default fuse config
  cSystemClockSelect = (int)OSCG_OSC_SCS_PRIMARY;
  cClkOutEnabled = false;
  cTimer1OSCEnabled = false;
 }


 //==============================================================================
 // Release all ownership of peripherals in case of processor change
 // This the best place to release any events that have been posted to other peripherals.
 // If a peripheral shuts down completely, its events will no longer work
public void releaseAll()
{

 if (cSfrOSCCON != null)
  cSfrOSCCON.removeObserver(cOSCCONObserver);
 if (cCfgCONFIG_FOSC != null)
  cCfgCONFIG_FOSC.removeObserver(cCONFIG_FOSCObserver);
 if (cSfrTimer1Con != null)
  cSfrTimer1Con.removeObserver(cTimer1Observer);
 //..................
 if (cPinCLKOUTAcquired && (cPinCLKOUT_OSC2 != null))//peripherals with no pins
  cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
 if (cPinCLKINAcquired && (cPinCLKIN_OSC1 != null))
  cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
}

 //==============================================================================
  //................................
 protected class CONFIG_FOSCObserver implements Config.ConfigObserver
 {
  //.........................................a Config has been changed
  public void update(ConfigEvent event)
  {
   if (cCanAccessCONFIG_FOSC)
   {
    try
    {
     // The guard is cleared in finally, so an exception inside updateOscillator cannot leave this
     // observer permanently disabled.
     cCanAccessCONFIG_FOSC = false;//re-entrancy
     long v;
     switch (event)
     {
      case CONFIG_CHANGED:
       v = cCfgCONFIG_FOSC.get();
       updateOscillator(1, v);//our Config bit-field
       break;
      default:
       break;
     }
    }
    finally
    {
     cCanAccessCONFIG_FOSC = true;
    }
   }
  }
 }

 //................................
 protected class OSCCONObserver implements SFR.SFRObserver
 {
  //.........................................this SFR has been changed
  public void update(SFR  generator, SFR.SFRObserver.SFREvent event, SFREventSource  source)
  {
   // Writes made by this class are skipped through cInternalOSCCONWrite. cCanAccessOSCCON
   // additionally blocks nested notifications while a change is being processed.
   if (cCanAccessOSCCON && !cInternalOSCCONWrite)
   {
    try
    {
     cCanAccessOSCCON = false;//re-entrancy
     switch (event)
     {
      case SFR_CHANGED:
       updateOscillator(0, cSfrOSCCON.read());//OSCCON bit-field
       break;
      default:
       break;
     }
    }
    finally
    {
     cCanAccessOSCCON = true;
    }
   }
  }
 }

 //................................
 protected class Timer1Observer implements SFR.SFRObserver
 {
  //.........................................this SFR has been changed
  public void update(SFR  generator, SFR.SFRObserver.SFREvent event, SFREventSource  source)
  {
   if (cCanAccessTimer1)
   {
    try
    {
     cCanAccessTimer1 = false;//re-entrancy
     switch (event)
     {
      case SFR_CHANGED:
       updateOscillator(14, cSfrTimer1Con.read());//T1CON bit-field
       break;
      default:
       break;
     }
    }
    finally
    {
     cCanAccessTimer1 = true;
    }
   }
  }
 }

 //................................
   protected void updateOscillator(int select, long value)
 {
  long field;

  switch(select)
  {//..........................The SCS field has changed, updating.
   case 0: // OSCCON SFR
    // SCS is read as a 2-bit field at the position looked up from device data. For example, value
    // 0x42 with cBitNumSCS 0 gives 0x42 & 3 = 2, which is internal.
    cSystemClockSelect = (int)((value >> (int)cBitNumSCS) & cBitMaskSCS);
    break;
    //..................
   case 1: // Config Fuse
    // The whole config value is kept as the FOSC selector, so it is compared directly with the
    // OSCG_FOSC_* constants (0x0..0xf).
    cCfgOscillatorSelect = (int)value;
    break;
    //..................
   case 14: // T1CON SFR
    // Field 1 means T1OSCEN is set. Any other result, including an empty mask, counts as disabled.
    field = (value >> (int)cBitNumT1On) & cBitMaskT1On;
    cTimer1OSCEnabled = (field == 0x1);
    break;
    //..................
   default:
    break;
  }

  //............................If secondary source selected and Timer1OSC not running,
  //............................ then the system clock reverts to the primary clock. Enforce
  //............................ this behavior on the OSCCON SFR.
  if (cSystemClockSelect == OSCG_OSC_SCS_SECONDARY_TIMER1 && cTimer1OSCEnabled == false)
  {
   cSystemClockSelect = 0;//turn off secondary clock and revert to primary
   // OSCCONObserver checks this flag, so the write below does not feed back into updateOscillator.
   // It is cleared right after the write, so a later write by the program is still observed.
   cInternalOSCCONWrite = true;//don't trigger our observer mechanism...yet
   long r = cSfrOSCCON.read();
   // Clearing the two low bits forces SCS back to primary. This mask is fixed at 3 and position 0,
   // not cBitMaskSCS shifted by cBitNumSCS, so it only matches OSCCON layouts where SCS sits at
   // bit 0.
   r &= ~OSCG_OSC_SCS_MASK;
   cSfrOSCCON.write(r);
   cInternalOSCCONWrite = false;
  }

  //............................if our clocking scheme or the enablement of Timer1 OSC
  //............................has changed, we must reassign ownership of the oscillator pins
  updatePinOwnership();

  //............................refresh the OSCCON status bits for the selected clock source
  updateStatusBits();
 }

 //..............................
  protected void updateStatusBits()
 {
  //............................Set the OSTS/IOFS status bits according to the selected source.
  long status;

  status = cSfrOSCCON.read();
  // OSTS is cleared first and set again only when SCS is 0, so it ends up set exactly when the
  // primary source is selected. For example, SCS=2 gives OSTS=0 and, if present, IOFS=1.
  status &= ~(0x1 << (int)cBitNumOSTS);// always assume our primary osc is off when we switch sources
  // A mask of 0 means the device data has no IOFS field, from the -1 lookup result or an exception
  // in configure. In that case IOFS is left untouched and only OSTS is managed.
  if (cBitMaskIOFS != 0)
  {//..........................the IOFS bit has been added to the data-file
   status &= ~(0x1 << (int)cBitNumIOFS);// assume our internal osc is off when we switch sources
   if ( (cSystemClockSelect == OSCG_OSC_SCS_INTERNAL) || (cSystemClockSelect == OSCG_OSC_SCS_INTERNAL_))
    status |= (0x1 << (int)cBitNumIOFS);// internal source always available
  }

  if (cSystemClockSelect == OSCG_OSC_SCS_PRIMARY)
   status |= (0x1 << (int)cBitNumOSTS);// primary source always available

  //............................update our status bits to reflect the uptime mechanism
  cInternalOSCCONWrite = true;//don't trigger our observer mechanism...yet
  cSfrOSCCON.write(status);
  cInternalOSCCONWrite = false;
 }

 //..............................
  protected void updatePinOwnership()
 {
  //............................simple translation from source to pin
  cClkOutEnabled = getOSC2IOState();
  cClkInEnabled = getOSC1IOState();

  if (cClkOutEnabled)
  {
   // Ownership is acquired only on a false-to-true transition, so repeated updates never acquire
   // the same pin twice. The acquired flag is also what releaseAll relies on.
   if (cPinCLKOUTAcquired == false)
   {
    // The flag is set before acquireOwnership, so if acquisition throws, the flag still reports
    // the pin as held.
    cPinCLKOUTAcquired = true;
    cPinCLKOUT_OSC2.acquireOwnership(cPinCLKOUTName);
    cPinCLKOUT_OSC2.setIOState(Pin.IOState.OUTPUT);
   }
  }
  else
  {
   if (cPinCLKOUTAcquired == true)
   {
    cPinCLKOUTAcquired = false;
    cPinCLKOUT_OSC2.releaseOwnership(cPinCLKOUTName);
   }
  }

  if (cClkInEnabled)
  {
   if (cPinCLKINAcquired == false)
   {
    cPinCLKINAcquired = true;
    cPinCLKIN_OSC1.acquireOwnership(cPinCLKINName);
    cPinCLKIN_OSC1.setIOState(Pin.IOState.INPUT);
   }
  }
  else
  {
   if (cPinCLKINAcquired == true)
   {
    cPinCLKINAcquired = false;
    cPinCLKIN_OSC1.releaseOwnership(cPinCLKINName);
   }
  }
 }

 //..............................the OSC2 pin can be either
 //............................... CLKO, L_OCS (RC mode) or RA6
  protected boolean getOSC2IOState()
 {
  // CLKOUT is claimed only with the primary source (SCS=0) in a mode where OSC2 is not digital
  // I/O. SCS values outside 0..3 cannot occur because of the 2-bit mask.
  boolean result = true;//unless otherwise

  //............................use secondary or internal source as required
  if ((cSystemClockSelect == OSCG_OSC_SCS_SECONDARY_TIMER1) || (cSystemClockSelect == OSCG_OSC_SCS_INTERNAL) ||
      (cSystemClockSelect == OSCG_OSC_SCS_INTERNAL_))
   result = false;//by default
  //............................if primary source selected and OSC2 is a digital i/o in this mode
  else if ((cSystemClockSelect == OSCG_OSC_SCS_PRIMARY) &&
           ((cCfgOscillatorSelect == OSCG_FOSC_ECIO) ||
            (cCfgOscillatorSelect == OSCG_FOSC_ECPIO) ||
            (cCfgOscillatorSelect == OSCG_FOSC_INTIO) ||
            (cCfgOscillatorSelect == OSCG_FOSC_INTXT) ||
            (cCfgOscillatorSelect == OSCG_FOSC_INTHS)))
   result = false;
  return result;
 }

 //..............................the OSC1 has two choices: oscillator or digital i/o
  protected boolean getOSC1IOState()
 {
  // CLKIN is released for secondary or internal sources and for the INT* FOSC modes. Unlike OSC2,
  // the EC*IO modes still claim it.
  boolean result = true;//unless otherwise

  //............................use secondary or internal source as required
  if ((cSystemClockSelect == OSCG_OSC_SCS_SECONDARY_TIMER1) || (cSystemClockSelect == OSCG_OSC_SCS_INTERNAL) ||
       (cSystemClockSelect == OSCG_OSC_SCS_INTERNAL_))
    result = false;//by default
  //............................if primary source selected and we're in internal oscillator mode
  else if ((cSystemClockSelect == OSCG_OSC_SCS_PRIMARY) &&
           ((cCfgOscillatorSelect == OSCG_FOSC_INTIO) ||
           (cCfgOscillatorSelect == OSCG_FOSC_INTCKO) ||
           (cCfgOscillatorSelect == OSCG_FOSC_INTXT) ||
           (cCfgOscillatorSelect == OSCG_FOSC_INTHS)))
    result = false;
  return result;
 }
}
