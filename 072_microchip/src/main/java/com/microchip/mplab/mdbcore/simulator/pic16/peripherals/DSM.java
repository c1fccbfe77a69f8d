/*
 * Simulates a PIC16 data signal modulator. It follows a modulation source signal and two carrier
 * signals, picks one carrier according to the source level and the synchronization settings,
 * applies carrier and output polarity, and writes the result into the MDOUT field of MDCON and,
 * when output is enabled, onto the MDOUT pin. SFR observers on MDCON, MDSRC, MDCARH and MDCARL
 * turn register changes into flags, polarity settings and source selections. The selection methods
 * attach pin observers to the chosen source pins and seed their current levels, and those
 * observers track edges and re-arm the synchronization flags. update() reads all of this shared
 * state, does work only while the modulator is enabled, and swallows any exception, as every SFR
 * observer does.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Pin.PinObserver;
import com.microchip.mplab.mdbcore.simulator.Pin.PinObserver.PinEvent;
import com.microchip.mplab.mdbcore.simulator.Pin.PinState;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREvent;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREventSource;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphDesc;

/**
 * The Data Signal Modulation (DSM) module gives users more control over the data and signal and timing
 * paths of the Enhanced Capture/Compare/PWM modules (ECCP1-4).
 */
public class DSM extends PeripheralDefault {

  /**
   * SFR and pin names looked up during init; KEY_MDOUT, KEY_MDMIN, KEY_MDCIN1 and KEY_MDCIN2 also
   * serve as the ownership tags passed to acquireOwnership and releaseOwnership, so an acquire and
   * its release must use the same key.
   */
  private static final String KEY_MDCON = "MDCON";
  private static final String KEY_MDSRC = "MDSRC";
  private static final String KEY_MDCARH = "MDCARH";
  private static final String KEY_MDCARL = "MDCARL";
  private static final String KEY_MDOUT = "MDOUT";
  private static final String KEY_MDMIN = "MDMIN";
  private static final String KEY_MDCIN1 = "MDCIN1";
  private static final String KEY_MDCIN2 = "MDCIN2";
  /**
   * Field names read through hasField/getFieldValue; the higher selection bits (MDMS1-3, MDCH1-3,
   * MDCL1-3) are spelled inline in the selection methods instead.
   */
  private static final String FIELD_MDEN = "MDEN";
  private static final String FIELD_MDOE = "MDOE";
  private static final String FIELD_MDOPOL = "MDOPOL";
  private static final String FIELD_MDOUT = "MDOUT";
  private static final String FIELD_MDBIT = "MDBIT";
  private static final String FIELD_MDMS0 = "MDMS0";
  private static final String FIELD_MDCHPOL = "MDCHPOL";
  private static final String FIELD_MDCHSYNC = "MDCHSYNC";
  private static final String FIELD_MDCH0 = "MDCH0";
  private static final String FIELD_MDCLPOL = "MDCLPOL";
  private static final String FIELD_MDCLSYNC = "MDCLSYNC";
  private static final String FIELD_MDCL0 = "MDCL0";
  
  /**
   * Handles resolved once in init; every SFR and pin below may be null when the device description
   * lacks it, so uses are guarded by null checks or hasField.
   */
  private Processor processor = null;
  private PeripheralSet periphSet = null;
  private SFRSet sfrSet = null;
  private SFR sfrMDCON = null;
  private SFR sfrMDSRC = null;
  private SFR sfrMDCARH = null;
  private SFR sfrMDCARL = null;
  private PinSet pinSet = null;
  private Pin pinMDOUT = null;
  private Pin pinMDMIN = null;
  private Pin pinMDCIN1 = null;
  private Pin pinMDCIN2 = null;
  /**
   * Candidate source pins for the modulation source and carriers; a null pin makes the matching
   * selection report a constant low level.
   */
  private Pin pinCCP1 = null;
  private Pin pinCCP2 = null;
  private Pin pinCCP3 = null;
  private Pin pinCCP4 = null;
  private Pin pinC1OUT = null;
  private Pin pinC2OUT = null;
  /**
   * Filled from "SDO1", or from "SDO" when the device has only one serial data output.
   */
  private Pin pinSDO1 = null;
  private Pin pinSDO2 = null;
  private Pin pinTX = null;
  private Pin pinCLKR = null;
  
  /**
   * SFR observers are created only for registers that exist, and deInit uses these fields being
   * non-null to decide what to detach.
   */
  private ObserverMDCON observerMDCON = null;
  private ObserverMDSRC observerMDSRC = null;
  private ObserverMDCARH observerMDCARH = null;
  private ObserverMDCARL observerMDCARL = null;
  /**
   * Pin observers are created in init but attached only by the change*Selection methods, each to
   * the pin of its current selection.
   */
  private ObserverMSPin observerMSPin = null;
  private ObserverCHPin observerCHPin = null;
  private ObserverCLPin observerCLPin = null;
  
  // Used to detect changes in selected field/register/signal with delta computation
  private long valueMDCON = 0l;
  /**
   * Each Prev field holds the register value before the latest SFR_CHANGED event; the observers
   * compare masked bits of the pair to see which parts of the register actually changed.
   */
  private long valueMDCONPrev = 0l;
  /**
   * MDSRC changes are judged on the low nibble only, so writes that touch only upper bits leave
   * the selected modulation source alone.
   */
  private long valueMDSRC = 0l;
  private long valueMDSRCPrev = 0l;
  private long valueMDCARH = 0l;
  private long valueMDCARHPrev = 0l;
  private long valueMDCARL = 0l;
  private long valueMDCARLPrev = 0l;
  
  // DSM Module variables
  private long Synchronization = 0;
  /**
   * 4-bit source code built from the MDMS fields; codes 0 to 10 have a source, any other code
   * leaves MSState unchanged with no pin observed. preMSSelection is the code whose observer is
   * currently attached, used by removeMSObserver.
   */
  private long MSSelection = 0;
  private long preMSSelection = 0;
  /**
   * Carrier codes built from the MDCH/MDCL fields; only 0 to 7 have cases, and the pre values
   * record which pin to detach from on the next change.
   */
  private long CHSelection = 0;
  private long preCHSelection = 0;
  private long CLSelection = 0;
  private long preCLSelection = 0;
  /**
   * Current modulation source level, 0 or 1; taken from MDBIT when the selection is 0, otherwise
   * from the observed pin.
   */
  private long MSState = 0;
  /**
   * Current carrier-high level, 0 or 1; stays 0 for selection 0 or a missing pin.
   */
  private long CHState = 0;
  /**
   * Values written to MDOUT when carrier and output polarity differ. They are derived from the
   * carrier levels at the start of each update().
   */
  private long CHInvertedState = 1;
  /**
   * Current carrier-low level, 0 or 1; CLInvertedState is recomputed from it at the start of each
   * update().
   */
  private long CLState = 0;
  private long CLInvertedState = 1;
  /**
   * Set around configureOnMDCONChange in the MDCON observer so that events raised while
   * reconfiguring do not start a second reconfiguration.
   */
  private boolean onChange = false;
  /**
   * Second guard, checked inside configureOnMDCONChange itself and cleared in its finally block.
   */
  private boolean MDCONInUpdateMethod = false;
  /**
   * Mirrors MDEN; while false, update() writes neither the MDOUT field nor the pin, so the pin
   * keeps its last level.
   */
  private boolean modulatorEnable = false;
  /**
   * outputEnabled mirrors MDOE and gates only the pin; outputInverted mirrors MDOPOL and flips
   * every written value.
   */
  private boolean outputEnabled = false;
  private boolean outputInverted = false;
  /**
   * Carrier polarity flags copied from MDCHPOL and MDCLPOL on every write to the carrier
   * registers.
   */
  private boolean CHInverted = false;
  private boolean CLInverted = false;
  /**
   * Synchronization gates: MS edges clear them and falling carrier edges set them again; update()
   * combines them with Synchronization to decide which carrier reaches the output.
   */
  private boolean CHSync = false;
  private boolean CLSync = false;
  /**
   * Last pin level seen by each pin observer; an event is acted on only when the new level
   * differs, and the selection methods reseed these when they attach to a new pin.
   */
  private PinState preMSPinState = PinState.LOW;
  private PinState preCHPinState = PinState.LOW;
  private PinState preCLPinState = PinState.LOW;

