package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCHandlerInterface;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCUtilities;

import java.util.ArrayList;

/**
 * Oscillator handler for scheme class 'N': tracks config FOSC, the OSCCON SCS field and Timer1's
 * T1OSCEN, then decides whether the CLKIN and CLKOUT pins are owned by the oscillator and keeps
 * the OSCCON status bits in step.
 */
public class OSC18_Scheme_N extends PeripheralDefault implements OSCHandlerInterface {

  // FOSCSEL - Oscillator Selection values

  public static final long OSCN_FOSC_INTOSCIO = 0x00;
  public static final long OSCN_FOSC_INTOSCCLKOUT = 0x01;
  public static final long OSCN_FOSC_INTOSCPLLIO = 0x02;
  public static final long OSCN_FOSC_INTOSCPLLCLKOUT = 0x03;
  public static final long OSCN_FOSC_HS = 0x04;
  public static final long OSCN_FOSC_HSPLL = 0x05;
  public static final long OSCN_FOSC_ECCLKOUT = 0x06;
  public static final long OSCN_FOSC_ECPLLCLKOUT = 0x07;

  // OSCCON - Oscillator Control

  public static final long OSCN_OSC_SCS_MASK = 0x03;
  public static final long OSCN_OSC_SCS_PRIMARY = 0x00;
  public static final long OSCN_OSC_SCS_SECONDARY_TIMER1 = 0x01;
  public static final long OSCN_OSC_SCS_PRIMARY_TOO = 0x02;
  public static final long OSCN_OSC_SCS_INTERNAL = 0x03;

  public static final long OSCN_OSC_IOFS_MASK = 0x04;
  public static final long OSCN_OSC_IOFS_STABLE = 0x04;

  public static final long OSCN_OSC_OSTS_MASK = 0x08;
  public static final long OSCN_OSC_OSTS_PRIMARY_RUNNING = 0x08;

  /* OSC18_Scheme_N data store items */

  protected SimulatorDataStore cDataStore;
  protected SimulatorDataStore.PeriphDesc cPeriphDesc;			 /* The description with paramaters/pattern */
  protected OSCUtilities cOSCUtilities;  /* a class of utilities for OSC bit manipulations */

  // OSCCON - Oscillator Control: These members are used to control updating the current frequency

  /* 'OSCCON', Oscillator Control, register control items */
  protected SFR cSfrOSCCON;
  protected long cBitNumSCS;
  protected long cBitMaskSCS;
  protected long cBitNumIOFS;
  protected long cBitMaskIOFS;
  protected long cBitNumOSTS;
  protected long cBitMaskOSTS;
  protected long cBitNumIRCF;
  protected long cBitMaskIRCF;
  protected OSCCONObserver cOSCCONObserver;         /* The SFR observer of a group of register items */
  protected boolean cCanAccessOSCCON;               /* needed by each SFR observer */
  protected boolean cInternalOSCCONWrite;           /* and some extra flags for internal SFR updating */

  // Timer1 OSC:

  protected SFR cSfrTimer1Con;                      /* The register items for Timer1 control */
  protected long cBitNumT1On;
  protected long cBitMaskT1On;
  protected Timer1Observer cTimer1Observer;         /* The SFR observer of a group of register items */
  protected boolean cCanAccessTimer1;               /* needed by each SFR observer */

  // Config FOSC: These members are used to control updating the current frequency

  /* CONFIG_FOSC registers items */
  protected Config cCfgCONFIG_FOSC;
  protected CONFIG_FOSCObserver cCONFIG_FOSCObserver;
  protected boolean cCanAccessCONFIG_FOSC;

  // These data store items are for the pin pin CLKIN (OSC1) control

  protected Pin cPinCLKIN_OSC1;
  protected String cPinCLKINName;
  protected boolean cPinCLKINAcquired;

  // These data store items are for the pin pin CLKOUT (OSC2) control

  protected Pin cPinCLKOUT_OSC2;
  protected String cPinCLKOUTName;
  protected boolean cPinCLKOUTAcquired;

