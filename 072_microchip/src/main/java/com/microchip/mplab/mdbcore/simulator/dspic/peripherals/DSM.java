/*
 * Simulates a peripheral that combines a modulator signal with two carrier signals, CH and CL, and
 * drives the result onto the MDOUT pin and into the MDOUT field of MDCON. Observers on the MDCON,
 * MDSRC and MDCAR registers decode configuration into flags and source selections. Observers on
 * whichever pins are selected as sources keep MSState, CHState and CLState current. update() turns
 * that shared state and the processor's operating mode into an output level: CL while the
 * modulator is low, CH while it is high, with sync flags delaying a switch until a carrier's
 * falling edge. init must run first, because it resolves every register and pin and creates all
 * observers.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;

/**
 * State changes happen only inside observer callbacks and the helpers they call. update() reads
 * that state and writes the output, and deInit detaches everything that init and the selection
 * helpers attached.
 */
public class DSM extends PeripheralDefault {

    /**
     * These keys serve twice: as SFR or pin names for lookup, and as owner tags passed to
     * acquireOwnership and releaseOwnership. An acquire and its matching release must therefore
     * use the same key.
     */
    private static final String KEY_MDCON = "MDCON";
    private static final String KEY_MDSRC = "MDSRC";
    private static final String KEY_MDCAR = "MDCAR";
    private static final String KEY_MDOUT = "MDOUT";
    private static final String KEY_MDMIN = "MDMIN";
    private static final String KEY_MDCIN1 = "MDCIN1";
    private static final String KEY_MDCIN2 = "MDCIN2";
    /**
     * Field names are looked up on the SFR objects, and every read or write is preceded by
     * hasField, so a device whose register lacks a field simply skips the behaviour tied to it.
     */
    private static final String FIELD_MDEN = "MDEN";
    private static final String FIELD_MSIDL = "MSIDL";
    private static final String FIELD_MDOE = "MDOE";
    private static final String FIELD_MDOPOL = "MDOPOL";
    private static final String FIELD_MDOUT = "MDOUT";
    private static final String FIELD_MDBIT = "MDBIT";
    private static final String FIELD_MS = "MS";
    private static final String FIELD_CHPOL = "CHPOL";
    private static final String FIELD_CHSYNC = "CHSYNC";
    private static final String FIELD_CH = "CH";
    private static final String FIELD_CLPOL = "CLPOL";
    private static final String FIELD_CLSYNC = "CLSYNC";
    private static final String FIELD_CL = "CL";

    /**
     * The processor and the register and pin sets are resolved once in init and not refreshed
     * afterwards.
     */
    private Processor16Bits processor = null;
    private PeripheralSet periphSet = null;
    private SFRSet sfrSet = null;
    /**
     * Each of these stays null when the device has no such register; init then registers no
     * observer for it, and deInit checks the observer rather than the SFR before removing.
     */
    private SFR sfrMDCON = null;
    private SFR sfrMDSRC = null;
    private SFR sfrMDCAR = null;
    private PinSet pinSet = null;
    /**
     * MDOUT is the output pin, and MDMIN, MDCIN1 and MDCIN2 are inputs this peripheral claims
     * ownership of. The remaining pins are other peripherals' outputs that are only observed,
     * never claimed. Any of them may be null, and every use except the release calls in
     * configureOnMDCONChange checks for that.
     */
    private Pin pinMDOUT = null;
    private Pin pinMDMIN = null;
    private Pin pinMDCIN1 = null;
    private Pin pinMDCIN2 = null;
    private Pin pinOC7 = null;
    private Pin pinOC6 = null;
    private Pin pinOC5 = null;
    private Pin pinOC4 = null;
    private Pin pinOC3 = null;
    private Pin pinOC2 = null;
    private Pin pinOC1 = null;
    private Pin pinU4TX = null;
    private Pin pinU3TX = null;
    private Pin pinU2TX = null;
    private Pin pinU1TX = null;
    private Pin pinSDO2 = null;
    private Pin pinSDO1 = null;
    private Pin pinREFO = null;
    /**
     * The three register observers are attached for the object's lifetime. The three pin observers
     * are attached and detached as the modulator and carrier selections change, each to at most
     * one pin at a time.
     */
    private ObserverMDCON observerMDCON = null;
    private ObserverMDSRC observerMDSRC = null;
    private ObserverMDCAR observerMDCAR = null;
    private ObserverMSPin observerMSPin = null;
    private ObserverCHPin observerCHPin = null;
    private ObserverCLPin observerCLPin = null;
    /**
     * Each pair holds the register value from the previous and the current SFR_CHANGED
     * notification. Observers compare masked bits of the two to see which fields actually changed
     * before doing any work.
     */
    private long valueMDCON = 0;
    private long valueMDCONPrev = 0;
    private long valueMDSRC = 0;
    private long valueMDSRCPrev = 0;
    private long valueMDCAR = 0;
    private long valueMDCARPrev = 0;

    /**
     * Written only by ObserverMDCAR from the CHSYNC and CLSYNC fields; update() branches on it to
     * pick one of four output rules.
     */
    private long Synchronization = 0; //2bits -> 0 = no synchronization, 1 = CHSync, 2= CLSync, 3 = CHSync and CLSync

    /**
     * Selection 0 means the modulator comes from the MDBIT field; nonzero values pick a source
     * pin. The pre value names the pin that currently carries the observer, and remove methods
     * read it to know what to detach.
     */
    private long MSSelection = 0; //4bits
    private long preMSSelection = 0; //4bits
    /**
     * Carrier selections: 0 holds the carrier low, and nonzero values pick a source pin. The pre
     * values play the same role as preMSSelection for the CH and CL observers.
     */
    private long CHSelection = 0; //4bits
    private long preCHSelection = 0; //4bits
    private long CLSelection = 0; //4bits
    private long preCLSelection = 0; //4bits
    /**
     * Current modulator level, 0 or 1. It is sampled when a source is selected and then updated by
     * MDBIT toggles or by ObserverMSPin.
     */
    private long MSState = 0; //1 bit -> MDBIT or MSSET
    /**
     * CHState and CHInvertedState form a complementary pair, and update() reads whichever one
     * matches the requested polarity. ObserverCHPin writes both on every edge; the CL pair works
     * the same way.
     */
    private long CHState = 0; //1bit -> CHSET
    private long CHInvertedState = 1; //bit -> CHSET
    private long CLState = 0; //bit -> CLSET
    private long CLInvertedState = 1; //bit -> CLSET

    /**
     * Re-entry guard for ObserverMDCON, so a notification arriving during reconfiguration cannot
     * start a nested reconfiguration.
     */
    private boolean onChange = false;
    /**
     * Second guard inside configureOnMDCONChange itself; the finally block there clears it.
     */
    private boolean MDCONInUpdateMethod = false;

