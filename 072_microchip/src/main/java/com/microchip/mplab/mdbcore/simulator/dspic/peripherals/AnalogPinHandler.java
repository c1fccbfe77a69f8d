package com.microchip.mplab.mdbcore.simulator.dspic.peripherals;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Mirrors the ANSx and ADPCFGx registers onto the pins, keeping each pin's analog or digital state
 * in step with the bits that control it.
 */
public class AnalogPinHandler extends PeripheralDefault {

  /**
   * Row p is port A to G and column b is the bit, so the field name of bit 5 on port C is found at
   * [2][5].
   */
  private final String[][] PATTERN_ANS =
  {
    { "ANSA0", "ANSA1", "ANSA2",  "ANSA3", "ANSA4", "ANSA5", "ANSA6", "ANSA7", "ANSA8", "ANSA9", "ANSA10", "ANSA11", "ANSA12", "ANSA13", "ANSA14", "ANSA15" },
    { "ANSB0", "ANSB1", "ANSB2",  "ANSB3", "ANSB4", "ANSB5", "ANSB6", "ANSB7", "ANSB8", "ANSB9", "ANSB10", "ANSB11", "ANSB12", "ANSB13", "ANSB14", "ANSB15" },
    { "ANSC0", "ANSC1", "ANSC2",  "ANSC3", "ANSC4", "ANSC5", "ANSC6", "ANSC7", "ANSC8", "ANSC9", "ANSC10", "ANSC11", "ANSC12", "ANSC13", "ANSC14", "ANSC15" },
    { "ANSD0", "ANSD1", "ANSD2",  "ANSD3", "ANSD4", "ANSD5", "ANSD6", "ANSD7", "ANSD8", "ANSD9", "ANSD10", "ANSD11", "ANSD12", "ANSD13", "ANSD14", "ANSD15" },
    { "ANSE0", "ANSE1", "ANSE2",  "ANSE3", "ANSE4", "ANSE5", "ANSE6", "ANSE7", "ANSE8", "ANSE9", "ANSE10", "ANSE11", "ANSE12", "ANSE13", "ANSE14", "ANSE15" },
    { "ANSF0", "ANSF1", "ANSF2",  "ANSF3", "ANSF4", "ANSF5", "ANSF6", "ANSF7", "ANSF8", "ANSF9", "ANSF10", "ANSF11", "ANSF12", "ANSF13", "ANSF14", "ANSF15" },
    { "ANSG0", "ANSG1", "ANSG2",  "ANSG3", "ANSG4", "ANSG5", "ANSG6", "ANSG7", "ANSG8", "ANSG9", "ANSG10", "ANSG11", "ANSG12", "ANSG13", "ANSG14", "ANSG15" }
  };

  private final String[] PATTERN_PCFG =
  {
    "PCFG0", "PCFG1", "PCFG2",  "PCFG3", "PCFG4", "PCFG5", "PCFG6", "PCFG7",
    "PCFG8", "PCFG9", "PCFG10", "PCFG11", "PCFG12", "PCFG13", "PCFG14", "PCFG15",
    "PCFG16", "PCFG17", "PCFG18", "PCFG19", "PCFG20", "PCFG21", "PCFG22", "PCFG23",
    "PCFG24", "PCFG25", "PCFG26", "PCFG27", "PCFG28", "PCFG29", "PCFG30", "PCFG31"
  };

  private final String[] PATTERN_PIN_AN =
  {
      "AN0", "AN1", "AN2",  "AN3", "AN4", "AN5", "AN6", "AN7",
      "AN8", "AN9", "AN10", "AN11", "AN12", "AN13", "AN14", "AN15",
      "AN16", "AN17", "AN18", "AN19", "AN20", "AN21", "AN22", "AN23",
      "AN24", "AN25", "AN26", "AN27", "AN28", "AN29", "AN30", "AN31"
  };

