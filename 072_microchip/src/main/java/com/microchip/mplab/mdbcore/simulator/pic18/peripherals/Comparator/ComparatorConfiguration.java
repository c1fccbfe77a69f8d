/*
 * Parses one comparator's descriptor from the simulator data store into numeric selections, and
 * turns the peripheral's pin and register keys into simulator objects. The constructor splits the
 * first parameter's pattern on commas and maps fields 2 to 6 to table indexes through
 * getSelectionValueFromString. The lookup helpers go from a peripheral key, through the data
 * store's pattern matching, to a Pin, SFR or field description. The bit helpers then take the bit
 * number, the in-place mask and the width from that description. The class also owns one
 * ComparatorGate, which callers reach through getGateReference.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ComparatorConfiguration {
    
    /**
     * Item codes passed to getSelectionValueFromString to choose which table it searches; any
     * value other than 0 to 4 matches no case and yields COMP_NO_SELECTION.
     */
    public final static int COMP_INPUT = 0;
    public final static int COMP_REFERENCE = 1;
    public final static int COMP_CORE = 2;
    public final static int COMP_OUTPUT = 3;
    public final static int COMP_INTERRUPT = 4;

    /**
     * getSelectionValueFromString returns this when nothing matches, so any selection field set
     * from it can hold -1.
     */
    public final static int COMP_NO_SELECTION = -1; //No selection for direct value

    /**
     * Each COMP_INPUT_SELECTION constant equals the index of its name in cInputSelection, e.g. V3
     * sits at index 2; the reference, core, output and interrupt tables below keep the same
     * pairing.
     */
    public final static int COMP_INPUT_SELECTION_V1 = 0;
    public final static int COMP_INPUT_SELECTION_V2 = 1;
    public final static int COMP_INPUT_SELECTION_V3 = 2;
    public final static int COMP_INPUT_SELECTION_V4 = 3;
    public final static int COMP_INPUT_SELECTION_V5 = 4;
    public final static int COMP_INPUT_SELECTION_V6 = 5;
    public final static int COMP_INPUT_SELECTION_V7 = 6;
    public final static int COMP_INPUT_SELECTION_V8 = 7;
    public final static int COMP_INPUT_SELECTION_V9 = 8;
    public final static int COMP_INPUT_SELECTION_V10 = 9;
    public final static int COMP_INPUT_SELECTION_V11 = 10;
    public final static int COMP_INPUT_SELECTION_V12 = 11;

    /**
     * Compared against upper-cased descriptor text, so entries must stay upper case and in the
     * same order as the constants above.
     */
    protected static String[] cInputSelection = {
        "V1",
        "V2",
        "V3",
        "V4",
        "V5",
        "V6",
        "V7",
        "V8",
        "V9",
        "V10",
        "V11",
        "V12",
    };

    public final static int COMP_REFERENCE_SELECTION_R1 = 0;
    public final static int COMP_REFERENCE_SELECTION_R2 = 1;
    public final static int COMP_REFERENCE_SELECTION_R3 = 2;
    public final static int COMP_REFERENCE_SELECTION_R4 = 3;
    public final static int COMP_REFERENCE_SELECTION_R5 = 4;
    public final static int COMP_REFERENCE_SELECTION_R6 = 5;
    public final static int COMP_REFERENCE_SELECTION_R7 = 6;
    public final static int COMP_REFERENCE_SELECTION_R8 = 7;

    protected static String[] cReferenceSelection = {
        "R1",
        "R2",
        "R3",
        "R4",
        "R5",
        "R6",
        "R7",
        "R8",
    };

    public final static int COMP_CORE_SELECTION_C1 = 0;
    public final static int COMP_CORE_SELECTION_C2 = 1;
    public final static int COMP_CORE_SELECTION_C3 = 2;

    protected static String[] cCoreSelection = {
        "C1",
        "C2",
        "C3",
    };

    public final static int COMP_OUTPUT_SELECTION_O1 = 0;
    public final static int COMP_OUTPUT_SELECTION_O2 = 1;
    public final static int COMP_OUTPUT_SELECTION_O3 = 2;
    public final static int COMP_OUTPUT_SELECTION_O4 = 3;
    public final static int COMP_OUTPUT_SELECTION_O5 = 4;
    public final static int COMP_OUTPUT_SELECTION_O6 = 5;

    protected static String[] cOutputSelection = {
        "O1",
        "O2",
        "O3",
        "O4",
        "O5",
        "O6",
    };

    public final static int COMP_INTERRUPT_SELECTION_I1 = 0;
    public final static int COMP_INTERRUPT_SELECTION_I2 = 1;
    public final static int COMP_INTERRUPT_SELECTION_I3 = 2;
    public final static int COMP_INTERRUPT_SELECTION_I4 = 3;

    protected static String[] cInterruptSelection = {
        "I1",
        "I2",
        "I3",
        "I4",
    };

    public SimulatorDataStore cDataStore;
    public SimulatorDataStore.PeriphDesc cPeriphDesc;

    public Processor cProcessor;
    public PeripheralSet cPeripheralSet;
    public SFRSet cSfrSet;
    public PinSet cPinSet;

    public String cCompPerId;
    public int cCompNumber;
    /**
     * Index into cInputSelection, or -1 if the descriptor text is not recognised;
     * ComparatorCoreHandler switches on this value to choose a mode-field enable in place of a
     * named enable bit.
     */
    public int cCompInput;
    public int cCompRefInput;
    /**
     * Core selection; C3 changes how ComparatorCoreHandler finds the enable and output bits.
     */
    public int cCompCore;
    public int cCompOutput;
    public int cCompInterrupt;
    
    //Gate to block internal feedback
    public ComparatorGate cCompGate;
    
    /**
     * Param 0's pattern needs at least seven comma-separated fields, or indexing pStr throws
     * ArrayIndexOutOfBoundsException; a non-numeric second field throws NumberFormatException.
     * Example: "X,2,v4,R1,C2,O1,I1" gives number 2, input 3, reference 0 and core 1.
     */
    public ComparatorConfiguration (SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc, String perInfo) {
        
        cDataStore = dataStore;
        cPeriphDesc = periphDesc;

        cCompGate = new ComparatorGate();
        
        cProcessor = cDataStore.getProcessor();
        cPeripheralSet = cProcessor.getPeripheralSet();
        cSfrSet = cProcessor.getSFRSet();
        cPinSet = cProcessor.getPinSet();

        // split on the next line replaces this array, so the size given here has no effect.
        String[] pStr = new String[10];
        
        pStr = cPeriphDesc.getParam(0).getPattern().split(","); //param[0]
        //Id, number, input, reference, core, output, interrupt

        cCompPerId = pStr[0].substring(0);
        cCompNumber = Integer.parseInt(pStr[1]);
        // Fields are not trimmed, so text like " V4" after a comma matches nothing and gives
        // COMP_NO_SELECTION.
        cCompInput = getSelectionValueFromString(COMP_INPUT, pStr[2]);
        cCompRefInput = getSelectionValueFromString(COMP_REFERENCE, pStr[3]);
        cCompCore = getSelectionValueFromString(COMP_CORE, pStr[4]);
        cCompOutput = getSelectionValueFromString(COMP_OUTPUT, pStr[5]);
        cCompInterrupt = getSelectionValueFromString(COMP_INTERRUPT, pStr[6]);

    }
    
    /**
     * Searches the table chosen by item in order and returns the index of the first equal entry.
     * It returns COMP_NO_SELECTION when item is unknown or no entry matches. select must not be
     * null, because toUpperCase is called on it.
     */
    protected static int getSelectionValueFromString(int item, String select) {
        
        int result = COMP_NO_SELECTION;
        // Upper-casing makes the match case-insensitive, e.g. "v10" finds index 9.
        select = select.toUpperCase();
        int k;
        
        switch( item ) {
            case COMP_INPUT:
                k = cInputSelection.length;
                for(int i = 0; i < k; i++) {
                    if(cInputSelection[i].equals(select) ) {
                        result = i;
                        break;
                    }
                }
                break;
            case COMP_REFERENCE:
                k = cReferenceSelection.length;
                for(int i = 0; i < k; i++) {
                    if(cReferenceSelection[i].equals(select) ) {
                        result = i;
                        break;
                    }
                }
                break;
            case COMP_CORE:
                k = cCoreSelection.length;
                for(int i = 0; i < k; i++) {
                    if(cCoreSelection[i].equals(select) ) {
                        result = i;
                        break;
                    }
                }
                break;
            case COMP_OUTPUT:
                k = cOutputSelection.length;
                for(int i = 0; i < k; i++) {
                    if(cOutputSelection[i].equals(select) ) {
                        result = i;
                        break;
                    }
                }
                break;
            case COMP_INTERRUPT:
                k = cInterruptSelection.length;
                for(int i = 0; i < k; i++) {
                    if(cInterruptSelection[i].equals(select) ) {
                        result = i;
                        break;
                    }
                }
                break;
        }
        return result;
    }
        
    /*
    Returns the gate used to do the lock.
    */
    public ComparatorGate getGateReference() {
        return cCompGate;
    }

    /**
     * Returns null when the peripheral has no pin with this key. Otherwise the data store resolves
     * the pin's pattern to a pin name, and that name is looked up in the processor's pin set.
     */
    public Pin getPinFromKey(String pinKey) {
        Pin retVal = null;
        SimulatorDataStore.PeriphPinDesc pinPeriphPinDesc = cPeriphDesc.getPinWithKey(pinKey);
        if (pinPeriphPinDesc != null){
            retVal = cDataStore.getProcessor().getPinSet().getPin(cDataStore.getPinNameMatchingPattern(pinPeriphPinDesc.getPattern()));
        }
        return retVal;
    }

    /**
     * Same resolution as getPinFromKey but returns the resolved name; null when the key is absent.
     */
    public String getPinNameFromKeyValue(String pinKey) {
        String pinName = null;
        SimulatorDataStore.PeriphPinDesc pinPeriphPinDesc = cPeriphDesc.getPinWithKey(pinKey);
        if (pinPeriphPinDesc != null){
            pinName = cDataStore.getPinNameMatchingPattern(pinPeriphPinDesc.getPattern());
        }
        return pinName;
    }

    /**
     * Returns null for an unknown key. Otherwise it takes only the first SFR matching the
     * descriptor's register and field patterns, then fetches that SFR from the processor by name.
     */
    public SFR getSFRFromKey(String sfrKey) {
        SFR retVal = null;
        SimulatorDataStore.PeriphSFRDesc sfrPeriphSFRDesc = cPeriphDesc.getSFRWithKey(sfrKey);
        if (sfrPeriphSFRDesc != null) {
            SimulatorDataStore.SFRDesc sfrDesc = cDataStore.getSFRsMatchingPattern(sfrPeriphSFRDesc.getPattern(), sfrPeriphSFRDesc.getFieldPattern()).get(0);
            if(sfrDesc != null) {
                retVal = cDataStore.getProcessor().getSFRSet().getSFR(sfrDesc.getName());
            }
        }
        return retVal;
    }

    /**
     * Matches the key's register pattern against the given field name and keeps only the first
     * match; returns null when the key is absent.
     */
    public SimulatorDataStore.SFRFieldDesc getSFRFieldDescFromKeys(String sfrKey, String fieldName) {
        SimulatorDataStore.SFRFieldDesc retVal = null;
        SimulatorDataStore.PeriphSFRDesc sfrPeriphSFRDesc = cPeriphDesc.getSFRWithKey(sfrKey);
        if (sfrPeriphSFRDesc != null){
            retVal = cDataStore.getSFRFieldsMatchingPattern(sfrPeriphSFRDesc.getPattern(), fieldName).get(0);
        }
        return retVal;
    }

    /**
     * Dereferences the description directly, so an unknown key throws NullPointerException;
     * ComparatorCoreHandler catches exceptions from these helpers to fall back to other field
     * names.
     */
    public long getFieldBitNumberFromKeys(String sfrKey, String bitFieldName) {
        return getSFRFieldDescFromKeys(sfrKey, bitFieldName).getBit();
    }

    /**
     * Shifts the description's mask left by its bit number, e.g. mask 0x7 at bit 4 gives 0x70, so
     * the result can be ANDed straight with the register value.
     */
    public long getFieldBitMaskFromKeys(String sfrKey, String bitFieldName) {
        SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDescFromKeys(sfrKey, bitFieldName);
        long bitNum = fieldDesc.getBit();
        return ((fieldDesc.getMask()) << bitNum);
    }

    /**
     * Width of the field as recorded in the field description.
     */
    public long getFieldBitLengthFromKeys(String sfrKey, String bitFieldName) {
        SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDescFromKeys(sfrKey, bitFieldName);
        return fieldDesc.getSize();
    }

}