  /* These data store items are for maintaining the most recent states of key bit selections,
        updated only by those items marked as [BITS] when selections are updated */
  protected int cCfgOscillatorSelect;
  protected int cSystemClockSelect;
  protected boolean cClkOutEnabled;
  protected boolean cClkInEnabled;
  protected boolean cTimer1OSCEnabled;
  protected String cDetailSelect;
  ////////////////////////////////////////////////////////////////

  public OSC18_Scheme_N( String name ) {
    super(name);
  }


  @Override
  public void init( SimulatorDataStore dStore,
                    SimulatorDataStore.PeriphDesc pDesc )
  {
    super.init( dStore, pDesc );

    cDataStore = dStore;
    cPeriphDesc = pDesc;
  }

  @Override
  public void configure( String detail )
  {
    cOSCUtilities = new OSCUtilities( cDataStore, cPeriphDesc );

    cDetailSelect = detail.substring(0);

    cOSCCONObserver = new OSCCONObserver();
    cCanAccessOSCCON = true;
    // Set only around internal OSCCON writes so that those writes do not trigger updateOscillator.
    cInternalOSCCONWrite = false;  // We can use this flag to protect update loops from recursion
    cSfrOSCCON = getSFR( "OSCCON" );
    cSfrOSCCON.addObserver( cOSCCONObserver );

    ArrayList<String> names = new ArrayList<String>();

    // Get register items for device

    names.add( "SCS" );
    names.add( "SCS0" );
    cBitNumSCS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList( "OSCCON", names );
    cBitMaskSCS = OSCN_OSC_SCS_MASK;

    // Some devices have no IOFS field; a lookup result of -1 or an exception leaves the mask at 0,
    // which updateStatusBits reads as "not implemented".
    try {

      names.clear();
      names.add( "IOFS" );
      cBitNumIOFS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList( "OSCCON", names );
      cBitMaskIOFS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList( "OSCCON", names, true, 1 );

      if( cBitNumIOFS == -1 || cBitMaskIOFS == -1 ) {

        cBitNumIOFS = 0;
        cBitMaskIOFS = 0;

      }

    } catch (Exception e) {

      cBitNumIOFS = 0;
      cBitMaskIOFS = 0;
    }

    names.clear();
    names.add( "OSTS" );
    cBitNumOSTS = cOSCUtilities.getSFRFieldBitNumFromKeyAndList( "OSCCON", names );
    cBitMaskOSTS = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList( "OSCCON", names, true, 1 );


    // T1CON - Timer1 Control

    cTimer1Observer = new Timer1Observer();
    cCanAccessTimer1 = true;
    cSfrTimer1Con = getSFR( "T1CON" );
    cSfrTimer1Con.addObserver( cTimer1Observer );

    /* pull data for T1OSCEN */
    names.clear();
    names.add( "T1OSCEN" );
    cBitNumT1On = cOSCUtilities.getSFRFieldBitNumFromKeyAndList( "T1CON", names );
    cBitMaskT1On = cOSCUtilities.getSFRFieldUnadjustedBitMaskFromKeyAndList( "T1CON", names, true, 1 );

    // Config FOSC: These members are used to control updating the current frequency

    cCONFIG_FOSCObserver = new CONFIG_FOSCObserver();
    cCanAccessCONFIG_FOSC = true;
    cCfgCONFIG_FOSC = getConfig( "CONFIG_FOSC" );
    cCfgCONFIG_FOSC.addObserver( cCONFIG_FOSCObserver );

    // These data store items are for the pin pin CLKIN (OSC1) control

    cPinCLKIN_OSC1 = getPin( "CLKIN" );
    cPinCLKINName = getRealPinNameFromKeyValue( "CLKIN" );
    cPinCLKINAcquired = false;

    // These data store items are for the pin pin CLKOUT (OSC2) control

    cPinCLKOUT_OSC2 = getPin( "CLKOUT" );
    cPinCLKOUTName = getRealPinNameFromKeyValue( "CLKOUT" );
    cPinCLKOUTAcquired = false;

    // force the code to update default oscillator state (See updateOscillator().)
    cCfgOscillatorSelect = 7;
    cSystemClockSelect = 0;
    cClkOutEnabled = false;
    cTimer1OSCEnabled = false;
  } // end of  configure( String detail )