    /**
     * Decoded from MDCON by configureOnMDCONChange: enable (MDEN), stop in idle (MSIDL), drive pin
     * (MDOE) and invert output (MDOPOL).
     */
    private boolean modulatorEnable = false;
    private boolean stopInIdleMode = false;
    private boolean outputEnabled = false;
    private boolean outputInverted = false;
    /**
     * Decoded from the MDCAR polarity fields on every MDCAR change.
     */
    private boolean CHInverted = false;
    private boolean CLInverted = false;
    /**
     * In sync modes, these are cleared when the modulator changes and set again on a carrier's
     * falling edge. update() keeps the old carrier until its flag is set, so a switch never cuts a
     * carrier pulse short. In mode 0 they are ignored.
     */
    private boolean CHSync = false;
    private boolean CLSync = false;
    /**
     * The last level each pin observer acted on, seeded when a source is selected. This lets
     * repeated notifications at an unchanged level be ignored.
     */
    private Pin.PinState preMSPinState = Pin.PinState.LOW;
    private Pin.PinState preCHPinState = Pin.PinState.LOW;
    private Pin.PinState preCLPinState = Pin.PinState.LOW;

    public DSM(final String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);
        // The cast requires the data store's processor to be a Processor16Bits; any other type
        // raises ClassCastException before anything is set up.
        processor = (Processor16Bits) dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        sfrSet = processor.getSFRSet();
        pinSet = processor.getPinSet();

        // getSFR comes from PeripheralDefault and is only usable after super.init above has stored
        // the data store.
        sfrMDCON = getSFR(KEY_MDCON);
        sfrMDSRC = getSFR(KEY_MDSRC);
        sfrMDCAR = getSFR(KEY_MDCAR);
        // Pin names are fixed strings; the code treats a null result as a pin the device does not
        // have.
        pinMDOUT = pinSet.getPin(KEY_MDOUT);
        pinMDMIN = pinSet.getPin(KEY_MDMIN);
        pinMDCIN1 = pinSet.getPin(KEY_MDCIN1);
        pinMDCIN2 = pinSet.getPin(KEY_MDCIN2);
        pinOC7 = pinSet.getPin("OC7");
        pinOC6 = pinSet.getPin("OC6");
        pinOC5 = pinSet.getPin("OC5");
        pinOC4 = pinSet.getPin("OC4");
        pinOC3 = pinSet.getPin("OC3");
        pinOC2 = pinSet.getPin("OC2");
        pinOC1 = pinSet.getPin("OC1");
        pinU4TX = pinSet.getPin("U4TX");
        pinU3TX = pinSet.getPin("U3TX");
        pinU2TX = pinSet.getPin("U2TX");
        pinU1TX = pinSet.getPin("U1TX");
        pinSDO2 = pinSet.getPin("SDO2");
        pinSDO1 = pinSet.getPin("SDO1");
        pinREFO = pinSet.getPin("REFO");
        
        // Registering the observer ties it to the SFR's change notifications. Without it, writes
        // to MDCON would never reach configureOnMDCONChange, and the module could never be
        // enabled.
        if(sfrMDCON != null) {
            observerMDCON = new ObserverMDCON();
            sfrMDCON.addObserver(observerMDCON);
        }
        
        if(sfrMDSRC != null) {
            observerMDSRC = new ObserverMDSRC();
            sfrMDSRC.addObserver(observerMDSRC);
        }
        if(sfrMDCAR != null){
            observerMDCAR = new ObserverMDCAR();
            sfrMDCAR.addObserver(observerMDCAR);
        }