  /**
   * The constructor of peripheral module.
   * 
   * @param name The peripheral name.
   */
  public DSM(String name) {
    super(name);
  }

  /**
   * Resolves the processor, its register and pin sets, the DSM registers and all candidate source
   * pins, then hooks observers onto the registers that exist. No register value is read here, so
   * all configuration comes later from SFR_CHANGED events.
   */
  @Override
  public void init(SimulatorDataStore ds, PeriphDesc pd) {
    super.init(ds, pd);
    processor = dataStore.getProcessor();
    periphSet = processor.getPeripheralSet();
    sfrSet = processor.getSFRSet();
    pinSet = processor.getPinSet();
    // Points to the registers of DSM (MDCON, MDSRC, MDCARH and MDCARL)
    sfrMDCON = getSFR(KEY_MDCON);
    sfrMDSRC = getSFR(KEY_MDSRC);
    sfrMDCARH = getSFR(KEY_MDCARH);
    sfrMDCARL = getSFR(KEY_MDCARL);
    // Points to the used pins
    pinMDOUT = pinSet.getPin(KEY_MDOUT);
    pinMDMIN = pinSet.getPin(KEY_MDMIN);
    pinMDCIN1 = pinSet.getPin(KEY_MDCIN1);
    pinMDCIN2 = pinSet.getPin(KEY_MDCIN2);
    pinCCP1 = pinSet.getPin("CCP1");
    pinCCP2 = pinSet.getPin("CCP2");
    pinCCP3 = pinSet.getPin("CCP3");
    pinCCP4 = pinSet.getPin("CCP4");
    pinC1OUT = pinSet.getPin("C1OUT");
    pinC2OUT = pinSet.getPin("C2OUT");
    pinSDO1 = pinSet.getPin("SDO1");
        // Some devices name the single serial data output "SDO"; that pin is then used for
        // modulation source code 8.
        if(pinSDO1 == null)
          pinSDO1 = pinSet.getPin("SDO");
    pinSDO2 = pinSet.getPin("SDO2");
    pinTX = pinSet.getPin("TX");
    pinCLKR = pinSet.getPin("CLKR");
    // Set Observer to the registers MDCON, MDSRC, MDCARH and MDCARL
    if(sfrMDCON != null) {
      // valueMDCON starts at 0, so the first SFR_CHANGED event compares the new value against 0
      // when deciding whether to reconfigure.
      observerMDCON = new ObserverMDCON();
      sfrMDCON.addObserver(observerMDCON);
    }
    if(sfrMDSRC != null) {
      observerMDSRC = new ObserverMDSRC();
      sfrMDSRC.addObserver(observerMDSRC);
    }
    if(sfrMDCARH != null) {
      observerMDCARH = new ObserverMDCARH();
      sfrMDCARH.addObserver(observerMDCARH);
    }
    if(sfrMDCARL != null) {
      observerMDCARL = new ObserverMDCARL();
      sfrMDCARL.addObserver(observerMDCARL);
    }
    // Set Observer to pins MSPin, CHPin and CLPin
    observerMSPin = new ObserverMSPin();
    // Pin observers are not attached here; changeMSSelection, changeCHSelection and
    // changeCLSelection attach them once a selection register changes.
    observerCHPin = new ObserverCHPin();
    observerCLPin = new ObserverCLPin();
  }
  
  /**
   * Deinitialize the DSM module (peripheral) by removing the Observers.
   */
  @Override
  public void deInit() {
    // Remove Observers from SFRs MDCON, MDSRC, MDCARH and MDCARL and from pins MSPin, CHPin and CLPin
    if(observerMDCON != null)
      sfrMDCON.removeObserver(observerMDCON);
    if(observerMDSRC != null)
      sfrMDSRC.removeObserver(observerMDSRC);
    if(observerMDCARH != null)
      sfrMDCARH.removeObserver(observerMDCARH);
    if(observerMDCARL != null)
      sfrMDCARL.removeObserver(observerMDCARL);
    // The remove methods work from the pre*Selection codes, so they detach from whichever pins
    // were last attached and release any MDMIN/MDCIN ownership those selections took.
    removeMSObserver();
    removeCHObserver();
    removeCLObserver();
  }

