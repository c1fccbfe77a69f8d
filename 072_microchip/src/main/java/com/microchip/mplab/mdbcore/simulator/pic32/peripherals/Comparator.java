/*
 * Simulates one analog comparator. init looks up the control, status and interrupt-flag registers,
 * the input and output pins and the bit positions of the control fields. It then attaches
 * observers to the control and status registers and to the input pins. Every notification from
 * those observers calls updateComparator, which compares the selected analog inputs, writes the
 * result into COUT and CxOUT, drives the OUT pin when COE is set and raises the interrupt flag on
 * the edges that EVPOL selects. The inUpdate flag makes a nested call return at once, so
 * notifications raised during an update do not start another.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class Comparator extends PeripheralDefault {

    public Comparator(String peripheralName) {
        super(peripheralName);
    }

    
    // Observe all SFR and pin changes to manage updates

    protected class ComparatorSFRObserver implements SFR.SFRObserver {

        /**
         * Any event from either observed register, whatever its type or source, leads to a full
         * recomputation.
         */
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            MPLABLogger.mplog.fine("Peripheral " + name + " received changed notice for " + generator.getName());
            updateComparator();
        }
    }

    protected class ComparatorPinObserver implements Pin.PinObserver {

        /**
         * Any pin event leads to a full recomputation, so a change on an input that is not
         * currently selected still runs the update.
         */
        @Override
        public void update(com.microchip.mplab.mdbcore.simulator.Pin generator, PinEvent event) {
            MPLABLogger.mplog.fine("Peripheral " + name + " received changed notice for " + generator.toString());
            updateComparator();
        }
    }

    
    // Peripheral methods

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        // The base init must run first because it sets dataStore, which the next line reads.
        super.init(DS, PD);

        Processor processor = dataStore.getProcessor();
        processor.getPinSet();
        processor.getSFRSet();

        // Get references to SFRs
        sfrControl = getSFR("CON");
        sfrStatus = getSFR("STAT");
        // The interrupt flag register is only written by this peripheral; no observer is attached
        // to it.
        sfrInterruptFlag = getSFR("IF");

        // Get references to I/O pins
        pinPlus = getPin("IN");
        // pinIn is indexed directly by the CCH field value, so its slots 0 to 2 match CCH values 0
        // to 2.
        pinIn[0] = getPin("IN0");
        pinIn[1] = getPin("IN1");
        pinIn[2] = getPin("IN2");
        pinOut = getPin("OUT");

        // Find bits in SFRs
        SimulatorDataStore.SFRFieldDesc field;
        field = getSFRFieldDesc("CON", "ON");
        bitON = field.getBit();
        maskON = field.getMask();

        field = getSFRFieldDesc("CON", "COE");
        bitCOE = field.getBit();
        maskCOE = field.getMask();

        field = getSFRFieldDesc("CON", "CPOL");
        bitCPOL = field.getBit();
        maskCPOL = field.getMask();
        
        field = getSFRFieldDesc("CON", "COUT");
        bitCOUT = field.getBit();
        maskCOUT = field.getMask();
        
        field = getSFRFieldDesc("CON", "EVPOL");
        bitEVPOL = field.getBit();
        maskEVPOL = field.getMask();

        field = getSFRFieldDesc("CON", "CREF");
        bitCREF = field.getBit();
        maskCREF = field.getMask();
        
        field = getSFRFieldDesc("CON", "CCH");
        bitCCH = field.getBit();
        maskCCH = field.getMask();

        // STAT and IF are looked up by register key alone, taking the field that describes this
        // comparator's single bit there.
        field = getSFRFieldDesc("STAT");
        bitCxOUT = field.getBit();
        maskCxOUT = field.getMask();

        field = getSFRFieldDesc("IF");
        bitCMPxIF = field.getBit();
        maskCMPxIF = field.getMask();

        // Attach observers
        ComparatorSFRObserver sfrObserver = new ComparatorSFRObserver();
        ComparatorPinObserver pinObserver = new ComparatorPinObserver();

        sfrControl.addObserver(sfrObserver);		
        sfrStatus.addObserver(sfrObserver);
		
        // The positive input can be the same pin as IN1; skipping it here keeps one observer from
        // being attached to that pin twice.
        if (pinPlus.equals(pinIn[1]) == false) {
            pinPlus.addObserver(pinObserver);
        }
        pinIn[0].addObserver(pinObserver);
        pinIn[1].addObserver(pinObserver);
        pinIn[2].addObserver(pinObserver);

        // Initialize
        pinNameOUT = getRealPinNameFromKeyValue("OUT");
        inUpdate = false;
        // Runs once at start so COUT, CxOUT and the output pin reflect the register contents
        // present at init.
        updateComparator();
    }

    @Override
    public void update() {		//not used
    }

    /**
     * Recomputes all comparator state from the current registers and pins. While ON is set it
     * compares the inputs, and while ON is clear it forces the output to the CPOL value.
     */
    protected void updateComparator() {
        if (inUpdate == false) {		//if not reentrant
            try {
                inUpdate = true;
                //if comparator turned on
                if (sfrControl.isBitSet(bitON) == true) {

                    sfrControl.read();
                    sfrStatus.read();
                    
                    // While the comparator is on, it takes the OUT pin even if COE is clear. The
                    // pin level is only set further down when COE is set.
                    pinOut.acquireOwnership(pinNameOUT);
                    
                    // get positive comparator input voltage
                    double valuePos;
                    // With CREF set, the positive side is fixed at 0.0 instead of being read from
                    // the IN pin.
                    if (sfrControl.isBitSet(bitCREF) == true) {
                        valuePos = 0.0;
                    } else {
                        valuePos = pinPlus.getAnalogValue();
                    }

                    // get negative comparator voltage
                    double valueNeg;
                    // CCH values 0 to 2 read the matching pinIn entry.
                    int CCH = (int)sfrControl.getFieldValue("CCH");
                    if(CCH == 3) valueNeg = 1.2;  //CCH == 3 selects a fixed 1.2 V reference
                    else valueNeg = pinIn[CCH].getAnalogValue();

                    // Captured before the bits are rewritten, so it holds the previous output for
                    // edge detection below.
                    boolean curOutValue = sfrControl.isBitSet(bitCOUT);		//current state of COUT
                    // Strict comparison: equal voltages give false. For example, 1.5 on the
                    // positive side against the 1.2 reference (CCH 3) gives true.
                    boolean newOutValue = (valuePos > valueNeg);  //determine comparator output state (logic level atpositive input > logic level at negative input)

                    // account for polarity bit
                    boolean CPOL = sfrControl.isBitSet(bitCPOL);
                    // With CPOL set the result is inverted, so the 1.5 against 1.2 case above ends
                    // up false.
                    if (CPOL == true) {
                        newOutValue = !newOutValue;
                    }

                    // update internal SFR bits
                    if (newOutValue) {
                        // Each bit is written only when it differs from the wanted value, so an
                        // unchanged result leaves both registers untouched.
                        if (sfrControl.isBitSet(bitCOUT) == false) {
                            sfrControl.privilegedSetBit(bitCOUT);
                        }
                        if (sfrStatus.isBitSet(bitCxOUT) == false) {
                            sfrStatus.privilegedSetBit(bitCxOUT);
                        }
                    } else {
                        if (sfrControl.isBitSet(bitCOUT) == true) {
                            sfrControl.privilegedClearBit(bitCOUT);
                        }
                        if (sfrStatus.isBitSet(bitCxOUT) == true) {
                            sfrStatus.privilegedClearBit(bitCxOUT);
                        }
                    }

                    // drive output pin
                    if (sfrControl.isBitSet(bitCOE) == true) {
                        // Uses COUT, which was just brought in line with newOutValue.
                        if (sfrControl.isBitSet(bitCOUT) == true) {
                            pinOut.set(Pin.PinState.HIGH);
                        } else {
                            pinOut.set(Pin.PinState.LOW);
                        }
                    }

                    //   Determine if comparator interrupt
                    if (newOutValue != curOutValue) {
                        // EVPOL 1 flags only a low-to-high change, 2 only high-to-low, 3 either
                        // one, and 0 or any other value none. For example, curOutValue false and
                        // newOutValue true set the flag for EVPOL 1 and 3 but not for 2.
                        switch ((int)sfrControl.getFieldValue("EVPOL")) {
                            //interrupt on 0 to 1, 1 to 0, or both edges
                            case 1:
                                if ((!curOutValue & newOutValue) == true) {
                                    sfrInterruptFlag.setBit(bitCMPxIF);
                                }
                                break;
                            case 2:
                                if ((curOutValue & !newOutValue) == true) {
                                    sfrInterruptFlag.setBit(bitCMPxIF);
                                }
                                break;
                            case 3:
                                sfrInterruptFlag.setBit(bitCMPxIF);
                                break;
                            default:
                                ;	//no interrupts
                        }
                    }
                } //end if comparatorON
                else {		//if comparator off
                    //note: interrupt flags not cleared

                    //set output to polarity
                    if (sfrControl.isBitSet(bitCPOL) == true) {
                        // While off, COUT and CxOUT simply copy CPOL. These are written without
                        // the unchanged-check used in the on branch, and no interrupt is
                        // evaluated.
                        sfrControl.privilegedSetBit(bitCOUT);
                        sfrStatus.privilegedSetBit(bitCxOUT);
                    } else {
                        sfrControl.privilegedClearBit(bitCOUT);
                        sfrStatus.privilegedClearBit(bitCxOUT);
                    }

                    if (sfrControl.isBitSet(bitCOE) == true) {
                        // When off, the pin is held only while COE is set; otherwise it is
                        // released so other code can drive it.
                        pinOut.acquireOwnership(pinNameOUT);
                        if (sfrControl.isBitSet(bitCOUT) == true) {
                            pinOut.set(Pin.PinState.HIGH);
                        } else {
                            pinOut.set(Pin.PinState.LOW);
                        }
                    } else {
                        pinOut.releaseOwnership(pinNameOUT);
                    }
                }
            }
            finally {
                // Reset in finally so an exception inside the update cannot leave later updates
                // blocked.
                inUpdate = false;
            }
        }
    }

    
    // Internal variables
    
    protected SFR sfrControl = null;				//CMxCON:comparator control register for comparator x
    protected SFR sfrStatus = null;				//CMSTAT:comparator status register for all comparators
    protected SFR sfrInterruptFlag = null;		//CMxIF:comparator interrupt flag for a given comparator
    protected Pin pinPlus = null;
    /**
     * Negative-input candidates selected by CCH 0 to 2.
     */
    protected Pin[] pinIn = new Pin[3]; 
    protected Pin pinOut = null;

    /**
     * Bit positions taken from the field descriptors in init and passed to isBitSet and the set
     * and clear calls.
     */
    protected long bitON;			//bits in CMxCON register
    protected long bitCOE;
    protected long bitCPOL;
    protected long bitCOUT;	
    protected long bitEVPOL;
    protected long bitCREF;
    protected long bitCCH;

    protected long bitCxOUT;		//bit in CMSTAT register

    protected long bitCMPxIF;		//bit in CMxIF register

    protected long maskON;			//masks for bits in CMxCON register
    protected long maskCOE;
    protected long maskCPOL;
    protected long maskCOUT;	
    protected long maskEVPOL;
    protected long maskCREF;
    protected long maskCCH;

    protected long maskCxOUT;		//mask for bits in CMSTAT register

    protected long maskCMPxIF;		//mask for bit in CMxIF register
    protected String pinNameOUT = new String();

    /**
     * Set for the duration of updateComparator; a call that finds it true returns without doing
     * anything.
     */
    protected boolean inUpdate;			//semaphore for update to prevent reentrancy
}