  public void releaseAll(){

    if( cSfrOSCCON != null ) {

      cSfrOSCCON.removeObserver( cOSCCONObserver );
    }

    if( cCfgCONFIG_FOSC != null ) {

      cCfgCONFIG_FOSC.removeObserver( cCONFIG_FOSCObserver );
    }

    if( cSfrTimer1Con != null ) {

      cSfrTimer1Con.removeObserver( cTimer1Observer );
    }

    // A pin is released only if this class acquired it, so ownership held by other peripherals is
    // not touched.
    if( cPinCLKOUTAcquired && cPinCLKOUT_OSC2 != null ) {

      cPinCLKOUT_OSC2.releaseOwnership( cPinCLKOUTName );
    }

    if( cPinCLKINAcquired && cPinCLKIN_OSC1 != null ) {

      cPinCLKIN_OSC1.releaseOwnership( cPinCLKINName );
    }

  } // end of  releaseAll()

  ////////
  // 'Config FOSC' - bit change observation

  protected class CONFIG_FOSCObserver implements Config.ConfigObserver {

    @Override
    public void update( Config.ConfigObserver.ConfigEvent event ) {

      // The access flag drops nested events raised while this update runs; finally restores it
      // even when updateOscillator throws.
      if( cCanAccessCONFIG_FOSC ) {
        try {  // finally at bottom

          cCanAccessCONFIG_FOSC = false;

          switch( event ) {

            case CONFIG_CHANGED:

              long value = cCfgCONFIG_FOSC.get();

              updateOscillator( 1, value );

              break;

            default:
              break;
          }; // end of switch

        } finally {

          cCanAccessCONFIG_FOSC = true;
        }
      } // end of if( cCanAccessCONFIG_FOSC )
    } // end of public void update( ConfigEvent event )
  } // end of class CONFIG_FOSCObserver


  ////////
  // 'OSCCON' - bit change observation

  protected class OSCCONObserver implements SFR.SFRObserver {

    @Override
    public void update( SFR generator,
                        SFR.SFRObserver.SFREvent event,
                        SFR.SFRObserver.SFREventSource source )
    {

      // Events are ignored both during nested handling and during this class's own OSCCON writes.
      if( cCanAccessOSCCON && !cInternalOSCCONWrite ) {
        try {  // finally at bottom

          cCanAccessOSCCON = false;

          switch( event ) {

            case SFR_CHANGED:

              updateOscillator( 0, cSfrOSCCON.read() );

              break;

            default:
              break;
          }; // end of switch

        } finally {

          cCanAccessOSCCON = true;
        }
      } // end of if( cCanAccessOSCCON && !cInternalOSCCONWrite )

    } // end of public void update( SFR generator, SFREvent event, SFREventSource source )

  } // end of class OSCCONObserver

  ////////
  // 'Timer1Observer' - bit change observation

  protected class Timer1Observer implements SFR.SFRObserver {

    @Override
    public void update( SFR generator,
                        SFR.SFRObserver.SFREvent event,
                        SFR.SFRObserver.SFREventSource source )
    {

      if( cCanAccessTimer1 ) {
        try {  // finally at bottom

          cCanAccessTimer1 = false;

          switch( event ) {

            case SFR_CHANGED:

              updateOscillator( 14, cSfrTimer1Con.read() );

              break;

            default:
              break;
          }; // end of switch( event )

        } finally {

          cCanAccessTimer1 = true;
        }
      } // end of if( cCanAccessTimer1 )
    }; // end of public void update( SFR generator, SFREvent event, SFREventSource source )
  }; // end of class Timer1Observer