        // These are created unattached; changeMSSelection, changeCHSelection and changeCLSelection
        // add them to the chosen pins. Creating them here ensures they are non-null before any
        // selection runs.
        observerMSPin = new ObserverMSPin();
        observerCHPin = new ObserverCHPin();
        observerCLPin = new ObserverCLPin();
    }
    
    @Override
    public void deInit() {
        if (observerMDCON != null) {
            sfrMDCON.removeObserver(observerMDCON);
        }
        if (observerMDSRC != null) {
            sfrMDSRC.removeObserver(observerMDSRC);
        }
        if (observerMDCAR != null) {
            sfrMDCAR.removeObserver(observerMDCAR);
        }
        // Each remove method switches on its pre selection, so a source that was never selected
        // (pre value 0) detaches nothing.
        removeMSObserver();
        removeCHObserver();
        removeCLObserver();
    }

    @Override
    public void update() {
        try {
            // Nothing is written while the module is disabled, or while the processor is IDLE with
            // MSIDL set. The MDOUT field and pin therefore hold their last values until operation
            // resumes.
            if (modulatorEnable == true && (processor.getOperatingMode() != OperatingMode.IDLE || stopInIdleMode != true)) {
                // Mode 0, no synchronization: the output switches carrier as soon as MSState
                // changes, possibly in the middle of a carrier pulse.
                if (Synchronization == 0) {
                    if (MSState == 0) {
                        // When CLPOL and MDOPOL agree, the two inversions cancel and CLState is
                        // used; the next test uses the complement. Example: CLInverted true,
                        // outputInverted true and the CL pin high give CLState 1, so MDOUT becomes
                        // 1 and the pin goes HIGH.
                        if ((CLInverted == true && outputInverted == true) || (CLInverted == false && outputInverted == false)) {
                            if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                sfrMDCON.setFieldValue(FIELD_MDOUT, CLState);
                            }
                            // The pin is only driven when MDOE is set; with MDOE clear the MDOUT
                            // field still tracks the computed level.
                            if (outputEnabled == true && pinMDOUT != null) {
                                if (CLState == 1) {
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                } else {
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                        // Exactly one CLPOL/MDOPOL pair disagrees here, so the output is the
                        // complement of the CL carrier. Example: CLInverted false, outputInverted
                        // true, CL pin high gives CLInvertedState 0 and MDOUT 0.
                        if ((CLInverted == false && outputInverted == true) || (CLInverted == true && outputInverted == false)) {
                            if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                sfrMDCON.setFieldValue(FIELD_MDOUT, CLInvertedState);
                            }
                            if (outputEnabled == true && pinMDOUT != null) {
                                if (CLInvertedState == 1) {
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                } else {
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }

                    } else {
                        // Modulator high: the same polarity rule applied to the CH carrier and its
                        // complement.
                        if ((CHInverted == true && outputInverted == true) || (CHInverted == false && outputInverted == false)) {
                            if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                sfrMDCON.setFieldValue(FIELD_MDOUT, CHState);
                            }
                            if (outputEnabled == true && pinMDOUT != null) {
                                if (CHState == 1) {
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                } else {
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                        if ((CHInverted == false && outputInverted == true) || (CHInverted == true && outputInverted == false)) {
                            if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                sfrMDCON.setFieldValue(FIELD_MDOUT, CHInvertedState);
                            }
                            if (outputEnabled == true && pinMDOUT != null) {
                                if (CHInvertedState == 1) {
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                } else {
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }

                    }
                }
                // Mode 1, CH sync. A falling modulator clears CHSync, so the else branch keeps the
                // output on CH until ObserverCHPin sees CH fall and sets CHSync. Only then does
                // MSState 0 select CL. A rising modulator switches to CH immediately, because
                // MSState 1 always takes the else branch.
                if (Synchronization == 1) {
                    // CL is used only once the modulator is low and the pending CH pulse has
                    // finished.
                    if (MSState == 0 && CHSync == true) {
                        if ((CLInverted == true && outputInverted == true) || (CLInverted == false && outputInverted == false)) {
                            if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                sfrMDCON.setFieldValue(FIELD_MDOUT, CLState);
                            }
                            if (outputEnabled == true && pinMDOUT != null) {
                                if (CLState == 1) {
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                } else {
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                        if ((CLInverted == false && outputInverted == true) || (CLInverted == true && outputInverted == false)) {
                            if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                sfrMDCON.setFieldValue(FIELD_MDOUT, CLInvertedState);
                            }
                            if (outputEnabled == true && pinMDOUT != null) {
                                if (CLInvertedState == 1) {
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                } else {
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }

                    } else {
                        // Covers both the modulator being high and a falling modulator still
                        // waiting for CH's falling edge.
                        if ((CHInverted == true && outputInverted == true) || (CHInverted == false && outputInverted == false)) {
                            if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                sfrMDCON.setFieldValue(FIELD_MDOUT, CHState);
                            }
                            if (outputEnabled == true && pinMDOUT != null) {
                                if (CHState == 1) {
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                } else {
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                        if ((CHInverted == false && outputInverted == true) || (CHInverted == true && outputInverted == false)) {
                            if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                sfrMDCON.setFieldValue(FIELD_MDOUT, CHInvertedState);
                            }
                            if (outputEnabled == true && pinMDOUT != null) {
                                if (CHInvertedState == 1) {
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                } else {
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }

                    }
                }
                // Mode 2, CL sync, the mirror of mode 1. A rising modulator clears CLSync, so the
                // output stays on CL until ObserverCLPin sees CL fall and sets CLSync, then
                // switches to CH. A falling modulator switches to CL immediately.
                if (Synchronization == 2) {
                    // CH is used only once the modulator is high and the pending CL pulse has
                    // finished.
                    if (MSState == 1 && CLSync == true) {
                        if ((CHInverted == true && outputInverted == true) || (CHInverted == false && outputInverted == false)) {
                            if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                sfrMDCON.setFieldValue(FIELD_MDOUT, CHState);
                            }
                            if (outputEnabled == true && pinMDOUT != null) {
                                if (CHState == 1) {
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                } else {
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                        if ((CHInverted == false && outputInverted == true) || (CHInverted == true && outputInverted == false)) {
                            if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                sfrMDCON.setFieldValue(FIELD_MDOUT, CHInvertedState);
                            }
                            if (outputEnabled == true && pinMDOUT != null) {
                                if (CHInvertedState == 1) {
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                } else {
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }

                    } else {
                        // Covers both a low modulator and a rising modulator still waiting for
                        // CL's falling edge.
                        if ((CLInverted == true && outputInverted == true) || (CLInverted == false && outputInverted == false)) {
                            if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                sfrMDCON.setFieldValue(FIELD_MDOUT, CLState);
                            }
                            if (outputEnabled == true && pinMDOUT != null) {
                                if (CLState == 1) {
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                } else {
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                        if ((CLInverted == false && outputInverted == true) || (CLInverted == true && outputInverted == false)) {
                            if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                sfrMDCON.setFieldValue(FIELD_MDOUT, CLInvertedState);
                            }
                            if (outputEnabled == true && pinMDOUT != null) {
                                if (CLInvertedState == 1) {
                                    pinMDOUT.set(Pin.PinState.HIGH);
                                } else {
                                    pinMDOUT.set(Pin.PinState.LOW);
                                }
                            }
                        }
                    }
                }
                // Mode 3, both sync. Trace for a falling modulator: both flags are cleared and CH
                // is still output. When CH falls, CHSync is set and the output sits at the idle
                // level. When CL next falls, CLSync is set and CL is output. A CL edge arriving
                // before the CH edge changes nothing.
                if (Synchronization == 3) {
                    // Both carriers synchronized: the output follows the modulator directly, CL
                    // for 0 and CH for 1.
                    if (CHSync == true && CLSync == true) {
                        if (MSState == 0) {
                            if ((CLInverted == true && outputInverted == true) || (CLInverted == false && outputInverted == false)) {
                                if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                    sfrMDCON.setFieldValue(FIELD_MDOUT, CLState);
                                }
                                if (outputEnabled == true && pinMDOUT != null) {
                                    if (CLState == 1) {
                                        pinMDOUT.set(Pin.PinState.HIGH);
                                    } else {
                                        pinMDOUT.set(Pin.PinState.LOW);
                                    }
                                }
                            }
                            if ((CLInverted == false && outputInverted == true) || (CLInverted == true && outputInverted == false)) {
                                if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                    sfrMDCON.setFieldValue(FIELD_MDOUT, CLInvertedState);
                                }
                                if (outputEnabled == true && pinMDOUT != null) {
                                    if (CLInvertedState == 1) {
                                        pinMDOUT.set(Pin.PinState.HIGH);
                                    } else {
                                        pinMDOUT.set(Pin.PinState.LOW);
                                    }
                                }
                            }
                        } else {
                            if ((CHInverted == true && outputInverted == true) || (CHInverted == false && outputInverted == false)) {
                                if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                    sfrMDCON.setFieldValue(FIELD_MDOUT, CHState);
                                }
                                if (outputEnabled == true && pinMDOUT != null) {
                                    if (CHState == 1) {
                                        pinMDOUT.set(Pin.PinState.HIGH);
                                    } else {
                                        pinMDOUT.set(Pin.PinState.LOW);
                                    }
                                }
                            }
                            if ((CHInverted == false && outputInverted == true) || (CHInverted == true && outputInverted == false)) {
                                if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                    sfrMDCON.setFieldValue(FIELD_MDOUT, CHInvertedState);
                                }
                                if (outputEnabled == true && pinMDOUT != null) {
                                    if (CHInvertedState == 1) {
                                        pinMDOUT.set(Pin.PinState.HIGH);
                                    } else {
                                        pinMDOUT.set(Pin.PinState.LOW);
                                    }
                                }
                            }

                        }
                    } else if (CHSync == false && CLSync == false) {
                        // Both flags cleared, so the modulator has just changed and the old
                        // carrier is still running. The mapping is reversed: MSState 1 means the
                        // modulator just rose, so the CL pulse in progress keeps being output.
                        if (MSState == 1) {
                            if ((CLInverted == true && outputInverted == true) || (CLInverted == false && outputInverted == false)) {
                                if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                    sfrMDCON.setFieldValue(FIELD_MDOUT, CLState);
                                }
                                if (outputEnabled == true && pinMDOUT != null) {
                                    if (CLState == 1) {
                                        pinMDOUT.set(Pin.PinState.HIGH);
                                    } else {
                                        pinMDOUT.set(Pin.PinState.LOW);
                                    }
                                }
                            }
                            if ((CLInverted == false && outputInverted == true) || (CLInverted == true && outputInverted == false)) {
                                if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                    sfrMDCON.setFieldValue(FIELD_MDOUT, CLInvertedState);
                                }
                                if (outputEnabled == true && pinMDOUT != null) {
                                    if (CLInvertedState == 1) {
                                        pinMDOUT.set(Pin.PinState.HIGH);
                                    } else {
                                        pinMDOUT.set(Pin.PinState.LOW);
                                    }
                                }
                            }
                        } else {
                            // MSState 0 here means the modulator just fell, so the CH pulse in
                            // progress keeps being output.
                            if ((CHInverted == true && outputInverted == true) || (CHInverted == false && outputInverted == false)) {
                                if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                    sfrMDCON.setFieldValue(FIELD_MDOUT, CHState);
                                }
                                if (outputEnabled == true && pinMDOUT != null) {
                                    if (CHState == 1) {
                                        pinMDOUT.set(Pin.PinState.HIGH);
                                    } else {
                                        pinMDOUT.set(Pin.PinState.LOW);
                                    }
                                }
                            }
                            if ((CHInverted == false && outputInverted == true) || (CHInverted == true && outputInverted == false)) {
                                if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                    sfrMDCON.setFieldValue(FIELD_MDOUT, CHInvertedState);
                                }
                                if (outputEnabled == true && pinMDOUT != null) {
                                    if (CHInvertedState == 1) {
                                        pinMDOUT.set(Pin.PinState.HIGH);
                                    } else {
                                        pinMDOUT.set(Pin.PinState.LOW);
                                    }
                                }
                            }
                        }

                    } else {
                        // Exactly one flag set: the old carrier has ended and the new one has not
                        // yet reached its falling edge. The output holds the idle level: 0, or 1
                        // when MDOPOL inverts the output.
                        if (outputInverted == false) {
                            if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                sfrMDCON.setFieldValue(FIELD_MDOUT, 0);
                            }
                            if (outputEnabled == true && pinMDOUT != null) {
                                pinMDOUT.set(Pin.PinState.LOW);
                            }
                        } else {
                            if (sfrMDCON.hasField(FIELD_MDOUT)) {
                                sfrMDCON.setFieldValue(FIELD_MDOUT, 1);
                            }
                            if (outputEnabled == true && pinMDOUT != null) {
                                pinMDOUT.set(Pin.PinState.HIGH);
                            }
                        }

                    }

                }
            }
        }catch (Exception ex) {
        }
    }

    /**
     * Receives MDCON change notifications, records the new value, and decides whether the change
     * warrants a full reconfiguration.
     */
    private class ObserverMDCON implements SFR.SFRObserver {

        @Override
        public void update(final SFR generator, final SFR.SFRObserver.SFREvent event, final SFR.SFRObserver.SFREventSource source) {
            try {
                // Other event types are ignored, and valueMDCON is not updated for them.
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                    valueMDCONPrev = valueMDCON;
                    // The previous value is saved before reading, so configureOnMDCONChange can
                    // compare bit 0 of the two values to detect an MDBIT toggle.
                    valueMDCON = generator.read();
                    // Bit 3 is masked out, so a change confined to it triggers nothing. Example:
                    // 0x0000 to 0x0008 masks to 0 and 0, so it is ignored. Example: 0x8001 to
                    // 0x8000 differs in bit 0, so it passes here, and the next test decides by
                    // MSSelection.
                    if (((valueMDCONPrev & 0xFFF7) != (valueMDCON & 0xFFF7)) && !onChange) {
                        // with a pin as modulation source, an MDBIT-only change needs no reconfiguration
                        if (MSSelection == 0 || ((valueMDCONPrev & 0xFFF6) != (valueMDCON & 0xFFF6))) {
                            // The flag is held for the duration of the call. A nested notification
                            // during it still updates valueMDCON but starts no second
                            // reconfiguration.
                            onChange = true;
                            configureOnMDCONChange();
                            onChange = false;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reacts to MDSRC writes by moving the modulator observer to the newly selected source.
     */
    private class ObserverMDSRC implements SFR.SFRObserver {

        @Override
        public void update(final SFR generator, final SFR.SFRObserver.SFREvent event, final SFR.SFRObserver.SFREventSource source) {
            try {
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                    valueMDSRCPrev = valueMDSRC;
                    valueMDSRC = generator.read();
                    // Only a change in bits 0 to 3 triggers reselection; changes to other bits are
                    // recorded in valueMDSRC and otherwise ignored.
                    if (((valueMDSRCPrev & 0xF) != (valueMDSRC & 0xF))) {
                        changeMSSelection();
                    }
                }
            } catch (Exception ex) {
            }
        }
    }
    
    /**
     * Re-reads sync mode and carrier polarity on every MDCAR change, then reselects either carrier
     * source only if its bits changed.
     */
    private class ObserverMDCAR implements SFR.SFRObserver {

        @Override
        public void update(final SFR generator, final SFR.SFRObserver.SFREvent event, final SFR.SFRObserver.SFREventSource source) {
            try {
                if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED) {
                    valueMDCARPrev = valueMDCAR;
                    valueMDCAR = generator.read();
                    // Both sync fields must exist, otherwise Synchronization keeps its previous
                    // value. The four field combinations map to modes 0 to 3 as in the field
                    // comment on Synchronization.
                    if(sfrMDCAR.hasField(FIELD_CHSYNC) && sfrMDCAR.hasField(FIELD_CLSYNC)) {
                        if (sfrMDCAR.getFieldValue(FIELD_CHSYNC) == 1 && sfrMDCAR.getFieldValue(FIELD_CLSYNC) == 1) {
                            CHSync = true;
                            CLSync = true;
                            // Entering a sync mode marks its flags synchronized, so the output
                            // follows the modulator immediately until the next modulator change.
                            // Flags are never cleared here, so a flag left true by an earlier mode
                            // stays true.
                            Synchronization = 3;
                        } else if (sfrMDCAR.getFieldValue(FIELD_CHSYNC) == 0 && sfrMDCAR.getFieldValue(FIELD_CLSYNC) == 1) {
                            // CHSync is left untouched; mode 2 reads only CLSync.
                            CLSync = true;
                            Synchronization = 2;
                        }  else if (sfrMDCAR.getFieldValue(FIELD_CHSYNC) == 1 && sfrMDCAR.getFieldValue(FIELD_CLSYNC) == 0) {
                            CHSync = true;
                            Synchronization = 1;
                        } else {
                            // Mode 0 ignores both flags, so they are left as they were.
                            Synchronization = 0;
                        }
                    }
                    // Polarity flags are refreshed on every MDCAR write, whether or not the
                    // polarity bits changed.
                    if(sfrMDCAR.hasField(FIELD_CHPOL)) {
                        if (sfrMDCAR.getFieldValue(FIELD_CHPOL) == 1) {
                            CHInverted = true;
                        } else {
                            CHInverted = false;
                        }
                    }
                    if(sfrMDCAR.hasField(FIELD_CLPOL)) {
                        if (sfrMDCAR.getFieldValue(FIELD_CLPOL) == 1) {
                            CLInverted = true;
                        } else {
                            CLInverted = false;
                        }
                    }
                    // Bits 8 to 11 trigger CH reselection and bits 0 to 3 trigger CL reselection.
                    // Order matters when both change and share a pin. Example: CH 1 to 3 and CL 1
                    // to 0 in one write. CH runs first and keeps MDCIN1 because CLSelection is
                    // still 1. CL then sets CLSelection 0 and releases MDCIN1, because CHSelection
                    // is already 3.
                    if (((valueMDCARPrev & 0xF00) != (valueMDCAR & 0xF00))) {
                        changeCHSelection();
                    }
                    if (((valueMDCARPrev & 0xF) != (valueMDCAR & 0xF))) {
                        changeCLSelection();
                    }
                }
            } catch (Exception ex) {
            }
        }
    }
    /*
    Updates the parameters according to the value of SFR MDCON from one cycle to the other
     */
    private void configureOnMDCONChange() {
        // Exceptions anywhere below are swallowed, and the remaining fields of this
        // reconfiguration are then left unprocessed.
        try{
            // Second re-entry guard, independent of ObserverMDCON's onChange flag.
            if(!MDCONInUpdateMethod) {
                MDCONInUpdateMethod = true;
                // This branch runs on every reconfiguration while MDEN is 1, not only when MDEN
                // turns on. Pins and the active-list registration are therefore re-applied on each
                // MDCON change.
                if (sfrMDCON.hasField(FIELD_MDEN)) {
                    if (sfrMDCON.getFieldValue(FIELD_MDEN) == 1) {
                        modulatorEnable = true;
                        // Called after modulatorEnable is set, and it reads the current
                        // selections, so sources chosen before enabling are claimed now.
                        pinAcquireOwnership();
                        // Adds this peripheral to the processor's active peripheral list; the
                        // disable branch removes it again.
                        processor.getPeripheralSet().addToActivePeripheralList(this);
                    } else {
                        // Disabling releases all four ownership tags whatever the selections are.
                        // The pin observers stay attached, so the carrier and modulator states
                        // keep tracking their sources while disabled.
                        modulatorEnable = false;
                        pinMDOUT.releaseOwnership(KEY_MDOUT);
                        pinMDMIN.releaseOwnership(KEY_MDMIN);
                        pinMDCIN1.releaseOwnership(KEY_MDCIN1);
                        pinMDCIN2.releaseOwnership(KEY_MDCIN2);
                        processor.getPeripheralSet().removeFromActivePeripheralList(this);
                    }
                }
                // MSIDL is consulted by update() together with the processor's operating mode.
                if (sfrMDCON.hasField(FIELD_MSIDL)) {
                    if (sfrMDCON.getFieldValue(FIELD_MSIDL) == 1) {
                        stopInIdleMode = true;
                    } else {
                        stopInIdleMode = false;
                    }
                }
                // MDOE gates only the pin; update() writes the MDOUT field either way.
                if (sfrMDCON.hasField(FIELD_MDOE)) {
                    if (sfrMDCON.getFieldValue(FIELD_MDOE) == 1) {
                        outputEnabled = true;
                    } else {
                        outputEnabled = false;
                    }
                }
                // MDOPOL is combined with CHPOL or CLPOL in update() to choose the true or
                // complemented carrier.
                if (sfrMDCON.hasField(FIELD_MDOPOL)) {
                    if (sfrMDCON.getFieldValue(FIELD_MDOPOL) == 1) {
                        outputInverted = true;
                    } else {
                        outputInverted = false;
                    }
                }
                // MDBIT drives the modulator only when MSSelection is 0. With a pin source,
                // MSState belongs to ObserverMSPin.
                if (MSSelection == 0) {
                    if (sfrMDCON.hasField(FIELD_MDBIT)) {
                        // Compares bit 0 of the values saved by ObserverMDCON. MSState reacts only
                        // to a real MDBIT toggle, not to writes that change other MDCON bits.
                        if ((valueMDCONPrev & 0x1) != (valueMDCON & 0x1)) {
                            if (sfrMDCON.getFieldValue(FIELD_MDBIT) == 1) {
                                // A rising modulator in mode 2 clears CLSync, so update() keeps CL
                                // until CL's next falling edge.
                                if (Synchronization == 2) {
                                    CLSync = false;
                                }
                                MSState = 1;
                            } else {
                                // A falling modulator in mode 1 clears CHSync, so update() keeps
                                // CH until CH's next falling edge.
                                if (Synchronization == 1) {
                                    CHSync = false;
                                }
                                MSState = 0;
                            }
                            // In mode 3, both flags drop only while the module is enabled, which
                            // starts the handshake traced in update().
                            if (Synchronization == 3 && modulatorEnable == true) {
                                CHSync = false;
                                CLSync = false;
                            }
                        }
                    }
                }
            }
            
    }catch(Exception ex){}
        finally{
            // The guard is cleared on every exit, including after an exception, so the next MDCON
            // change can reconfigure.
            MDCONInUpdateMethod = false;
        }
                
    }
    
    /**
     * Claims the pins the current configuration uses. MDOUT is claimed only when MDOE is set,
     * MDMIN only for modulator selection 1, and each MDCIN pin if either carrier selects it.
     */
    private void pinAcquireOwnership() {
        if (sfrMDCON.hasField(FIELD_MDOE) && sfrMDCON.getFieldValue(FIELD_MDOE) == 1 && pinMDOUT != null) {
            pinMDOUT.acquireOwnership(KEY_MDOUT);
        }
        // Only MDMIN among the modulator sources is owned; the other sources are peripheral
        // outputs that are just observed.
        if (MSSelection == 1 && pinMDMIN != null) {
            pinMDMIN.acquireOwnership(KEY_MDMIN);
        }
        // The MDCIN pins are not checked for null here, unlike MDOUT and MDMIN.
        if (CHSelection == 1 || CLSelection == 1) {
            pinMDCIN1.acquireOwnership(KEY_MDCIN1);
        }
        if (CHSelection == 2 || CLSelection == 2) {
            pinMDCIN2.acquireOwnership(KEY_MDCIN2);
        }
    }
    
    /**
     * Reads the MS field, detaches from the old source, then samples and observes the new one, so
     * MSState is valid before any pin event arrives.
     */
    private void changeMSSelection() {
        if(sfrMDSRC.hasField(FIELD_MS)) {
            MSSelection = sfrMDSRC.getFieldValue(FIELD_MS);
            // removeMSObserver reads preMSSelection, so it must run before the next line
            // overwrites it. Reversed, it would detach from the new source and leave the old one
            // attached.
            removeMSObserver();
            preMSSelection = MSSelection;
            // Values without a case attach nothing and leave MSState at its previous level;
            // removeMSObserver likewise detaches nothing for them.
            switch ((int) MSSelection) {
                // The software bit source takes its level straight from MDBIT and needs no
                // observer; later toggles reach MSState through configureOnMDCONChange.
                case 0:
                    if(sfrMDCON.hasField(FIELD_MDBIT))
                        MSState = sfrMDCON.getFieldValue(FIELD_MDBIT);
                    else
                        MSState = 0;
                    break;
                // MDMIN is claimed and sampled before the observer is attached. preMSPinState then
                // matches the current level, so only a real change produces an update.
                case 1:
                    if (pinMDMIN != null) {
                        pinMDMIN.acquireOwnership(KEY_MDMIN);
                        if (pinMDMIN.get() == Pin.PinState.HIGH) {
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        } else {
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinMDMIN.addObserver(observerMSPin);
                    } else {
                        MSState = 0;
                    }
                    break;
                // Cases 2 to 14 follow the same pattern for SDO, UxTX and OCx pins without
                // claiming them. A missing pin gives MSState 0 with no observer.
                case 2:
                    if (pinSDO1 != null) {
                        if (pinSDO1.get() == Pin.PinState.HIGH) {
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        } else {
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinSDO1.addObserver(observerMSPin);
                    } else {
                        MSState = 0;
                    }
                    break;
                case 3:
                    if (pinSDO2 != null) {
                        if (pinSDO2.get() == Pin.PinState.HIGH) {
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        } else {
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinSDO2.addObserver(observerMSPin);
                    } else {
                        MSState = 0;
                    }
                    break;
                case 4:
                    if (pinU1TX != null) {
                        if (pinU1TX.get() == Pin.PinState.HIGH) {
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        } else {
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinU1TX.addObserver(observerMSPin);
                    } else {
                        MSState = 0;
                    }
                    break;
                case 5:
                    if (pinU2TX != null) {
                        if (pinU2TX.get() == Pin.PinState.HIGH) {
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        } else {
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinU2TX.addObserver(observerMSPin);
                    } else {
                        MSState = 0;
                    }
                    break;
                case 6:
                    if (pinU3TX != null) {
                        if (pinU3TX.get() == Pin.PinState.HIGH) {
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        } else {
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinU3TX.addObserver(observerMSPin);
                    } else {
                        MSState = 0;
                    }
                    break;
                case 7:
                    if (pinU4TX != null) {
                        if (pinU4TX.get() == Pin.PinState.HIGH) {
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        } else {
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinU4TX.addObserver(observerMSPin);
                    } else {
                        MSState = 0;
                    }
                    break;
                case 8:
                    if (pinOC1 != null) {
                        if (pinOC1.get() == Pin.PinState.HIGH) {
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        } else {
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinOC1.addObserver(observerMSPin);
                    } else {
                        MSState = 0;
                    }
                    break;
                case 9:
                    if (pinOC2 != null) {
                        if (pinOC2.get() == Pin.PinState.HIGH) {
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        } else {
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinOC2.addObserver(observerMSPin);
                    } else {
                        MSState = 0;
                    }
                    break;
                case 10:
                    if (pinOC3 != null) {
                        if (pinOC3.get() == Pin.PinState.HIGH) {
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        } else {
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinOC3.addObserver(observerMSPin);
                    } else {
                        MSState = 0;
                    }
                    break;
                case 11:
                    if (pinOC4 != null) {
                        if (pinOC4.get() == Pin.PinState.HIGH) {
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        } else {
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinOC4.addObserver(observerMSPin);
                    } else {
                        MSState = 0;
                    }
                    break;
                case 12:
                    if (pinOC5 != null) {
                        if (pinOC5.get() == Pin.PinState.HIGH) {
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        } else {
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinOC5.addObserver(observerMSPin);
                    } else {
                        MSState = 0;
                    }
                    break;
                case 13:
                    if (pinOC6 != null) {
                        if (pinOC6.get() == Pin.PinState.HIGH) {
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        } else {
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinOC6.addObserver(observerMSPin);
                    } else {
                        MSState = 0;
                    }
                    break;
                case 14:
                    if (pinOC7 != null) {
                        if (pinOC7.get() == Pin.PinState.HIGH) {
                            MSState = 1;
                            preMSPinState = Pin.PinState.HIGH;
                        } else {
                            MSState = 0;
                            preMSPinState = Pin.PinState.LOW;
                        }
                        pinOC7.addObserver(observerMSPin);
                    } else {
                        MSState = 0;
                    }
                    break;
                    
            }
        }
    }
    
    /**
     * Undoes what changeMSSelection did for the source named by preMSSelection. Selection 0 had no
     * observer, so it needs nothing.
     */
    private void removeMSObserver() {
        switch ((int) preMSSelection) {
                // MDMIN is the only modulator source whose ownership is released, matching the
                // only one that changeMSSelection acquires.
                case 1:
                    if (pinMDMIN != null) {
                        pinMDMIN.releaseOwnership(KEY_MDMIN);
                        pinMDMIN.removeObserver(observerMSPin);
                    }
                    break;
                case 2:
                    if (pinSDO1 != null) {
                        pinSDO1.removeObserver(observerMSPin);
                    }
                    break;
                case 3:
                    if (pinSDO2 != null) {
                        pinSDO2.removeObserver(observerMSPin);
                    }
                    break;
                case 4:
                    if (pinU1TX != null) {
                        pinU1TX.removeObserver(observerMSPin);
                    }
                    break;
                case 5:
                    if (pinU2TX != null) {
                        pinU2TX.removeObserver(observerMSPin);
                    }
                    break;
                case 6:
                    if (pinU3TX != null) {
                        pinU3TX.removeObserver(observerMSPin);
                    }
                    break;
                case 7:
                    if (pinU4TX != null) {
                        pinU4TX.removeObserver(observerMSPin);
                    }
                    break;
                case 8:
                    if (pinOC1 != null) {
                        pinOC1.removeObserver(observerMSPin);
                    }
                    break;
                case 9:
                    if (pinOC2 != null) {
                        pinOC2.removeObserver(observerMSPin);
                    }
                    break;
                case 10:
                    if (pinOC3 != null) {
                        pinOC3.removeObserver(observerMSPin);
                    }
                    break;
                case 11:
                    if (pinOC4 != null) {
                        pinOC4.removeObserver(observerMSPin);
                    }
                    break;
                case 12:
                    if (pinOC5 != null) {
                        pinOC5.removeObserver(observerMSPin);
                    }
                    break;
                case 13:
                    if (pinOC6 != null) {
                        pinOC6.removeObserver(observerMSPin);
                    }
                    break;
                case 14:
                    if (pinOC7 != null) {
                        pinOC7.removeObserver(observerMSPin);
                    }
                    break;
                    
            }
    }
    
    /**
     * Maps CH selection 0 to a constant low carrier, 1 and 2 to MDCIN1 and MDCIN2, 3 to REFO, and
     * 4 to 10 to OC1 to OC7. Values above 10 attach nothing and leave CHState unchanged.
     */
    private void changeCHSelection() {
        if(sfrMDCAR.hasField(FIELD_CH)) {
            CHSelection = sfrMDCAR.getFieldValue(FIELD_CH);
            // Runs after CHSelection is updated and before preCHSelection is, so it detaches the
            // old pin while its ownership check sees the current CL selection.
            removeCHObserver();
            preCHSelection = CHSelection;
            switch((int)CHSelection) {
                // Selection 0 observes no pin; CHState stays 0 until another selection is made.
                case 0:
                    CHState = 0;
                    break;
                // MDCIN1 may also be claimed by the CL selection; both observers then sit on the
                // same pin and react to the same edges.
                case 1:
                    if(pinMDCIN1 != null) {
                        pinMDCIN1.acquireOwnership(KEY_MDCIN1);
                        if (pinMDCIN1.get() == Pin.PinState.HIGH) {
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        } else {
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinMDCIN1.addObserver(observerCHPin);
                    } else {
                        CHState = 0;
                    }
                    break;
                case 2:
                    if(pinMDCIN2 != null) {
                        pinMDCIN2.acquireOwnership(KEY_MDCIN2);
                        if (pinMDCIN2.get() == Pin.PinState.HIGH) {
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        } else {
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinMDCIN2.addObserver(observerCHPin);
                    } else {
                        CHState = 0;
                    }
                    break;
                // REFO and the OC pins are observed but not claimed; a missing pin leaves the
                // carrier at 0.
                case 3:
                    if (pinREFO != null) {
                        if (pinREFO.get() == Pin.PinState.HIGH) {
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        } else {
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinREFO.addObserver(observerCHPin);
                    } else {
                        CHState = 0;
                    }
                    break;
                case 4:
                    if (pinOC1 != null) {
                        if (pinOC1.get() == Pin.PinState.HIGH) {
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        } else {
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinOC1.addObserver(observerCHPin);
                    } else {
                        CHState = 0;
                    }
                    break;
                case 5:
                    if (pinOC2 != null) {
                        if (pinOC2.get() == Pin.PinState.HIGH) {
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        } else {
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinOC2.addObserver(observerCHPin);
                    } else {
                        CHState = 0;
                    }
                    break;
                case 6:
                    if (pinOC3 != null) {
                        if (pinOC3.get() == Pin.PinState.HIGH) {
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        } else {
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinOC3.addObserver(observerCHPin);
                    } else {
                        CHState = 0;
                    }
                    break;
                case 7:
                    if (pinOC4 != null) {
                        if (pinOC4.get() == Pin.PinState.HIGH) {
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        } else {
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinOC4.addObserver(observerCHPin);
                    } else {
                        CHState = 0;
                    }
                    break;
                case 8:
                    if (pinOC5 != null) {
                        if (pinOC5.get() == Pin.PinState.HIGH) {
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        } else {
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinOC5.addObserver(observerCHPin);
                    } else {
                        CHState = 0;
                    }
                    break;
                case 9:
                    if (pinOC6 != null) {
                        if (pinOC6.get() == Pin.PinState.HIGH) {
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        } else {
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinOC6.addObserver(observerCHPin);
                    } else {
                        CHState = 0;
                    }
                    break;
                case 10:
                    if (pinOC7 != null) {
                        if (pinOC7.get() == Pin.PinState.HIGH) {
                            CHState = 1;
                            preCHPinState = Pin.PinState.HIGH;
                        } else {
                            CHState = 0;
                            preCHPinState = Pin.PinState.LOW;
                        }
                        pinOC7.addObserver(observerCHPin);
                    } else {
                        CHState = 0;
                    }
                    break;
                
            }
        }
    }
    
    /**
     * Detaches the CH observer from the pin named by preCHSelection. For a shared MDCIN pin,
     * ownership is kept if CL still uses it.
     */
    private void removeCHObserver(){
        switch((int)preCHSelection) {
            case 1:
                if(pinMDCIN1 != null) {
                    // Releasing unconditionally would take MDCIN1 from the CL carrier. Example: CH
                    // and CL both on 1, CH moves to 4, and CLSelection 1 keeps the pin owned.
                    if(CLSelection != 1) {
                        pinMDCIN1.releaseOwnership(KEY_MDCIN1);
                    }
                    pinMDCIN1.removeObserver(observerCHPin);
                }
                break;
            case 2:
                if(pinMDCIN2 != null) {
                    if(CLSelection != 2) {
                        pinMDCIN2.releaseOwnership(KEY_MDCIN2);
                    }
                    pinMDCIN2.removeObserver(observerCHPin);
                }
                break;
            case 3:
                if (pinREFO != null) {
                    pinREFO.removeObserver(observerCHPin);
                }
                break;
            case 4:
                if (pinOC1 != null) {
                    pinOC1.removeObserver(observerCHPin);
                }
                break;
            case 5:
                if (pinOC2 != null) {
                    pinOC2.removeObserver(observerCHPin);
                }
                break;
            case 6:
                if (pinOC3 != null) {
                    pinOC3.removeObserver(observerCHPin);
                }
                break;
            case 7:
                if (pinOC4 != null) {
                    pinOC4.removeObserver(observerCHPin);
                }
                break;
            case 8:
                if (pinOC5 != null) {
                    pinOC5.removeObserver(observerCHPin);
                }
                break;
            case 9:
                if (pinOC6 != null) {
                    pinOC6.removeObserver(observerCHPin);
                }
                break;
            case 10:
                if (pinOC7 != null) {
                    pinOC7.removeObserver(observerCHPin);
                }
                break;
                
        }
    }
    
    /**
     * Mirror of changeCHSelection for the CL carrier, using the same selection numbering and the
     * observerCLPin observer.
     */
    private void changeCLSelection() {
        if(sfrMDCAR.hasField(FIELD_CL)) {
            CLSelection = sfrMDCAR.getFieldValue(FIELD_CL);
            // Same ordering rule as for CH: CLSelection is already the new value, and
            // preCLSelection still names the pin to detach.
            removeCLObserver();
            preCLSelection = CLSelection;
            switch((int)CLSelection) {
                case 0:
                    CLState = 0;
                    break;
                case 1:
                    if(pinMDCIN1 != null) {
                        pinMDCIN1.acquireOwnership(KEY_MDCIN1);
                        if (pinMDCIN1.get() == Pin.PinState.HIGH) {
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        } else {
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinMDCIN1.addObserver(observerCLPin);
                    } else {
                        CLState = 0;
                    }
                    break;
                case 2:
                    if(pinMDCIN2 != null) {
                        pinMDCIN2.acquireOwnership(KEY_MDCIN2);
                        if (pinMDCIN2.get() == Pin.PinState.HIGH) {
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        } else {
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinMDCIN2.addObserver(observerCLPin);
                    } else {
                        CLState = 0;
                    }
                    break;
                case 3:
                    if (pinREFO != null) {
                        if (pinREFO.get() == Pin.PinState.HIGH) {
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        } else {
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinREFO.addObserver(observerCLPin);
                    } else {
                        CLState = 0;
                    }
                    break;
                case 4:
                    if (pinOC1 != null) {
                        if (pinOC1.get() == Pin.PinState.HIGH) {
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        } else {
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinOC1.addObserver(observerCLPin);
                    } else {
                        CLState = 0;
                    }
                    break;
                case 5:
                    if (pinOC2 != null) {
                        if (pinOC2.get() == Pin.PinState.HIGH) {
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        } else {
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinOC2.addObserver(observerCLPin);
                    } else {
                        CLState = 0;
                    }
                    break;
                case 6:
                    if (pinOC3 != null) {
                        if (pinOC3.get() == Pin.PinState.HIGH) {
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        } else {
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinOC3.addObserver(observerCLPin);
                    } else {
                        CLState = 0;
                    }
                    break;
                case 7:
                    if (pinOC4 != null) {
                        if (pinOC4.get() == Pin.PinState.HIGH) {
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        } else {
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinOC4.addObserver(observerCLPin);
                    } else {
                        CLState = 0;
                    }
                    break;
                case 8:
                    if (pinOC5 != null) {
                        if (pinOC5.get() == Pin.PinState.HIGH) {
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        } else {
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinOC5.addObserver(observerCLPin);
                    } else {
                        CLState = 0;
                    }
                    break;
                case 9:
                    if (pinOC6 != null) {
                        if (pinOC6.get() == Pin.PinState.HIGH) {
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        } else {
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinOC6.addObserver(observerCLPin);
                    } else {
                        CLState = 0;
                    }
                    break;
                case 10:
                    if (pinOC7 != null) {
                        if (pinOC7.get() == Pin.PinState.HIGH) {
                            CLState = 1;
                            preCLPinState = Pin.PinState.HIGH;
                        } else {
                            CLState = 0;
                            preCLPinState = Pin.PinState.LOW;
                        }
                        pinOC7.addObserver(observerCLPin);
                    } else {
                        CLState = 0;
                    }
                    break;
                
            }
        }
    }
    
    /**
     * Mirror of removeCHObserver; ownership of a shared MDCIN pin is released only when CH no
     * longer selects it.
     */
    private void removeCLObserver(){
        switch((int)preCLSelection) {
            case 1:
                if(pinMDCIN1 != null) {
                    // When called from ObserverMDCAR, CHSelection has already been updated by
                    // changeCHSelection, so this check sees the final CH choice.
                    if(CHSelection != 1) {
                        pinMDCIN1.releaseOwnership(KEY_MDCIN1);
                    }
                    pinMDCIN1.removeObserver(observerCLPin);
                }
                break;
            case 2:
                if(pinMDCIN2 != null) {
                    if(CHSelection != 2) {
                        pinMDCIN2.releaseOwnership(KEY_MDCIN2);
                    }
                    pinMDCIN2.removeObserver(observerCLPin);
                }
                break;
            case 3:
                if (pinREFO != null) {
                    pinREFO.removeObserver(observerCLPin);
                }
                break;
            case 4:
                if (pinOC1 != null) {
                    pinOC1.removeObserver(observerCLPin);
                }
                break;
            case 5:
                if (pinOC2 != null) {
                    pinOC2.removeObserver(observerCLPin);
                }
                break;
            case 6:
                if (pinOC3 != null) {
                    pinOC3.removeObserver(observerCLPin);
                }
                break;
            case 7:
                if (pinOC4 != null) {
                    pinOC4.removeObserver(observerCLPin);
                }
                break;
            case 8:
                if (pinOC5 != null) {
                    pinOC5.removeObserver(observerCLPin);
                }
                break;
            case 9:
                if (pinOC6 != null) {
                    pinOC6.removeObserver(observerCLPin);
                }
                break;
            case 10:
                if (pinOC7 != null) {
                    pinOC7.removeObserver(observerCLPin);
                }
                break;
                
        }
    }
    
    /**
     * Follows whichever pin changeMSSelection attached it to, applying the same sync-flag rules
     * that configureOnMDCONChange applies to MDBIT.
     */
    private class ObserverMSPin implements Pin.PinObserver{

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if(event == Pin.PinObserver.PinEvent.PIN_CHANGED){
                // Notifications at an unchanged level are ignored; only a real edge alters MSState
                // or the sync flags.
                if(generator.get() != preMSPinState) {
                    if (generator.get() == Pin.PinState.HIGH) {
                        // A rising modulator in mode 2 defers the switch to CH until CL's falling
                        // edge.
                        if (Synchronization == 2) {
                            CLSync = false;
                        }
                        MSState = 1;
                    } else {
                        // A falling modulator in mode 1 defers the switch to CL until CH's falling
                        // edge.
                        if (Synchronization == 1) {
                            CHSync = false;
                        }
                        MSState = 0;
                    }
                    // In mode 3, any modulator edge while enabled clears both flags, so the output
                    // finishes the old carrier and then idles until the new carrier falls.
                    if(Synchronization == 3 && modulatorEnable == true) {
                        CHSync = false;
                        CLSync = false;
                    }
                    // Recorded after acting, so the next notification is compared against the
                    // level just handled.
                    preMSPinState = generator.get();
                }
            }
        }
        
    }
    
    /**
     * Tracks the selected CH source, keeps CHState and CHInvertedState complementary, and on CH's
     * falling edge may mark CH synchronized.
     */
    private class ObserverCHPin implements Pin.PinObserver{

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if(event == Pin.PinObserver.PinEvent.PIN_CHANGED){
                if(generator.get() != preCHPinState) {
                    // A rising edge never changes the sync flags; only falling edges end a pending
                    // carrier pulse.
                    if (generator.get() == Pin.PinState.HIGH) {
                        CHState = 1;
                        CHInvertedState = 0;
                    } else {
                        // CH's falling edge with the modulator low completes a pending switch to
                        // CL in mode 1. In mode 3 it is the first of the two edges.
                        if((Synchronization == 1 || Synchronization == 3) && MSState == 0) {
                            CHSync = true;
                        } else if(Synchronization == 3 && MSState == 1 && CLSync) {
                            CHSync = true;
                        }
                        CHState = 0;
                        CHInvertedState = 1;
                    }
                    preCHPinState = generator.get();
                }
            }
        }
        
    }
    
    /**
     * Tracks the selected CL source, keeps CLState and CLInvertedState complementary, and on CL's
     * falling edge may mark CL synchronized.
     */
    private class ObserverCLPin implements Pin.PinObserver{

        @Override
        public void update(Pin generator, Pin.PinObserver.PinEvent event) {
            if(event == Pin.PinObserver.PinEvent.PIN_CHANGED){
                if(generator.get() != preCLPinState) {
                    if (generator.get() == Pin.PinState.HIGH) {
                        CLState = 1;
                        CLInvertedState = 0;
                    } else {
                        // CL's falling edge with the modulator high completes a pending switch to
                        // CH in mode 2. In mode 3 it is the first of the two edges.
                        if((Synchronization == 2 || Synchronization == 3) && MSState == 1) {
                            CLSync = true;
                        } else if(Synchronization == 3 && MSState == 0 && CHSync) {
                            CLSync = true;
                        }
                        CLState = 0;
                        CLInvertedState = 1;
                    }
                    preCLPinState = generator.get();
                }
            }
        }
        
    }
    
}