  /**
   * This method creates the result for each mode, based on the selected mode.
   * <p>
   * This method processes the results according to Synchronization value and the Modulation Source (CL and/or CH).
   * Then, depending on the Output Polarity and the Output State cases are made and MDOUT bit of MDCON is written.
   */
  @Override
  public void update() {
    // Any exception thrown while driving the register or the pin is swallowed, and the output
    // simply keeps whatever was written before it.
    try {
      // Derived levels used when carrier and output polarity differ; for example CHState 1 gives
      // CHInvertedState 0.
      CHInvertedState = 1 - CHState;
      CLInvertedState = 1 - CLState;
      // When the modulator is disabled nothing below runs, so the MDOUT field and pin keep their
      // last values.
      if(modulatorEnable) {
        // Synchronization 0: the source level alone picks the carrier, CL while MS is 0 and CH
        // while MS is 1, with no waiting on carrier edges.
        if(Synchronization == 0) {
          // For MS = LOW
          if(MSState == 0) {
            // Non-inverted Output
            if((CLInverted && outputInverted) || (!CLInverted && !outputInverted)) {
              // The output equals the carrier when carrier and output polarity agree (both set or
              // both clear); the inverted branch below tests the exact complement, so exactly one
              // of the two writes runs per pass.
              if(sfrMDCON.hasField(FIELD_MDOUT))
                sfrMDCON.setFieldValue(FIELD_MDOUT, CLState);
              // The MDOUT field is updated even with MDOE clear; the pin is driven only when
              // output is enabled and the device has the pin.
              if(outputEnabled && pinMDOUT != null) {
                if(CLState == 1)
                  pinMDOUT.set(PinState.HIGH);
                else
                  pinMDOUT.set(PinState.LOW);
              }
            }
            // Inverted Output
            if((!CLInverted && outputInverted) || (CLInverted && !outputInverted)) {
              // Example: CLInverted true, outputInverted false, CLState 1 gives CLInvertedState 0,
              // so MDOUT becomes 0 and the pin goes LOW.
              if(sfrMDCON.hasField(FIELD_MDOUT))
                sfrMDCON.setFieldValue(FIELD_MDOUT, CLInvertedState);
              if(outputEnabled && pinMDOUT != null) {
                if(CLInvertedState == 1)
                  pinMDOUT.set(PinState.HIGH);
                else
                  pinMDOUT.set(PinState.LOW);
              }
            }
          }
          // For MS = HIGH
          else {
            // Non-inverted Output
            if((CHInverted && outputInverted) || (!CHInverted && !outputInverted)) {
              // MS high routes the carrier-high signal through the same polarity rule.
              if(sfrMDCON.hasField(FIELD_MDOUT))
                sfrMDCON.setFieldValue(FIELD_MDOUT, CHState);
              if(outputEnabled && pinMDOUT != null) {
                if(CHState == 1)
                  pinMDOUT.set(PinState.HIGH);
                else
                  pinMDOUT.set(PinState.LOW);
              }
            }
            // Inverted Output
            if((!CHInverted && outputInverted) || (CHInverted && !outputInverted)) {
              if(sfrMDCON.hasField(FIELD_MDOUT))
                sfrMDCON.setFieldValue(FIELD_MDOUT, CHInvertedState);
              if(outputEnabled && pinMDOUT != null) {
                if(CHInvertedState == 1)
                  pinMDOUT.set(PinState.HIGH);
                else
                  pinMDOUT.set(PinState.LOW);
              }
            }
          }
        }
        // Synchronization 1 (only MDCHSYNC set): when MS falls, ObserverMSPin clears CHSync, so
        // the else branch keeps outputting CH until CH falls while MS is 0; ObserverCHPin then
        // sets CHSync and the output switches to CL. A rising MS takes the else branch and
        // switches to CH at once.
        if(Synchronization == 1) {
          // CL is used only once MS is low and the carrier-high cycle has completed.
          if(MSState == 0 && CHSync) {
            // Non-inverted Output
            if((CLInverted && outputInverted) || (!CLInverted && !outputInverted)) {
              if(sfrMDCON.hasField(FIELD_MDOUT))
                sfrMDCON.setFieldValue(FIELD_MDOUT, CLState);
              if(outputEnabled && pinMDOUT != null) {
                if(CLState == 1)
                  pinMDOUT.set(PinState.HIGH);
                else
                  pinMDOUT.set(PinState.LOW);
              }
            }
            // Inverted Output
            if((!CLInverted && outputInverted) || (CLInverted && !outputInverted)) {
              if(sfrMDCON.hasField(FIELD_MDOUT))
                sfrMDCON.setFieldValue(FIELD_MDOUT, CLInvertedState);
              if(outputEnabled && pinMDOUT != null) {
                if(CLInvertedState == 1)
                  pinMDOUT.set(PinState.HIGH);
                else
                  pinMDOUT.set(PinState.LOW);
              }
            }
          } else {
            // Non-inverted Output
            if((CHInverted && outputInverted) || (!CHInverted && !outputInverted)) {
              // Covers MS high, and MS low while still waiting for the CH falling edge.
              if(sfrMDCON.hasField(FIELD_MDOUT))
                sfrMDCON.setFieldValue(FIELD_MDOUT, CHState);
              if(outputEnabled && pinMDOUT != null) {
                if(CHState == 1)
                  pinMDOUT.set(PinState.HIGH);
                else
                  pinMDOUT.set(PinState.LOW);
              }
            }
            // Inverted Output
            if((!CHInverted && outputInverted) || (CHInverted && !outputInverted)) {
              if(sfrMDCON.hasField(FIELD_MDOUT))
                sfrMDCON.setFieldValue(FIELD_MDOUT, CHInvertedState);
              if(outputEnabled && pinMDOUT != null) {
                if(CHInvertedState == 1)
                  pinMDOUT.set(PinState.HIGH);
                else
                  pinMDOUT.set(PinState.LOW);
              }
            }
          }
        }
        // Synchronization 2 (only MDCLSYNC set) mirrors mode 1: a rising MS clears CLSync and the
        // output stays on CL until CL falls while MS is 1, and only then switches to CH; a falling
        // MS switches back to CL at once.
        if(Synchronization == 2) {
          // For MS = HIGH
          if(MSState == 1 && CLSync) {
            // Non-inverted Output
            if((CHInverted && outputInverted) || (!CHInverted && !outputInverted)) {
              // Only reached after MS is high and the carrier-low cycle has completed.
              if(sfrMDCON.hasField(FIELD_MDOUT))
                sfrMDCON.setFieldValue(FIELD_MDOUT, CHState);
              if(outputEnabled && pinMDOUT != null) {
                if(CHState == 1)
                  pinMDOUT.set(PinState.HIGH);
                else
                  pinMDOUT.set(PinState.LOW);
              }
            }
            // Inverted Output
            if((!CHInverted && outputInverted) || (CHInverted && !outputInverted)) {
              if(sfrMDCON.hasField(FIELD_MDOUT))
                sfrMDCON.setFieldValue(FIELD_MDOUT, CHInvertedState);
              if(outputEnabled && pinMDOUT != null) {
                if(CHInvertedState == 1)
                  pinMDOUT.set(PinState.HIGH);
                else
                  pinMDOUT.set(PinState.LOW);
              }
            }
          } else {
            // Non-inverted Output
            if((CLInverted && outputInverted) || (!CLInverted && !outputInverted)) {
              if(sfrMDCON.hasField(FIELD_MDOUT))
                sfrMDCON.setFieldValue(FIELD_MDOUT, CLState);
              if(outputEnabled && pinMDOUT != null) {
                if(CLState == 1)
                  pinMDOUT.set(PinState.HIGH);
                else
                  pinMDOUT.set(PinState.LOW);
              }
            }
            // Inverted Output
            if((!CLInverted && outputInverted) || (CLInverted && !outputInverted)) {
              if(sfrMDCON.hasField(FIELD_MDOUT))
                sfrMDCON.setFieldValue(FIELD_MDOUT, CLInvertedState);
              if(outputEnabled && pinMDOUT != null) {
                if(CLInvertedState == 1)
                  pinMDOUT.set(PinState.HIGH);
                else
                  pinMDOUT.set(PinState.LOW);
              }
            }
          }
        }
        // Synchronization 3: each MS edge clears both flags, and they are re-armed by carrier
        // falling edges in ObserverCHPin and ObserverCLPin. Example, MS rising while on CL: both
        // flags clear, so CL continues; CL falls, setting CLSync only, so the output is forced to
        // its inactive level; CH then falls, setting CHSync, and the output follows CH.
        if(Synchronization == 3) {
          // Both carriers have completed their cycle, so the source level picks the carrier
          // directly.
          if(CHSync && CLSync) {
            if(MSState == 0) {
              // Non-inverted Output
              if((CLInverted && outputInverted) || (!CLInverted && !outputInverted)) {
                if(sfrMDCON.hasField(FIELD_MDOUT))
                  sfrMDCON.setFieldValue(FIELD_MDOUT, CLState);
                if(outputEnabled && pinMDOUT != null) {
                  if(CLState == 1)
                    pinMDOUT.set(PinState.HIGH);
                  else
                    pinMDOUT.set(PinState.LOW);
                }
              }
              // Inverted Output
              if((!CLInverted && outputInverted) || (CLInverted && !outputInverted)) {
                if(sfrMDCON.hasField(FIELD_MDOUT))
                  sfrMDCON.setFieldValue(FIELD_MDOUT, CLInvertedState);
                if(outputEnabled && pinMDOUT != null) {
                  if(CLInvertedState == 1)
                    pinMDOUT.set(PinState.HIGH);
                  else
                    pinMDOUT.set(PinState.LOW);
                }
              }
            } else {
              // Non-inverted Output
              if((CHInverted && outputInverted) || (!CHInverted && !outputInverted)) {
                if(sfrMDCON.hasField(FIELD_MDOUT))
                  sfrMDCON.setFieldValue(FIELD_MDOUT, CHState);
                if(outputEnabled && pinMDOUT != null) {
                  if(CHState == 1)
                    pinMDOUT.set(PinState.HIGH);
                  else
                    pinMDOUT.set(PinState.LOW);
                }
              }
              // Inverted Output
              if((!CHInverted && outputInverted) || (CHInverted && !outputInverted)) {
                if(sfrMDCON.hasField(FIELD_MDOUT))
                  sfrMDCON.setFieldValue(FIELD_MDOUT, CHInvertedState);
                if(outputEnabled && pinMDOUT != null) {
                  if(CHInvertedState == 1)
                    pinMDOUT.set(PinState.HIGH);
                  else
                    pinMDOUT.set(PinState.LOW);
                }
              }
            }
          } else if(!CHSync && !CLSync) {
              // Both flags cleared right after an MS edge: MS high still selects CL and MS low
              // still selects CH, which keeps the carrier that was in use before the edge.
              if(MSState == 1) {
                // Non-inverted Output
                if((CLInverted && outputInverted) || (!CLInverted && !outputInverted)) {
                  if(sfrMDCON.hasField(FIELD_MDOUT))
                    sfrMDCON.setFieldValue(FIELD_MDOUT, CLState);
                  if(outputEnabled && pinMDOUT != null) {
                    if(CLState == 1)
                      pinMDOUT.set(PinState.HIGH);
                    else
                      pinMDOUT.set(PinState.LOW);
                  }
                }
                // Inverted Output
                if((!CLInverted && outputInverted) || (CLInverted && !outputInverted)) {
                  if(sfrMDCON.hasField(FIELD_MDOUT))
                    sfrMDCON.setFieldValue(FIELD_MDOUT, CLInvertedState);
                  if(outputEnabled && pinMDOUT != null) {
                    if(CLInvertedState == 1)
                      pinMDOUT.set(PinState.HIGH);
                    else
                      pinMDOUT.set(PinState.LOW);
                  }
                }
              } else {
                // Non-inverted Output
                if((CHInverted && outputInverted) || (!CHInverted && !outputInverted)) {
                  if(sfrMDCON.hasField(FIELD_MDOUT))
                    sfrMDCON.setFieldValue(FIELD_MDOUT, CHState);
                  if(outputEnabled && pinMDOUT != null) {
                    if(CHState == 1)
                      pinMDOUT.set(PinState.HIGH);
                    else
                      pinMDOUT.set(PinState.LOW);
                  }
                }
                // Inverted Output
                if((!CHInverted && outputInverted) || (CHInverted && !outputInverted)) {
                  if(sfrMDCON.hasField(FIELD_MDOUT))
                    sfrMDCON.setFieldValue(FIELD_MDOUT, CHInvertedState);
                  if(outputEnabled && pinMDOUT != null) {
                    if(CHInvertedState == 1)
                      pinMDOUT.set(PinState.HIGH);
                    else
                      pinMDOUT.set(PinState.LOW);
                  }
                }
              }
            } else {
              // Only one flag set: the output is held at its inactive level, 0 normally or 1 when
              // MDOPOL inverts the output.
              if(!outputInverted) {
                if(sfrMDCON.hasField(FIELD_MDOUT))
                  sfrMDCON.setFieldValue(FIELD_MDOUT, 0l);
                if(outputEnabled && pinMDOUT != null)
                  pinMDOUT.set(PinState.LOW);
              } else {
                if(sfrMDCON.hasField(FIELD_MDOUT))
                  sfrMDCON.setFieldValue(FIELD_MDOUT, 1l);
                if(outputEnabled && pinMDOUT != null)
                  pinMDOUT.set(PinState.HIGH);
              }
            }
          }
        }
      } catch(Exception ex) {}
  }
  