  //
  // This method should be called whenever the data stored by the cCfg bind in the config shadow register changes.
  //
  // This method updates the oscillator according to the config FOSC bits and the oscillator control bits
  //
  // [BITS]    MAY WRITE PIN OWNERSHIP BELOW
  protected void updateOscillator( int select, long value )
  {

    switch( select ) {

      case 0:  // real SRF

        // SCS is taken with the fixed two-bit mask, so cSystemClockSelect is always in the range 0
        // to 3.
        cSystemClockSelect = (int) ( ( value >> (int)cBitNumSCS ) & cBitMaskSCS );
        break;

      case 1:  // config FOSC

        /*[BITS]*/ cCfgOscillatorSelect = (int)value;

        break;

      case 14:   /* Timer1 control, [BITS], see below */

        {
          // With a one-bit unadjusted mask the field is 0 or 1, so 1 alone means the Timer1
          // oscillator is enabled.
          long field = ( value >> (int)cBitNumT1On ) & cBitMaskT1On;
          cTimer1OSCEnabled = ( field == 1 );
        }
        break;

      default:
        break;

    }; // end of select( select )

    /* if the current SFR SCS selection is 'secondary', but the T1 bit doesn't
            enable a secondary, then we'll default back to primary. */

    if( cSystemClockSelect == 0x01 && !cTimer1OSCEnabled ) {

      cSystemClockSelect = 0x00;

      /* and, to reflect reality to the user, we'll force the OSCCON
      			register to reflect the change from 'secondary' back to 'primary';
      			but be sure to observe the flag cInternalOSCCONWrite while doing this. */

      cInternalOSCCONWrite = true;

      long regValue = cSfrOSCCON.read();

      /* Clear the clock source select bits */

      regValue &= ~OSCN_OSC_SCS_MASK;

      // Clearing both SCS bits writes 00, the primary selection; the other OSCCON bits keep their
      // read value.
      cSfrOSCCON.write( regValue );

      cInternalOSCCONWrite = false;

    }

    // Pin ownership must be settled after cSystemClockSelect has its final value, since the
    // getOSCxIOState checks read it.
    updatePinOwnership();
    updateStatusBits();
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////

  protected void updateStatusBits() {

    long status;

    // clear the bits first.

    status = cSfrOSCCON.read() & ~( 1 << cBitNumOSTS ); // clear OSTS bit

    // A zero mask means IOFS is absent on this device, as set in configure, so that bit is left
    // alone.
    if( cBitMaskIOFS != 0x00 ) {  // if field is implemented

      status &= (long)~( 1 << cBitNumIOFS );  // clear IOFS bit

      if( cSystemClockSelect == OSCN_OSC_SCS_INTERNAL ) {

        status |= ( 1 << cBitNumIOFS );  // set IOFS bit
      }

    } // end of if( cBitMaskIOFS != 0x00 )


    if( cSystemClockSelect == OSCN_OSC_SCS_PRIMARY ) {

      status |= ( 1 << cBitNumOSTS );  // set OSTS bit
    }

    // This guarded write stops the OSCCON observer from re-entering updateOscillator through its
    // own status update.
    cInternalOSCCONWrite = true;

    cSfrOSCCON.write( status );

    cInternalOSCCONWrite = false;

  } // end of protected void updateStatusBits()

  //
  // This method should only be needed when either the Osc Control bits (SCS)
  // or the Config FOSC bits change.
  //
  // [BITS]
  protected void updatePinOwnership() {

    // If either of the pin are being written to, these will change, but
    // we don't really care in this class, we just need to know what these
    // are before we can determine what the pin's settings should be.

    cClkOutEnabled = getOSC2IOState(); /* This CAN change the direction of the pin */

    cClkInEnabled = getOSC1IOState(); /* This CAN change the direction of the pin */

    /* Changing pin ownerships only involves getting either acquiring the pin
           in which case its 'get' logic is accessed OR releasing the pin, in which
           case, 'get' of this pin then defaults to the lat value for the associated pin.
          */

    /* For the clock out LAT only */

    if( cClkOutEnabled ) {
      // The acquired flag keeps acquire and release balanced, so a pin is taken or given back once
      // per state change and not on every update.
      if( !cPinCLKOUTAcquired ) {

        // The flag is set before acquiring so that releaseAll releases the pin even when only part
        // of this sequence has run.
        cPinCLKOUTAcquired = true;
        cPinCLKOUT_OSC2.acquireOwnership( cPinCLKOUTName );
        cPinCLKOUT_OSC2.setIOState( Pin.IOState.OUTPUT );

      }
    } else {
      if( cPinCLKOUTAcquired ) {

        cPinCLKOUTAcquired = false;
        cPinCLKOUT_OSC2.releaseOwnership( cPinCLKOUTName );

      }
    }

    if( cClkInEnabled ) {
      if( !cPinCLKINAcquired ) {

        cPinCLKINAcquired = true;
        cPinCLKIN_OSC1.acquireOwnership( cPinCLKINName );
        cPinCLKIN_OSC1.setIOState( Pin.IOState.INPUT );

      }
    } else {
      if( cPinCLKINAcquired ) {

        cPinCLKINAcquired = false;
        cPinCLKIN_OSC1.releaseOwnership( cPinCLKINName );

      }
    }
  } // end of protected void updatePinOwnership()

  ////////////////////////////////////////////////////////////////////////////////////////////////

  // advisable to call this method with the local CLK state parameter after computing the new value based on other recent changes that may have taken place

  protected boolean getOSC2IOState() {

    // CLKOUT is driven only when SCS is neither secondary nor internal, and either SCS is not a
    // primary value or FOSC is other than 0x00 or 0x02. Example: SCS=0, FOSC=0x01 gives true;
    // SCS=0, FOSC=0x02 gives false.
    if( cSystemClockSelect != OSC18_Scheme_N.OSCN_OSC_SCS_SECONDARY_TIMER1 &&  /* Secondary Oscillator */
            cSystemClockSelect != OSC18_Scheme_N.OSCN_OSC_SCS_INTERNAL &&  /* Internal Oscillator */
            ( ( cSystemClockSelect != OSC18_Scheme_N.OSCN_OSC_SCS_PRIMARY && cSystemClockSelect != OSC18_Scheme_N.OSCN_OSC_SCS_PRIMARY_TOO ) ||
                    ( cCfgOscillatorSelect != 0x00 && cCfgOscillatorSelect != 0x02 ) ) ) {

      // pin is taken over as the clock output
      return true;
    }

    return false;
  } // end of protected boolean getOSC2IOState();

  // advisable to call this method with the local CLK state parameter after computing the new value based on other recent changes that may have taken place

  protected boolean getOSC1IOState() {

    // CLKIN is taken for the same SCS values as CLKOUT, but for the primary SCS values only when
    // FOSC is 0x04 or above, because FOSC 0x00 to 0x03 leave CLKIN as I/O. Example: SCS=0,
    // FOSC=0x04 gives true; SCS=0, FOSC=0x03 gives false.
    if( cSystemClockSelect != OSC18_Scheme_N.OSCN_OSC_SCS_SECONDARY_TIMER1 &&  /* Secondary Oscillator */
            cSystemClockSelect != OSC18_Scheme_N.OSCN_OSC_SCS_INTERNAL &&  /* Internal Oscillator */
            ( ( cSystemClockSelect != OSC18_Scheme_N.OSCN_OSC_SCS_PRIMARY && cSystemClockSelect != OSC18_Scheme_N.OSCN_OSC_SCS_PRIMARY_TOO ) ||
                    ( cCfgOscillatorSelect != 0x00 && cCfgOscillatorSelect != 0x01 && cCfgOscillatorSelect != 0x02 && cCfgOscillatorSelect != 0x03 ) ) ) {

      // pin is taken over as the clock input
      return true;
    }

    return false;
  } // end of protected boolean getOSC1IOState();

}