  /**
   * Laid out like the ANSx field names, so [p][b] names the port pin that bit b of that port's
   * ANSx register controls.
   */
  private final String[][] PATTERN_PIN_RX =
  {
    { "RA0", "RA1", "RA2",  "RA3", "RA4", "RA5", "RA6", "RA7", "RA8", "RA9", "RA10", "RA11", "RA12", "RA13", "RA14", "RA15" },
    { "RB0", "RB1", "RB2",  "RB3", "RB4", "RB5", "RB6", "RB7", "RB8", "RB9", "RB10", "RB11", "RB12", "RB13", "RB14", "RB15" },
    { "RC0", "RC1", "RC2",  "RC3", "RC4", "RC5", "RC6", "RC7", "RC8", "RC9", "RC10", "RC11", "RC12", "RC13", "RC14", "RC15" },
    { "RD0", "RD1", "RD2",  "RD3", "RD4", "RD5", "RD6", "RD7", "RD8", "RD9", "RD10", "RD11", "RD12", "RD13", "RD14", "RD15" },
    { "RE0", "RE1", "RE2",  "RE3", "RE4", "RE5", "RE6", "RE7", "RE8", "RE9", "RE10", "RE11", "RE12", "RE13", "RE14", "RE15" },
    { "RF0", "RF1", "RF2",  "RF3", "RF4", "RF5", "RF6", "RF7", "RF8", "RF9", "RF10", "RF11", "RF12", "RF13", "RF14", "RF15" },
    { "RG0", "RG1", "RG2",  "RG3", "RG4", "RG5", "RG6", "RG7", "RG8", "RG9", "RG10", "RG11", "RG12", "RG13", "RG14", "RG15" }
  };

  private final String[] PATTERN_SFR_ADPCFGH = { "AD1PCFGH", "AD2PCFGH" };
  /**
   * Each entry is an alternation of register names, so a part that calls its only register ADPCFG
   * still fills slot 0.
   */
  private final String[] PATTERN_SFR_ADPCFGL = { "AD1PCFGL|ADPCFG|ADPCFGL", "AD2PCFGL" };
  private final String[] PATTERN_SFR_ANS = { "ANSA|ANSELA", "ANSB|ANSELB", "ANSC|ANSELC", "ANSD|ANSELD", "ANSE|ANSELE", "ANSF|ANSELF", "ANSG|ANSELG" };

  private final int ANS_ANALOG = 0; // ANSx=0
  private final int ANS_DIGITAL = 1; // ANSx=1

  private final int PCFG_ANALOG = 0; // PCFGx=0
  private final int PCFG_DIGITAL = 1; // PCFGx=1

  private final int MAX_ADCS = 2; // 1 or 2 ADC modules
  private final int MAX_ANX_PINS = 32; // PCFG0 - PCFG31
  private final int MAX_PORTS = 7; // A-G
  private final int WORD_SIZE = 16;

  // mirror of ANSx and ADPCFG register values for AD1 and AD2, for configuring the pins:
  private int[][] aphANS = new int[MAX_PORTS][WORD_SIZE]; // analog pin handler ANSx
  /**
   * Indexed [adc][ANx]; entries 0 to 15 come from the low register and 16 to 31 from the high one.
   */
  private int[][] aphPCFG = new int[MAX_ADCS][MAX_ANX_PINS]; // analog pin handler PCFGx

  /**
   * A true entry means the field exists and, after the sanity check, that a pin is mapped to it.
   */
  private boolean[][] hasANS = new boolean[MAX_PORTS][WORD_SIZE]; // hasANx cached
  private boolean[][] hasPCFG = new boolean[MAX_ADCS][MAX_ANX_PINS]; // hasPCFGx cached

  private ObserverADPCFGH[] observerADPCFGH = new ObserverADPCFGH[MAX_ADCS];
  private ObserverADPCFGL[] observerADPCFGL = new ObserverADPCFGL[MAX_ADCS];
  private ObserverANS[] observerANS = new ObserverANS[MAX_PORTS];

  private Pin[] pinAN  = new Pin[MAX_ANX_PINS];
  private Pin[][] pinRX  = new Pin[MAX_PORTS][WORD_SIZE];

  private SFR[] sfrADPCFGL = new SFR[MAX_ADCS]; // ADPCFGL or AD1PCFGL or AD2PCFGL
  private SFR[] sfrADPCFGH = new SFR[MAX_ADCS]; // AD1PCFGH or AD2PCFGH
                                                // if a single-ADC part, just use element 0 of the array.  ADC# = ADC1.
  private SFR[] sfrANS = new SFR[MAX_PORTS];

  public AnalogPinHandler(String routineName) {
    super(routineName);
  }

  /* (non-Javadoc)
   * @see com.microchip.mplab.mdbcore.simulator.PeripheralDefault#init(com.microchip.mplab.mdbcore.simulator.SimulatorDataStore, com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphDesc)
   */
  @Override
  public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
    super.init(ds, pd);