  // =======================================================================
  // <editor-fold defaultstate="collapsed" desc=" OBSERVERS ">
  // =======================================================================
  
  /**
   * Implementation of {@link SFRObserver SFR Observer} for register MDCON.
   */
  private class ObserverMDCON implements SFRObserver {
    /**
     * Keeps the latest and the previous MDCON value, and calls configureOnMDCONChange when bits
     * other than bit 3 changed (mask 0xF7).
     */
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
      try {
        // Other event kinds are ignored, so valueMDCON tracks only actual changes.
        if(event == SFREvent.SFR_CHANGED) {
          valueMDCONPrev = valueMDCON;
          valueMDCON = generator.read();
          // Change configuration only if MDCON have changed and if we aren't in change already and
          // if we change modes of modulator of the field MDBIT
          if(((valueMDCONPrev & 0xF7l) != (valueMDCON & 0xF7l)) && !onChange) {
            // With a pin as modulation source, a change of bit 0 alone is ignored. Example:
            // MSSelection 2, MDCON 0x81 to 0x80; the 0xF7-masked values differ, but the
            // 0xF6-masked values are both 0x80, so no reconfiguration happens.
            if((MSSelection == 0) || ((valueMDCONPrev & 0xF6l) != (valueMDCON & 0xF6l))) {
              // onChange stays true for the whole reconfiguration, so MDCON events raised
              // meanwhile do not re-enter it.
              onChange = true;
              configureOnMDCONChange();
              onChange = false;
            }
          }
        }
      } catch(Exception ex) {}
    }
  }
  
  /**
   * Implementation of {@link SFRObserver SFR Observer} for register MDSRC.
   */
  private class ObserverMDSRC implements SFRObserver {
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
      // Re-selects the modulation source only when the low nibble of MDSRC changes; for example
      // 0x03 to 0x83 leaves the source as it was.
      try {
        if(event == SFREvent.SFR_CHANGED) {
          valueMDSRCPrev = valueMDSRC;
          valueMDSRC = generator.read();
          // The selection method itself reads the MDMS fields rather than this masked value.
          if((valueMDSRCPrev & 0x0Fl) != (valueMDSRC & 0x0Fl)) {
            changeMSSelection();
          }
        }
      } catch(Exception ex) {}
    }
  }
  
  /**
   * Implementation of {@link SFRObserver SFR Observer} for register MDCARH.
   */
  private class ObserverMDCARH implements SFRObserver {
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
      try {
        if(event == SFREvent.SFR_CHANGED) {
          valueMDCARHPrev = valueMDCARH;
          valueMDCARH = generator.read();
          // Polarity is refreshed on every MDCARH change, before any synchronization or source
          // change is handled.
          if(sfrMDCARH.hasField(FIELD_MDCHPOL)) {
            if(sfrMDCARH.getFieldValue(FIELD_MDCHPOL) == 1)
              CHInverted = true;
            else
              CHInverted = false;
          }
          // Bit 0x20 of MDCARH is compared to spot a change in the synchronization setting;
          // updateSynchronization then reads both registers' sync fields.
          if(sfrMDCARH.hasField(FIELD_MDCHSYNC))
            if((valueMDCARHPrev & 0x20l) != (valueMDCARH & 0x20l)) {
              updateSynchronization();
            }
          // The low nibble holds the carrier-high selection; only a change there rebinds the
          // carrier pin.
          if((valueMDCARHPrev & 0x0Fl) != (valueMDCARH & 0x0Fl)) {
            changeCHSelection();
          }
        }
      } catch(Exception ex) {}
    }
  }
  
  /**
   * Implementation of {@link SFRObserver SFR Observer} for register MDCARL.
   */
  private class ObserverMDCARL implements SFRObserver {
    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
      try {
        if(event == SFREvent.SFR_CHANGED) {
          valueMDCARLPrev = valueMDCARL;
          valueMDCARL = generator.read();
          // Same handling as MDCARH, for the carrier-low polarity, sync bit and selection.
          if(sfrMDCARL.hasField(FIELD_MDCLPOL)) {
            if(sfrMDCARL.getFieldValue(FIELD_MDCLPOL) == 1)
              CLInverted = true;
            else
              CLInverted = false;
          }
          // A change of either register's sync bit recomputes the single Synchronization mode,
          // which depends on both registers.
          if(sfrMDCARL.hasField(FIELD_MDCLSYNC))
            if((valueMDCARLPrev & 0x20l) != (valueMDCARL & 0x20l)) {
              updateSynchronization();
            }
          // Rebinding the CL pin can release MDCIN ownership only when CH does not also use that
          // pin.
          if((valueMDCARLPrev & 0x0Fl) != (valueMDCARL & 0x0Fl)) {
            changeCLSelection();
          }
        }
      } catch(Exception ex) {}
    }
  }
  
  /**
   * Configures the DSM (Modulator) module when register MDCON have changed.
   */
  private void configureOnMDCONChange() {
    try {
      // Skips the body when a reconfiguration is already running, so pin ownership and the
      // active-list calls are not repeated from within one.
      if(!MDCONInUpdateMethod) {
        MDCONInUpdateMethod = true;
        
        // MDEN (Modulator Enable bit)
        if(sfrMDCON.hasField(FIELD_MDEN)) {
          // Runs on every MDCON reconfiguration, so while MDEN stays 1, each change repeats
          // pinAcquireOwnership and the add to the active list.
          if(sfrMDCON.getFieldValue(FIELD_MDEN) == 1) {
            modulatorEnable = true;
            // Ownership follows the current selections: MDOUT only with MDOE set, MDMIN for source
            // 1, MDCIN1/2 when either carrier selects them.
            pinAcquireOwnership();
            // Registers this module with the peripheral set as active; disabling removes it again.
            processor.getPeripheralSet().addToActivePeripheralList(this);
          } else {
            // Disabling releases all four module pins whatever was acquired, but leaves pin
            // observers attached, so source and carrier levels keep being tracked while disabled.
            modulatorEnable = false;
            if(pinMDOUT != null)
              pinMDOUT.releaseOwnership(KEY_MDOUT);
            if(pinMDMIN != null)
              pinMDMIN.releaseOwnership(KEY_MDMIN);
            if(pinMDCIN1 != null)
              pinMDCIN1.releaseOwnership(KEY_MDCIN1);
            if(pinMDCIN2 != null)
              pinMDCIN2.releaseOwnership(KEY_MDCIN2);
            processor.getPeripheralSet().removeFromActivePeripheralList(this);
          }
        }
        // MDOE (Modulator Output Enable bit)
        if(sfrMDCON.hasField(FIELD_MDOE)) {
          // outputEnabled changes only whether update() drives the pin; the MDOUT field is written
          // either way.
          if(sfrMDCON.getFieldValue(FIELD_MDOE) == 1) {
            outputEnabled = true;
          } else
            outputEnabled = false;
        }
        // MDOPOL (Modulator Output Polarity Select bit)
        if(sfrMDCON.hasField(FIELD_MDOPOL)) {
          // Flips every value written to MDOUT, and picks the level held in synchronization mode 3
          // when only one flag is set.
          if(sfrMDCON.getFieldValue(FIELD_MDOPOL) == 1) {
            outputInverted = true;
          } else
            outputInverted = false;
        }
        // MDBIT (Modulation Source bit)
        if(MSSelection == 0)
          if(sfrMDCON.hasField(FIELD_MDBIT)) {
            // MDBIT acts as the modulation source only for selection 0, and only an actual change
            // of bit 0 counts as an edge. The sync flags are cleared the same way ObserverMSPin
            // clears them for a pin source.
            if((valueMDCONPrev & 1l) != (valueMDCON & 1l)) {
              if(sfrMDCON.getFieldValue(FIELD_MDBIT) == 1) {
                if(Synchronization == 2)
                  CLSync = false;
                MSState = 1;
              } else {
                if(Synchronization == 1)
                  CHSync = false;
                MSState = 0;
              }
              // In mode 3 any source edge clears both flags, but only while the modulator is
              // enabled.
              if(Synchronization == 3 && modulatorEnable) {
                CHSync = false;
                CLSync = false;
              }
            }
          }
      }
    } catch(Exception ex) {
    } finally {
      // Always clears the guard on the way out, including after a swallowed exception.
      MDCONInUpdateMethod = false;
    }
  }
  // =======================================================================
  // </editor-fold>
  // =======================================================================
  
  /**
   * Acquire the pins in the case the Modulator Enable bit has changed or when the input sources have changed.
   */
  private void pinAcquireOwnership() {
    // Acquire the ownership for the MDOUT pin
    if(sfrMDCON.hasField(FIELD_MDOE))
      if(sfrMDCON.getFieldValue(FIELD_MDOE) == 1)
        if(pinMDOUT != null)
          pinMDOUT.acquireOwnership(KEY_MDOUT);
    // Acquire the ownership for the MDMIN pin
    if(MSSelection == 1)
      if(pinMDMIN != null)
        pinMDMIN.acquireOwnership(KEY_MDMIN);
    // Acquire the ownership for the MDCIN1 pin
    if(CHSelection == 1 || CLSelection == 1)
      pinMDCIN1.acquireOwnership(KEY_MDCIN1);
    // Acquire the ownership for the MDCIN2 pin
    if(CHSelection == 2 || CLSelection == 2)
      pinMDCIN2.acquireOwnership(KEY_MDCIN2);
  }
  
  // =======================================================================
  // <editor-fold defaultstate="collapsed" desc=" MS Source Selection ">
  // =======================================================================
  
  /**
   * Initialization for the Modulation Source Selection.
   */
  private void changeMSSelection() {
    if(sfrMDSRC.hasField(FIELD_MDMS0)) {
      // Builds the code from the bit fields present. Example: MDMS0 0, MDMS1 1, MDMS2 0, MDMS3 1
      // gives 2 + 8 = 10, the TX pin; fields the device lacks count as 0.
      MSSelection = sfrMDSRC.getFieldValue(FIELD_MDMS0);
      if(sfrMDSRC.hasField("MDMS1"))
        MSSelection += 2 * sfrMDSRC.getFieldValue("MDMS1");
      if(sfrMDSRC.hasField("MDMS2"))
        MSSelection += 4 * sfrMDSRC.getFieldValue("MDMS2");
      if(sfrMDSRC.hasField("MDMS3"))
        MSSelection += 8 * sfrMDSRC.getFieldValue("MDMS3");
      // Must run before preMSSelection is overwritten, since removeMSObserver detaches from the
      // pin of the old code.
      removeMSObserver();
      preMSSelection = MSSelection;
      // Each pin case seeds MSState and preMSPinState from the pin's current level before
      // attaching the observer, so the observer's first event is judged against the real starting
      // level. Codes 11 to 15 match no case and leave MSState as it was.
      switch((int) MSSelection) {
        // Selection 0 uses MDBIT from MDCON instead of a pin; without the field the source is held
        // low.
        case 0:
          if(sfrMDCON.hasField(FIELD_MDBIT))
            MSState = sfrMDCON.getFieldValue(FIELD_MDBIT);
          else
            MSState = 0;
          return;
        // Only MDMIN is owned by this module as a source; the other source pins belong to other
        // peripherals and are just observed.
        case 1:
          if(pinMDMIN != null) {
            pinMDMIN.acquireOwnership(KEY_MDMIN);
            // A pin level other than HIGH counts as low.
            if(pinMDMIN.get() == PinState.HIGH) {
              MSState = 1;
              preMSPinState = PinState.HIGH;
            } else {
              MSState = 0;
              preMSPinState = PinState.LOW;
            }
            // The same ObserverMSPin instance is reused for every source pin, so the previous pin
            // must already be detached.
            pinMDMIN.addObserver(observerMSPin);
          } else
            MSState = 0;
          return;
        // Cases 2 to 10 repeat the same pattern for CCP1-4, C1OUT, C2OUT, SDO1, SDO2 and TX; a
        // missing pin gives a constant low source.
        case 2:
          if(pinCCP1 != null) {
            if(pinCCP1.get() == PinState.HIGH) {
              MSState = 1;
              preMSPinState = PinState.HIGH;
            } else {
              MSState = 0;
              preMSPinState = PinState.LOW;
            }
            pinCCP1.addObserver(observerMSPin);
          } else
            MSState = 0;
          return;
        case 3:
          if(pinCCP2 != null) {
            if(pinCCP2.get() == PinState.HIGH) {
              MSState = 1;
              preMSPinState = PinState.HIGH;
            } else {
              MSState = 0;
              preMSPinState = PinState.LOW;
            }
            pinCCP2.addObserver(observerMSPin);
          } else
            MSState = 0;
          return;
        case 4:
          if(pinCCP3 != null) {
            if(pinCCP3.get() == PinState.HIGH) {
              MSState = 1;
              preMSPinState = PinState.HIGH;
            } else {
              MSState = 0;
              preMSPinState = PinState.LOW;
            }
            pinCCP3.addObserver(observerMSPin);
          } else
            MSState = 0;
          return;
        case 5:
          if(pinCCP4 != null) {
            if(pinCCP4.get() == PinState.HIGH) {
              MSState = 1;
              preMSPinState = PinState.HIGH;
            } else {
              MSState = 0;
              preMSPinState = PinState.LOW;
            }
            pinCCP4.addObserver(observerMSPin);
          } else
            MSState = 0;
          return;
        case 6:
          if(pinC1OUT != null) {
            if(pinC1OUT.get() == PinState.HIGH) {
              MSState = 1;
              preMSPinState = PinState.HIGH;
            } else {
              MSState = 0;
              preMSPinState = PinState.LOW;
            }
            pinC1OUT.addObserver(observerMSPin);
          } else
            MSState = 0;
          return;
        case 7:
          if(pinC2OUT != null) {
            if(pinC2OUT.get() == PinState.HIGH) {
              MSState = 1;
              preMSPinState = PinState.HIGH;
            } else {
              MSState = 0;
              preMSPinState = PinState.LOW;
            }
            pinC2OUT.addObserver(observerMSPin);
          } else
            MSState = 0;
          return;
        case 8:
          if(pinSDO1 != null) {
            if(pinSDO1.get() == PinState.HIGH) {
              MSState = 1;
              preMSPinState = PinState.HIGH;
            } else {
              MSState = 0;
              preMSPinState = PinState.LOW;
            }
            pinSDO1.addObserver(observerMSPin);
          } else
            MSState = 0;
          return;
        case 9:
          if(pinSDO2 != null) {
            if(pinSDO2.get() == PinState.HIGH) {
              MSState = 1;
              preMSPinState = PinState.HIGH;
            } else {
              MSState = 0;
              preMSPinState = PinState.LOW;
            }
            pinSDO2.addObserver(observerMSPin);
          } else
            MSState = 0;
          return;
        case 10:
          if(pinTX != null) {
            if(pinTX.get() == PinState.HIGH) {
              MSState = 1;
              preMSPinState = PinState.HIGH;
            } else {
              MSState = 0;
              preMSPinState = PinState.LOW;
            }
            pinTX.addObserver(observerMSPin);
          } else
            MSState = 0;
          return;
      }
    }
  }
  
  /**
   * Removes the Observer when MS source selection is changed.
   */
  private void removeMSObserver() {
    // Dispatches on the code recorded when the observer was attached; code 0, or any code without
    // a case, has no pin to detach.
    switch((int) preMSSelection) {
      case 1:
        if(pinMDMIN != null) {
          // Only MDMIN was acquired by changeMSSelection, so it is the only source pin whose
          // ownership is released here.
          pinMDMIN.releaseOwnership(KEY_MDMIN);
          pinMDMIN.removeObserver(observerMSPin);
        }
        return;
      case 2:
        if(pinCCP1 != null)
          pinCCP1.removeObserver(observerMSPin);
        return;
      case 3:
        if(pinCCP2 != null)
          pinCCP2.removeObserver(observerMSPin);
        return;
      case 4:
        if(pinCCP3 != null)
          pinCCP3.removeObserver(observerMSPin);
        return;
      case 5:
        if(pinCCP4 != null)
          pinCCP4.removeObserver(observerMSPin);
        return;
      case 6:
        if(pinC1OUT != null)
          pinC1OUT.removeObserver(observerMSPin);
        return;
      case 7:
        if(pinC2OUT != null)
          pinC2OUT.removeObserver(observerMSPin);
        return;
      case 8:
        if(pinSDO1 != null)
          pinSDO1.removeObserver(observerMSPin);
        return;
      case 9:
        if(pinSDO2 != null)
          pinSDO2.removeObserver(observerMSPin);
        return;
      case 10:
        if(pinTX != null)
          pinTX.removeObserver(observerMSPin);
    }
  }
  // =======================================================================
  // </editor-fold>
  // =======================================================================
  
  // =======================================================================
  // <editor-fold defaultstate="collapsed" desc=" Synchronization ">
  // =======================================================================
  
  /**
   * Used to update Synchronization. It will be updated when MDCARH and MDCARL registers are modified.
   */
  private void updateSynchronization() {
    // Nothing changes unless both registers have their sync field; the result folds the two bits
    // into one mode, 0 to 3.
    if(sfrMDCARH.hasField(FIELD_MDCHSYNC) && sfrMDCARL.hasField(FIELD_MDCLSYNC)) {
      // Entering a mode marks the matching flags as already synchronized, so the output follows MS
      // until the next source edge clears them.
      if(sfrMDCARH.getFieldValue(FIELD_MDCHSYNC) == 1 && sfrMDCARL.getFieldValue(FIELD_MDCLSYNC) == 1) {
        CHSync = true;
        CLSync = true;
        Synchronization = 3;
      } else if(sfrMDCARH.getFieldValue(FIELD_MDCHSYNC) == 0 && sfrMDCARL.getFieldValue(FIELD_MDCLSYNC) == 1) {
          // MDCLSYNC alone gives mode 2; CHSync is left at whatever value it had.
          CLSync = true;
          Synchronization = 2;
        } else if(sfrMDCARH.getFieldValue(FIELD_MDCHSYNC) == 1 && sfrMDCARL.getFieldValue(FIELD_MDCLSYNC) == 0) {
            // MDCHSYNC alone gives mode 1; with neither bit set the mode becomes 0 and both flags
            // keep their old values.
            CHSync = true;
            Synchronization = 1;
          } else
            Synchronization = 0;
    }
  }
  // =======================================================================
  // </editor-fold>
  // =======================================================================
  
  // =======================================================================
  // <editor-fold defaultstate="collapsed" desc=" CH Source ">
  // =======================================================================
  
  /**
   * Initialization for the Carrier High Signal Source Selection.
   */
  private void changeCHSelection() {
    // Without MDCH0 the carrier-high selection is never changed.
    if(sfrMDCARH.hasField(FIELD_MDCH0)) {
      // Same bit composition as the modulation source, for example MDCH0 1 and MDCH2 1 give 5,
      // CCP2.
      CHSelection = sfrMDCARH.getFieldValue(FIELD_MDCH0);
      if(sfrMDCARH.hasField("MDCH1"))
        CHSelection += 2 * sfrMDCARH.getFieldValue("MDCH1");
      if(sfrMDCARH.hasField("MDCH2"))
        CHSelection += 4 * sfrMDCARH.getFieldValue("MDCH2");
      if(sfrMDCARH.hasField("MDCH3"))
        CHSelection += 8 * sfrMDCARH.getFieldValue("MDCH3");
      removeCHObserver();
      // Recorded only after the old observer has been removed, since the remove method dispatches
      // on the previous code.
      preCHSelection = CHSelection;
      // Each pin case seeds CHState and preCHPinState from the pin's current level and attaches
      // ObserverCHPin; codes 8 to 15 leave CHState unchanged.
      switch((int) CHSelection) {
        case 0:
          // Code 0 has no pin, so the carrier high is held at 0.
          CHState = 0;
          return;
        case 1:
          if(pinMDCIN1 != null) {
            // MDCIN1 and MDCIN2 may be shared with the carrier low; ownership uses the same key in
            // both, and removal checks the other carrier before releasing.
            pinMDCIN1.acquireOwnership(KEY_MDCIN1);
            if(pinMDCIN1.get() == PinState.HIGH) {
              CHState = 1;
              preCHPinState = PinState.HIGH;
            } else {
              CHState = 0;
              preCHPinState = PinState.LOW;
            }
            pinMDCIN1.addObserver(observerCHPin);
          } else
            CHState = 0;
          return;
        case 2:
          if(pinMDCIN2 != null) {
            pinMDCIN2.acquireOwnership(KEY_MDCIN2);
            if(pinMDCIN2.get() == PinState.HIGH) {
              CHState = 1;
              preCHPinState = PinState.HIGH;
            } else {
              CHState = 0;
              preCHPinState = PinState.LOW;
            }
            pinMDCIN2.addObserver(observerCHPin);
          } else
            CHState = 0;
          return;
        case 3:
          if(pinCLKR != null) {
            if(pinCLKR.get() == PinState.HIGH) {
              CHState = 1;
              preCHPinState = PinState.HIGH;
            } else {
              CHState = 0;
              preCHPinState = PinState.LOW;
            }
            pinCLKR.addObserver(observerCHPin);
          } else
            CHState = 0;
          return;
        case 4:
          if(pinCCP1 != null) {
            if(pinCCP1.get() == PinState.HIGH) {
              CHState = 1;
              preCHPinState = PinState.HIGH;
            } else {
              CHState = 0;
              preCHPinState = PinState.LOW;
            }
            pinCCP1.addObserver(observerCHPin);
          } else
            CHState = 0;
          return;
        case 5:
          if(pinCCP2 != null) {
            if(pinCCP2.get() == PinState.HIGH) {
              CHState = 1;
              preCHPinState = PinState.HIGH;
            } else {
              CHState = 0;
              preCHPinState = PinState.LOW;
            }
            pinCCP2.addObserver(observerCHPin);
          } else
            CHState = 0;
          return;
        case 6:
          if(pinCCP3 != null) {
            if(pinCCP3.get() == PinState.HIGH) {
              CHState = 1;
              preCHPinState = PinState.HIGH;
            } else {
              CHState = 0;
              preCHPinState = PinState.LOW;
            }
            pinCCP3.addObserver(observerCHPin);
          } else
            CHState = 0;
          return;
        case 7:
          if(pinCCP4 != null) {
            if(pinCCP4.get() == PinState.HIGH) {
              CHState = 1;
              preCHPinState = PinState.HIGH;
            } else {
              CHState = 0;
              preCHPinState = PinState.LOW;
            }
            pinCCP4.addObserver(observerCHPin);
          } else
            CHState = 0;
          return;
      }
    }
  }
  
  /**
   * Removes the Observer when CH source selection is changed.
   */
  private void removeCHObserver() {
    // Dispatches on the previous carrier-high code; code 0 had no observer.
    switch((int) preCHSelection) {
      case 1:
        if(pinMDCIN1 != null) {
          // Keeps MDCIN1 owned when the carrier low still selects it, and only detaches the CH
          // observer.
          if(CLSelection != 1)
            pinMDCIN1.releaseOwnership(KEY_MDCIN1);
          pinMDCIN1.removeObserver(observerCHPin);
        }
        return;
      case 2:
        if(pinMDCIN2 != null) {
          if(CLSelection != 2)
            pinMDCIN2.releaseOwnership(KEY_MDCIN2);
          pinMDCIN2.removeObserver(observerCHPin);
        }
        return;
      case 3:
        if(pinCLKR != null)
          pinCLKR.removeObserver(observerCHPin);
        return;
      case 4:
        if(pinCCP1 != null)
          pinCCP1.removeObserver(observerCHPin);
        return;
      case 5:
        if(pinCCP2 != null)
          pinCCP2.removeObserver(observerCHPin);
        return;
      case 6:
        if(pinCCP3 != null)
          pinCCP3.removeObserver(observerCHPin);
        return;
      case 7:
        if(pinCCP4 != null)
          pinCCP4.removeObserver(observerCHPin);
    }
  }
  // =======================================================================
  // </editor-fold>
  // =======================================================================
  
  // =======================================================================
  // <editor-fold defaultstate="collapsed" desc=" CL Source ">
  // =======================================================================
  
  /**
   * Initialization for the Carrier Low Signal Source Selection.
   */
  private void changeCLSelection() {
    if(sfrMDCARL.hasField(FIELD_MDCL0)) {
      CLSelection = sfrMDCARL.getFieldValue(FIELD_MDCL0);
      if(sfrMDCARL.hasField("MDCL1"))
        CLSelection += 2 * sfrMDCARL.getFieldValue("MDCL1");
      if(sfrMDCARL.hasField("MDCL2"))
        CLSelection += 4 * sfrMDCARL.getFieldValue("MDCL2");
      if(sfrMDCARL.hasField("MDCL3"))
        CLSelection += 8 * sfrMDCARL.getFieldValue("MDCL3");
      removeCLObserver();
      preCLSelection = CLSelection;
      // Mirrors the carrier-high switch: codes 0 to 7, pin level seeded before ObserverCLPin is
      // attached, code 0 holds CLState at 0, and higher codes leave it unchanged.
      switch((int) CLSelection) {
        case 0:
          CLState = 0;
          return;
        // Acquiring a pin the carrier high already owns through the same key keeps it owned by
        // this module.
        case 1:
          if(pinMDCIN1 != null) {
            pinMDCIN1.acquireOwnership(KEY_MDCIN1);
            if(pinMDCIN1.get() == PinState.HIGH) {
              CLState = 1;
              preCLPinState = PinState.HIGH;
            } else {
              CLState = 0;
              preCLPinState = PinState.LOW;
            }
            pinMDCIN1.addObserver(observerCLPin);
          } else
            CLState = 0;
          return;
        case 2:
          if(pinMDCIN2 != null) {
            pinMDCIN2.acquireOwnership(KEY_MDCIN2);
            if(pinMDCIN2.get() == PinState.HIGH) {
              CLState = 1;
              preCLPinState = PinState.HIGH;
            } else {
              CLState = 0;
              preCLPinState = PinState.LOW;
            }
            pinMDCIN2.addObserver(observerCLPin);
          } else
            CLState = 0;
          return;
        case 3:
          if(pinCLKR != null) {
            if(pinCLKR.get() == PinState.HIGH) {
              CLState = 1;
              preCLPinState = PinState.HIGH;
            } else {
              CLState = 0;
              preCLPinState = PinState.LOW;
            }
            pinCLKR.addObserver(observerCLPin);
          } else
            CLState = 0;
          return;
        case 4:
          if(pinCCP1 != null) {
            if(pinCCP1.get() == PinState.HIGH) {
              CLState = 1;
              preCLPinState = PinState.HIGH;
            } else {
              CLState = 0;
              preCLPinState = PinState.LOW;
            }
            pinCCP1.addObserver(observerCLPin);
          } else
            CLState = 0;
          return;
        case 5:
          if(pinCCP2 != null) {
            if(pinCCP2.get() == PinState.HIGH) {
              CLState = 1;
              preCLPinState = PinState.HIGH;
            } else {
              CLState = 0;
              preCLPinState = PinState.LOW;
            }
            pinCCP2.addObserver(observerCLPin);
          } else
            CLState = 0;
          return;
        case 6:
          if(pinCCP3 != null) {
            if(pinCCP3.get() == PinState.HIGH) {
              CLState = 1;
              preCLPinState = PinState.HIGH;
            } else {
              CLState = 0;
              preCLPinState = PinState.LOW;
            }
            pinCCP3.addObserver(observerCLPin);
          } else
            CLState = 0;
          return;
        case 7:
          if(pinCCP4 != null) {
            if(pinCCP4.get() == PinState.HIGH) {
              CLState = 1;
              preCLPinState = PinState.HIGH;
            } else {
              CLState = 0;
              preCLPinState = PinState.LOW;
            }
            pinCCP4.addObserver(observerCLPin);
          } else
            CLState = 0;
      }
    }
  }
  
  /**
   * Removes the Observer when CL source selection is changed.
   */
  private void removeCLObserver() {
    // Mirrors removeCHObserver, releasing MDCIN1 or MDCIN2 only when the carrier high does not
    // also select it.
    switch((int) preCLSelection) {
      case 1:
        if(pinMDCIN1 != null) {
          // Releasing here while CH still used MDCIN1 would drop ownership of its carrier input.
          if(CHSelection != 1)
            pinMDCIN1.releaseOwnership(KEY_MDCIN1);
          pinMDCIN1.removeObserver(observerCLPin);
        }
        return;
      case 2:
        if(pinMDCIN2 != null) {
          if(CHSelection != 2)
            pinMDCIN2.releaseOwnership(KEY_MDCIN2);
          pinMDCIN2.removeObserver(observerCLPin);
        }
        return;
      case 3:
        if(pinCLKR != null)
          pinCLKR.removeObserver(observerCLPin);
        return;
      case 4:
        if(pinCCP1 != null)
          pinCCP1.removeObserver(observerCLPin);
        return;
      case 5:
        if(pinCCP2 != null)
          pinCCP2.removeObserver(observerCLPin);
        return;
      case 6:
        if(pinCCP3 != null)
          pinCCP3.removeObserver(observerCLPin);
        return;
      case 7:
        if(pinCCP4 != null)
          pinCCP4.removeObserver(observerCLPin);
    }
  }
  // =======================================================================
  // </editor-fold>
  // =======================================================================
  
  // =======================================================================
  // <editor-fold defaultstate="collapsed" desc=" OBSERVERS FOR PINS MSPIN, CHPIN AND CLPIN ">
  // =======================================================================
  
  /**
   * Implementation of {@link PinObserver Pin Observer} for the Modulation Source signal.
   */
  private class ObserverMSPin implements PinObserver {
    @Override
    public void update(Pin generator, PinEvent event) {
      // Records the source level and adjusts the sync flags only; the output changes at the next
      // update().
      if(event == PinEvent.PIN_CHANGED) {
        // Events that report the level already seen are ignored, so repeated notifications do not
        // clear the sync flags twice.
        if(generator.get() != preMSPinState) {
          if(generator.get() == PinState.HIGH) {
            if(Synchronization == 2)
              CLSync = false;
            // A rising edge in mode 2 clears CLSync, holding the output on CL until its next
            // falling edge.
            MSState = 1;
          } else {
            if(Synchronization == 1)
              CHSync = false;
            MSState = 0;
          }
          // In mode 3 every source edge clears both flags while enabled, so the carrier in use is
          // kept until both carriers complete their cycles.
          if(Synchronization == 3 && modulatorEnable) {
            CHSync = false;
            CLSync = false;
          }
          // Stored after the flags are adjusted, so the next event is compared against this level.
          preMSPinState = generator.get();
        }
      }
    }
  }
  
  /**
   * Implementation of {@link PinObserver Pin Observer} for the Carrier High signal.
   */
  private class ObserverCHPin implements PinObserver {
    @Override
    public void update(Pin generator, PinEvent event) {
      if(event == PinEvent.PIN_CHANGED) {
        // Only a level change counts; a rising edge just sets CHState, and falling edges also
        // re-arm the sync flags.
        if(generator.get() != preCHPinState) {
          if(generator.get() == PinState.HIGH)
            CHState = 1;
          else {
            // A falling CH edge while MS is low ends the carrier-high cycle in modes 1 and 3,
            // allowing the switch to CL.
            if(((Synchronization == 1) || (Synchronization == 3)) && (MSState == 0))
              CHSync = true;
            // In mode 3 with MS high, CHSync is set only after CLSync, so the switch to CH waits
            // for CL to fall first and then CH.
            if((Synchronization == 3) && (MSState == 1) && CLSync)
              CHSync = true;
            CHState = 0;
          }
          // Saved so the next event from this pin is judged as an edge against it.
          preCHPinState = generator.get();
        }
      }
    }
  }
  
  /**
   * Implementation of {@link PinObserver Pin Observer} for the Carrier Low signal.
   */
  private class ObserverCLPin implements PinObserver {
    @Override
    public void update(Pin generator, PinEvent event) {
      if(event == PinEvent.PIN_CHANGED) {
        // Same edge handling as the carrier-high observer, applied to CLState and CLSync.
        if(generator.get() != preCLPinState) {
          if(generator.get() == PinState.HIGH)
            CLState = 1;
          else {
            // A falling CL edge while MS is high completes the carrier-low cycle in modes 2 and 3,
            // allowing the switch to CH.
            if(((Synchronization == 2) || (Synchronization == 3)) && (MSState == 1))
              CLSync = true;
            // In mode 3 with MS low, CLSync is set only after CHSync, so the output waits for CH
            // and then CL to fall before following CL.
            if((Synchronization == 3) && (MSState == 0) && CHSync)
              CLSync = true;
            CLState = 0;
          }
          preCLPinState = generator.get();
        }
      }
    }
  }
  // =======================================================================
  // </editor-fold>
  // =======================================================================
}
