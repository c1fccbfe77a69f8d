/*
 * Builds one PIC18 oscillator scheme object, chosen by the peripheral description's first
 * parameter pattern, and hands later teardown to it. The pattern is split on commas: the second
 * field is a class letter that picks the scheme, and the third is passed to that scheme's
 * configure. A handful of named devices have their scheme and class rewritten before the choice is
 * made. deInit releases whichever scheme was built, and the two helpers query the FOSC config
 * field's width and its option names through OSCUtilities.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCUtilities;

import java.util.ArrayList;

public class OSC_18 extends PeripheralDefault {
  protected SimulatorDataStore cDataStore;
  protected SimulatorDataStore.PeriphDesc cPeriphDesc;    /* The description with parameters/pattern */
  protected OSCUtilities cOSCUtil;  /* utilities for getting fields and values */

  /**
   * Each of these stays null unless init picks its letter, so one init sets at most one of them;
   * deInit relies on the null checks to find it.
   */
  public OSC18_Scheme_A cOSCSchemeA= null;
  public OSC18_Scheme_B cOSCSchemeB= null;
  public OSC18_Scheme_C cOSCSchemeC= null;
  public OSC18_Scheme_D cOSCSchemeD= null;
  public OSC18_Scheme_E cOSCSchemeE= null;
  public OSC18_Scheme_F cOSCSchemeF= null;
  public OSC18_Scheme_G cOSCSchemeG= null;
  public OSC18_Scheme_H cOSCSchemeH= null;
  public OSC18_Scheme_I cOSCSchemeI= null;
  public OSC18_Scheme_J cOSCSchemeJ= null;
  public OSC18_Scheme_K cOSCSchemeK= null;
  public OSC18_Scheme_L cOSCSchemeL= null;
  public OSC18_Scheme_M cOSCSchemeM= null;
  public OSC18_Scheme_N cOSCSchemeN= null;
  public OSC18_Scheme_O cOSCSchemeO= null;


  public OSC_18(String name) {
    super(name);
  }

  @Override
  public void init(SimulatorDataStore dStore,
                   SimulatorDataStore.PeriphDesc pDesc) {
    super.init(dStore, pDesc);

    cDataStore = dStore;  /* keep the dataStore API */
    cPeriphDesc = pDesc;   /* keep the Description API */
    cOSCUtil = new OSCUtilities(cDataStore, cPeriphDesc);  /* keep OSC services */

    // scheme
    String[] pStr = new String[4];
    // The pattern must have at least three comma-separated fields, because pStr[1] and pStr[2] are
    // read below; the array from split replaces the one allocated above.
    pStr=pDesc.getParam(0).getPattern().split(",");
    // Holds the letter of the scheme that was built, and keeps "?" when no branch below matches.
    String dbg_classSelection = "?";
    // look for scheme 'a2' when class is 'I'
    if( ( pStr[0].equals("a2") || pStr[0].equals("A2") ) && pStr[1].equals("I") ) {
      // for these J11/J16 devices, scheme changes to 'a5' and class to 'N'
      String device = cDataStore.getDeviceName();
      // Upper-casing makes the contains tests below case-insensitive, so a name such as
      // "pic18f66j11" still matches "18F66J11".
      device = device.toUpperCase();
      // For a pattern like "a2,I,x" on one of these devices, the fields become "a5,N,x", so the
      // chain below builds OSC18_Scheme_N instead of OSC18_Scheme_I; the detail field pStr[2] is
      // left as it was.
      if( device.contains( "18F66J11" ) || device.contains( "18F66J16" ) ||
          device.contains( "18F67J11" ) || device.contains( "18F86J11" ) ||
          device.contains( "18F86J16" ) || device.contains( "18F87J11" ) ) {
         pStr[0] = "a5";
         pStr[1] = "N";
      }
    }


    // Letters are compared exactly and case-sensitively, and an unknown letter builds no scheme.
    // Every branch calls init before configure because a scheme's configure works from the data
    // store and description that init stored.
    if( pStr[1].equals("A") ) {
      cOSCSchemeA = new OSC18_Scheme_A(name);
      cOSCSchemeA.init(cDataStore, cPeriphDesc);
      cOSCSchemeA.configure(pStr[2]);
      dbg_classSelection = "A";
    }
    else if( pStr[1].equals("B") ) {
      cOSCSchemeB = new OSC18_Scheme_B(name);
      cOSCSchemeB.init(cDataStore, cPeriphDesc);
      cOSCSchemeB.configure(pStr[2]);
      dbg_classSelection = "B";
    }
    else if( pStr[1].equals("C") ) {
      cOSCSchemeC = new OSC18_Scheme_C(name);
      cOSCSchemeC.init(cDataStore, cPeriphDesc);
      cOSCSchemeC.configure(pStr[2]);
      dbg_classSelection = "C";
    }
    else if( pStr[1].equals("D") ) {
      cOSCSchemeD = new OSC18_Scheme_D(name);
      cOSCSchemeD.init(cDataStore, cPeriphDesc);
      cOSCSchemeD.configure(pStr[2]);
      dbg_classSelection = "D";
    }
    else if( pStr[1].equals("E") ) {
      cOSCSchemeE = new OSC18_Scheme_E(name);
      cOSCSchemeE.init(cDataStore, cPeriphDesc);
      cOSCSchemeE.configure(pStr[2]);
      dbg_classSelection = "E";
    }
    else if( pStr[1].equals("F") ) {
      cOSCSchemeF = new OSC18_Scheme_F(name);
      cOSCSchemeF.init(cDataStore, cPeriphDesc);
      cOSCSchemeF.configure(pStr[2]);
      dbg_classSelection = "F";
    }
    else if( pStr[1].equals("G") ) {
      cOSCSchemeG = new OSC18_Scheme_G(name);
      cOSCSchemeG.init(cDataStore, cPeriphDesc);
      cOSCSchemeG.configure(pStr[2]);
      dbg_classSelection = "G";
    }
    else if( pStr[1].equals("H") ) {
      cOSCSchemeH = new OSC18_Scheme_H(name);
      cOSCSchemeH.init(cDataStore, cPeriphDesc);
      cOSCSchemeH.configure(pStr[2]);
      dbg_classSelection = "H";
    }
    else if( pStr[1].equals("I") ) {
      cOSCSchemeI = new OSC18_Scheme_I(name);
      cOSCSchemeI.init(cDataStore, cPeriphDesc);
      cOSCSchemeI.configure(pStr[2]);
      dbg_classSelection = "I";
    }
    else if( pStr[1].equals("J") ) {
      cOSCSchemeJ = new OSC18_Scheme_J(name);
      cOSCSchemeJ.init(cDataStore, cPeriphDesc);
      cOSCSchemeJ.configure(pStr[2]);
      dbg_classSelection = "J";
    }
    else if( pStr[1].equals("K") ) {
      cOSCSchemeK = new OSC18_Scheme_K(name);
      cOSCSchemeK.init(cDataStore, cPeriphDesc);
      cOSCSchemeK.configure(pStr[2]);
      dbg_classSelection = "K";
    }
    else if( pStr[1].equals("L") ) {
      cOSCSchemeL = new OSC18_Scheme_L(name);
      cOSCSchemeL.init(cDataStore, cPeriphDesc);
      cOSCSchemeL.configure(pStr[2]);
      dbg_classSelection = "L";
    }
    else if( pStr[1].equals("M") ) {
      cOSCSchemeM = new OSC18_Scheme_M(name);
      cOSCSchemeM.init(cDataStore, cPeriphDesc);
      cOSCSchemeM.configure(pStr[2]);
      dbg_classSelection = "M";
    }
    else if( pStr[1].equals("N") ) {
      // Scheme N's configure adds observers to OSCCON, T1CON and the CONFIG_FOSC config, and looks
      // up the CLKIN and CLKOUT pins that its pin-ownership logic later acquires.
      cOSCSchemeN = new OSC18_Scheme_N(name);
      cOSCSchemeN.init(cDataStore, cPeriphDesc);
      cOSCSchemeN.configure(pStr[2]);
      dbg_classSelection = "N";
    }
    else if( pStr[1].equals("O") ) {
      cOSCSchemeO = new OSC18_Scheme_O(name);
      cOSCSchemeO.init(cDataStore, cPeriphDesc);
      cOSCSchemeO.configure(pStr[2]);
      dbg_classSelection = "O";
    }

  }

  @Override
  public void deInit() {

    // The base class is de-initialised first, and then the chosen scheme drops its observers and
    // pins.
    super.deInit();

    if( cOSCSchemeA != null ) {cOSCSchemeA.releaseAll();}
    if( cOSCSchemeB != null ) {cOSCSchemeB.releaseAll();}
    if( cOSCSchemeC != null ) {cOSCSchemeC.releaseAll();}
    if( cOSCSchemeD != null ) {cOSCSchemeD.releaseAll();}
    if( cOSCSchemeE != null ) {cOSCSchemeE.releaseAll();}
    if( cOSCSchemeF != null ) {cOSCSchemeF.releaseAll();}
    if( cOSCSchemeG != null ) {cOSCSchemeG.releaseAll();}
    if( cOSCSchemeH != null ) {cOSCSchemeH.releaseAll();}
    if( cOSCSchemeI != null ) {cOSCSchemeI.releaseAll();}
    if( cOSCSchemeJ != null ) {cOSCSchemeJ.releaseAll();}
    if( cOSCSchemeK != null ) {cOSCSchemeK.releaseAll();}
    if( cOSCSchemeL != null ) {cOSCSchemeL.releaseAll();}
    if( cOSCSchemeM != null ) {cOSCSchemeM.releaseAll();}
    // Scheme N's releaseAll removes its three observers and releases only those clock pins it had
    // acquired.
    if( cOSCSchemeN != null ) {cOSCSchemeN.releaseAll();}
    if( cOSCSchemeO != null ) {cOSCSchemeO.releaseAll();}
  }

  /**
   * Searches the "CONFIGFOSC" key with the names FOSC and FOSC0, so devices that name the field
   * either way give a width; the long result is narrowed to int.
   */
  protected int getFOSCWidth() {
    ArrayList<String> names = new ArrayList<String>();

    // this is a set list for FOSC config search
    names.add("FOSC");
    names.add("FOSC0");

    return (int) cOSCUtil.getConfigFieldWidthFromKeyAndList("CONFIGFOSC",names);
  }

  /*  Use to check FOSC ConfigFieldDesc items for a short name that contains 'CONTENT', returns 'true' if so */
  protected boolean doesFOSCContainText( String content ) {

    boolean found = false;

    ArrayList<String> names = new ArrayList<String>();

    names.add( "FOSC" );
    names.add( "FOSC0" );

    // The same name list as getFOSCWidth is used, so both helpers see the same config field.
    SimulatorDataStore.ConfigFieldDesc cfd = cOSCUtil.getConfigFielDescFromKeyAndList( "CONFIGFOSC", names );

    int count = cfd.getNumOptions();
    for( int i = 0; i < count; i++ ) {

      // This is a case-sensitive substring test on each option's name; for example, content "PLL"
      // matches an option named "HSPLL". The loop stops at the first hit, and a field with zero
      // options returns false.
      if( ( cfd.getOption( i ).getName()).contains( content ) ) {

        found = true;
        break;
      }

    }

    return found;

  }
}