    // get the ANS registers
    for ( int p = 0; p < MAX_PORTS; p++ ) {
      // A port without any of these register names leaves a null slot, and every later loop skips
      // it.
      sfrANS[p] = retrieveSFR(PATTERN_SFR_ANS[p]);
    }

    // get the ADPCFG registers
    for ( int a = 0; a < MAX_ADCS; a++ ) {
      sfrADPCFGH[a] = retrieveSFR(PATTERN_SFR_ADPCFGH[a]);
      sfrADPCFGL[a] = retrieveSFR(PATTERN_SFR_ADPCFGL[a]);
    }

    // check to see if the ANSx registers have their corresponding bits
    for ( int p = 0; p < MAX_PORTS; p++ ) {
      if ( sfrANS[p] != null ) { // PORT has register
        for ( int b = 0; b < WORD_SIZE; b++ ) { // register is a word
          hasANS[p][b] = sfrANS[p].hasField( PATTERN_ANS[p][b] );
        }
      }
    }

    // check to see if the ADPCFGx registers have their corresponding bits
    for ( int a = 0; a < MAX_ADCS; a++ ) {
      if ( sfrADPCFGL[a] != null ) { // register is low
        for ( int b = 0; b < WORD_SIZE; b++ ) { // register low contains ANx bits 0 to 15
          hasPCFG[a][b] = sfrADPCFGL[a].hasField( PATTERN_PCFG[b] );
        }
      }
      if ( sfrADPCFGH[a] != null ) { // register is high
        // Bits 16 to 31 live in the high register, so AN20 is looked up there under the field name
        // PCFG20.
        for ( int b = WORD_SIZE; b < 2 * WORD_SIZE; b++ ) { // register high contains ANx bits 16 to 31
          hasPCFG[a][b] = sfrADPCFGH[a].hasField( PATTERN_PCFG[b] );
        }
      }
    }
    /**
     * make sure this class does not make assumptions, and check which pins exist on this code instance.
     */
    for ( int a = 0; a < MAX_ANX_PINS; a++ ) { // AN#
      // A null slot means this device has no pin with that AN name.
      pinAN[a] = retrievePin( PATTERN_PIN_AN[a] );
    }
    for ( int p = 0; p < MAX_PORTS; p++ ) { // ANSx:RP#
      for ( int b = 0; b < WORD_SIZE; b++ ) { // register is a word
        if ( hasANS[p][b] ) { // we only care about Rx pins whose ANSx bits exist
          for ( int a = 0; a < MAX_ANX_PINS; a++ ) { // AN#
            if ( pinAN[a] != null ) {
              // An Rx pin is mapped only if it is also one of the AN pins, so a digital-only port
              // pin stays null.
              if ( pinAN[a].isNamed( PATTERN_PIN_RX[p][b] ) ) {
                pinRX[p][b] = pinAN[a]; // only pins that are actually present are mapped
                break;
              }
            }
          }
        }
      }
    }
    // Must run after the pins are looked up and before the observers are built, because the
    // observers dereference pins wherever a has flag is true.
    sanityCheck();
    // now add the AD observers in the pairs of ANSx and ADPCFGx registers
    for ( int p = 0; p < MAX_PORTS; p++ ) {
      if ( sfrANS[p] != null ) {
        // The observer constructor reads the current register value and sets the pins, so pins
        // match the register before the first change event.
        observerANS[p] = new ObserverANS( p );
        sfrANS[p].addObserver( observerANS[p] ); // SYNCHRONIZE ALL REGISTERS
      }
    }
    for ( int a = 0; a < MAX_ADCS; a++ ) {
      if ( sfrADPCFGH[a] != null ) {
        observerADPCFGH[a] = new ObserverADPCFGH( a );
        sfrADPCFGH[a].addObserver( observerADPCFGH[a] ); // SYNCHRONIZE ALL REGISTERS
      }
      if ( sfrADPCFGL[a] != null ) {
        observerADPCFGL[a] = new ObserverADPCFGL( a );
        sfrADPCFGL[a].addObserver( observerADPCFGL[a] ); // SYNCHRONIZE ALL REGISTERS
      }
    }
  }

  @Override
  public void deInit() {
    // Observers are removed and cleared so a later init starts without stale listeners on the
    // registers.
    for ( int p = 0; p < MAX_PORTS; p++ ) {
      if ( sfrANS[p] != null ) {
        if ( observerANS[p] != null ) {
          sfrANS[p].removeObserver( observerANS[p] );
          observerANS[p] = null;
        }
      }
    }
    for ( int a = 0; a < MAX_ADCS; a++ ) {
      if ( sfrADPCFGH[a] != null ) {
        if ( observerADPCFGH[a] != null ) {
          sfrADPCFGH[a].removeObserver( observerADPCFGH[a] );
          observerADPCFGH[a] = null;
        }
      }
      if ( sfrADPCFGL[a] != null ) {
        if ( observerADPCFGL[a] != null ) {
          sfrADPCFGL[a].removeObserver( observerADPCFGL[a] );
          observerADPCFGL[a] = null;
        }
      }
    }
    super.deInit();
  }

  /**
   * drops PCFGx and ANSx bits whose pins are not present on this device
   */
  private void sanityCheck() {
    for ( int a = 0; a < MAX_ADCS; a++ ) { // ADC#
      for ( int b = 0; b < MAX_ANX_PINS; b++ ) { // PCFGx
        if ( hasPCFG[a][b] ) {
          // A field without a pin is dropped, so no update path dereferences a null pin.
          if ( pinAN[b] == null ) { // the corresponding ANx pin doesn't have a real pin controlling it.
            hasPCFG[a][b] = false; // so deny the ADC module from controlling this PCFGx
          }
        }
      }
    }
    for ( int p = 0; p < MAX_PORTS; p++ ) { // Px
      for ( int b = 0; b < WORD_SIZE; b++ ) { // ANSx
        if ( hasANS[p][b] ) {
          if ( pinRX[p][b] == null ) { // the corresponding Rx pin doesn't have a real pin controlling it.
            hasANS[p][b] = false; // so deny the ADC module from controlling this ANSx
          }
        }
      }
    }
  }

  /**
   * the observer classes actually do the AD-PIN configuring work.
   */
  private class ObserverADPCFGL implements SFR.SFRObserver {

    private int adc = 0;
    /**
     * Holds the value seen before the last change, so a pin is touched only when its bit really
     * moved.
     */
    private int[] prevPCFG = new int[MAX_ANX_PINS]; // make sure to assume we don't know which ADPCFGx bits have been set

    public ObserverADPCFGL(int adcNum) {
      adc = adcNum;
      // The constructor sets each pin from this ADC's bit alone, ignoring what the other ADC
      // holds.
      for ( int c = 0; c < WORD_SIZE; c++ ) { // PCFG0 - PCFG15
        /**
         * bits without an AN pin on this device are ignored; the pins are set from the
         * current register values on construction.
         */
        if ( hasPCFG[adc][c] ) { // if there is an ADC channel defined on this bit
          aphPCFG[adc][c] = prevPCFG[c] = (int) sfrADPCFGL[adc].getFieldValue( PATTERN_PCFG[c] ); // synchronize with all the fields
          pinAN[c].setADState( ( aphPCFG[adc][c] == PCFG_ANALOG ? Pin.ADState.ANALOG : Pin.ADState.DIGITAL ) );
        } else if ( pinAN[c] != null ) { // ADPCFGL contains PCFG# fields/bits which control AN#/pin#
          aphPCFG[adc][c] = prevPCFG[c] = sfrADPCFGL[adc].getBit( c ); // abandon naming and just use bits.
          pinAN[c].setADState( ( aphPCFG[adc][c] == PCFG_ANALOG ? Pin.ADState.ANALOG : Pin.ADState.DIGITAL ) );
        }
      }
    }

    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
      if ( event == SFREvent.SFR_CHANGED ) {
        // implement valid-bits-only
        // implement bit-for-bit relationship
        for ( int c = 0; c < WORD_SIZE; c++ ) { // pins PCFG0 - PCFG15 relates to bits ADPCFGLx 0 - 15
          // A pin is digital only when this ADC says digital and the other ADC either lacks the
          // field or also says digital; one analog vote keeps it analog.
          if ( hasPCFG[adc][c] ) { // if there is an ADC channel defined on this bit
            prevPCFG[c] = aphPCFG[adc][c];
            aphPCFG[adc][c] = (int) sfrADPCFGL[adc].getFieldValue( PATTERN_PCFG[c] );
            // Comparing against the old value keeps writes to other bits from resetting this pin.
            if ( prevPCFG[c] != aphPCFG[adc][c] ) { // only update the pin when the bit changed
              // no ADC state toggles unless we are changing the bit's analog/digital state.
              if ( aphPCFG[adc][c] != PCFG_ANALOG
                  && ( !hasPCFG[( 1 - adc )][c] || aphPCFG[( 1 - adc )][c] != PCFG_ANALOG ) ) { // digital unless the secondary ADC module keeps it analog
                pinAN[c].setADState( Pin.ADState.DIGITAL );
              } else {
                pinAN[c].setADState( Pin.ADState.ANALOG );
              }
            }
          } else if ( pinAN[c] != null ) {
            prevPCFG[c] = aphPCFG[adc][c];
            aphPCFG[adc][c] = sfrADPCFGL[adc].getBit( c );
            if ( prevPCFG[c] != aphPCFG[adc][c] ) { // only update the pin when the bit changed
                                                    // no ADC state toggles unless we are changing the bit's analog/digital state.
              boolean hasSecondADC = ( sfrADPCFGL[( 1 - adc )] != null );
              if ( aphPCFG[adc][c] != PCFG_ANALOG
                  && ( !hasSecondADC || aphPCFG[( 1 - adc )][c] != PCFG_ANALOG ) ) { // digital unless the secondary ADC module keeps it analog
                pinAN[c].setADState( Pin.ADState.DIGITAL );
              } else {
                pinAN[c].setADState( Pin.ADState.ANALOG );
              }
            }
          }
        }
      }
    }
  }

  /**
   * Each instance serves one ADC and fields PCFG16 to PCFG31, which sit on bits 0 to 15 of the
   * high register.
   */
  private class ObserverADPCFGH implements SFR.SFRObserver {

    private int adc = 0;
    private int[] prevPCFG = new int[MAX_ANX_PINS]; // make sure to assume we don't know which ADPCFGx bits have been set

    public ObserverADPCFGH(int adcNum) {
      adc = adcNum;
      for ( int c = 16; c < MAX_ANX_PINS; c++ ) { // PCFG16 - PCFG31
        if ( hasPCFG[adc][c] ) { // if there is an ADC channel defined on this bit
          aphPCFG[adc][c] = prevPCFG[c] = (int) sfrADPCFGH[adc].getFieldValue( PATTERN_PCFG[c] ); // synchronize with all the fields
          pinAN[c].setADState( ( aphPCFG[adc][c] == PCFG_ANALOG ? Pin.ADState.ANALOG : Pin.ADState.DIGITAL ) );
        } else if ( pinAN[c] != null ) { // ADPCFGH contains PCFG# fields/bits which control (AN# - 16)/pin#
          // Subtracting WORD_SIZE maps PCFG20 onto register bit 4.
          aphPCFG[adc][c] = prevPCFG[c] = sfrADPCFGH[adc].getBit( c - WORD_SIZE );
          pinAN[c].setADState( ( aphPCFG[adc][c] == PCFG_ANALOG ? Pin.ADState.ANALOG : Pin.ADState.DIGITAL ) );
        }
      }
    }

    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
      if ( event == SFREvent.SFR_CHANGED ) {
        // implement valid-bits-only
        // implement bit-for-bit relationship with subtraction of WORD_SIZE to index the cached array.
        for ( int c = WORD_SIZE; c < MAX_ANX_PINS; c++ ) { // pins PCFG16 - PCFG31 relates to bits ADPCFGHx 0 - 15
          /**
           * note, we use c-16 on ADPCFGH to map PCFG16 - PCFG31 onto register bits 0 - 15.
           */
          if ( hasPCFG[adc][c] ) { // if there is an ADC channel defined on this bit
            prevPCFG[c] = aphPCFG[adc][c];
            if ( hasPCFG[adc][c] ) { // if there is an ADC channel defined on this bit
              aphPCFG[adc][c] = (int) sfrADPCFGH[adc].getFieldValue( PATTERN_PCFG[c] );
            } else if ( pinAN[c] != null ) { // ADPCFGH contains PCFG# fields/bits which control AN#/pin#
              aphPCFG[adc][c] = sfrADPCFGH[adc].getBit( c - WORD_SIZE );
            }
            if ( prevPCFG[c] != aphPCFG[adc][c] ) { // only update the pin when the bit changed
                                                    // no ADC state toggles unless we are changing the bit's analog/digital state.
              if ( sfrADPCFGH[( 1 - adc )] != null ) { // secondary ADC module is present
                if ( aphPCFG[adc][c] != PCFG_ANALOG && aphPCFG[( 1 - adc )][c] != PCFG_ANALOG ) { // both digital
                  pinAN[c].setADState( Pin.ADState.DIGITAL );
                } else {
                  pinAN[c].setADState( Pin.ADState.ANALOG );
                }
              } else { // secondary ADC module is NOT present
                if ( aphPCFG[adc][c] == PCFG_ANALOG ) { // we're analog
                  pinAN[c].setADState( Pin.ADState.ANALOG );
                } else {
                  pinAN[c].setADState( Pin.ADState.DIGITAL );
                }
              }
            }
          } else if ( pinAN[c] != null ) {
            prevPCFG[c] = aphPCFG[adc][c];
            aphPCFG[adc][c] = sfrADPCFGH[adc].getBit( c - WORD_SIZE );
            if ( prevPCFG[c] != aphPCFG[adc][c] ) { // only update the pin when the bit changed
                                                    // no ADC state toggles unless we are changing the bit's analog/digital state.
              if ( sfrADPCFGH[( 1 - adc )] != null ) { // secondary ADC module is present
                if ( aphPCFG[adc][c] != PCFG_ANALOG && aphPCFG[( 1 - adc )][c] != PCFG_ANALOG ) { // both digital
                  pinAN[c].setADState( Pin.ADState.DIGITAL );
                } else {
                  pinAN[c].setADState( Pin.ADState.ANALOG );
                }
              } else { // secondary ADC module is NOT present
                if ( aphPCFG[adc][c] == PCFG_ANALOG ) { // we're analog
                  pinAN[c].setADState( Pin.ADState.ANALOG );
                } else {
                  pinAN[c].setADState( Pin.ADState.DIGITAL );
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Each instance serves one port's ANSx register; bit b drives pin pinRX[port][b].
   */
  private class ObserverANS implements SFR.SFRObserver {

    private boolean backwardsDevice = false; // ANSx=0 means digital on these devices
    private int port;
    private int[] prevANS = new int[WORD_SIZE]; // make sure to assume we don't know which ANSx bits have been set

    public ObserverANS(int portNum) {
      port = portNum;
      // A nonzero reset-or mask on the register marks a part whose ANSx polarity is inverted, so a
      // 0 bit means digital there.
      backwardsDevice = sfrANS[port].getDesc().getMCLROrMask() != 0L;
      for ( int b = 0; b < WORD_SIZE; b++ ) { // RX0 - RX15
        // After the sanity check a true flag guarantees a mapped pin, so pinRX is never null here.
        if ( hasANS[port][b] ) { // if there is an ADC channel defined on this bit
          aphANS[port][b] = prevANS[b] = (int) sfrANS[port].getFieldValue( PATTERN_ANS[port][b] ); // synchronize with all the fields
          if ( backwardsDevice ) {
            pinRX[port][b].setADState( ( aphANS[port][b]==ANS_ANALOG ? Pin.ADState.DIGITAL : Pin.ADState.ANALOG ) );
          } else {
            pinRX[port][b].setADState( ( aphANS[port][b]==ANS_ANALOG ? Pin.ADState.ANALOG : Pin.ADState.DIGITAL ) );
          }
        }
      }
    }

    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
      if ( event == SFREvent.SFR_CHANGED ) {
        // implement valid-bits-only
        // implement bit-for-bit relationship
        for ( int b = 0; b < WORD_SIZE; b++ ) { // pins RX0 - RX15 relates to bits ANSx 0 - 15
          if ( hasANS[port][b] ) { // if there is an ADC channel defined on this bit
            prevANS[b] = aphANS[port][b];
            aphANS[port][b] = (int) sfrANS[port].getFieldValue( PATTERN_ANS[port][b] );
            if ( prevANS[b] != aphANS[port][b] ) { // only update the pin when the bit changed
                                                   // no ADC state toggles unless we are changing the bit's analog/digital state.
              if ( aphANS[port][b] == ANS_ANALOG ) { // ANSx=0
                pinRX[port][b].setADState( backwardsDevice ? Pin.ADState.DIGITAL : Pin.ADState.ANALOG );
              } else {
                pinRX[port][b].setADState( backwardsDevice ? Pin.ADState.ANALOG : Pin.ADState.DIGITAL );
              }
            }
          }
        }
      }
    }
  }

}
