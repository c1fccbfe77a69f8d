package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Comparator;

import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Per-comparator settings parsed from the peripheral's first parameter, a comma-separated pattern
 * read as id, comparator number, core, input, reference input, interrupt and output selections;
 * selections are letters (A = 0, B = 1, ...). Missing fields give selection A. Also resolves the
 * SFRs, fields and pins of the peripheral description by key.
 */
public class ComparatorConfiguration {

    /* Selection letters in the order of their numbers. */
    protected static String[] cSelections =
        {"A", "B", "B1", "B2", "C", "D", "E", "E1", "E2", "E3", "F", "G", "H", "I", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "U"};

    public SimulatorDataStore cDataStore;
    public SimulatorDataStore.PeriphDesc cPeriphDesc;
    /** Peripheral that maps keys to the device's field names. */
    public ComparatorCallbackInterface cCompCallback;

    public String cCompPerId;   // ID
    public int cCompNumber;     // comparator number
    public int cCompCore;       // selection of the comparator core
    public int cCompInput;      // selection of the input
    public int cCompRefInput;   // selection of the reference input
    public int cCompInterrupt;  // selection of the interrupt
    public int cCompOutput;     // selection of the output

    /** Gate shared by connected comparator modules, to stop endless updates between them. */
    public ComparatorGate cCompGate;

    public ComparatorConfiguration(ComparatorCallbackInterface callback, SimulatorDataStore dataStore,
            SimulatorDataStore.PeriphDesc periphDesc, String perInfo) {
        cCompCallback = callback;
        cDataStore = dataStore;
        cPeriphDesc = periphDesc;
        cCompGate = new ComparatorGate();

        // A null pattern reads as empty, so the id is "", the number is 1 and every selection is 0
        // (A).
        String[] pStr = perInfo == null ? new String[0] : perInfo.split(",");
        cCompPerId = pStr.length > 0 ? pStr[0].trim() : "";
        // A pattern holding only a number is that comparator's number.
        if (pStr.length == 1) {
            // The one field is both the id and the number: "2" gives id "2" and number 2, and
            // "0x3" decodes to 3.
            cCompNumber = parseNumber(pStr[0]);
        } else {
            // For example, "CMP,2,B,C" gives number 2, core 1 (B) and input 4 (C); with no fields
            // at all the number is 1.
            cCompNumber = pStr.length > 1 ? parseNumber(pStr[1]) : 1;
        }
        cCompCore = selection(pStr, 2);
        cCompInput = selection(pStr, 3);
        cCompRefInput = selection(pStr, 4);
        cCompInterrupt = selection(pStr, 5);
        cCompOutput = selection(pStr, 6);
    }

    /**
     * Accepts decimal, 0x or # hex, and octal with a leading 0, as Integer.decode reads them.
     * Anything else, such as "" or "08", gives 1.
     */
    private static int parseNumber(String s) {
        try {
            return Integer.decode(s.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * A field past the end of the pattern gives 0 (A).
     */
    private static int selection(String[] pStr, int index) {
        return index < pStr.length ? getSelectionValueFromString(pStr[index].trim()) : 0;
    }

    /**
     * Maps a selection letter to its index in cSelections, ignoring case; unknown gives 0 (A).
     */
    protected static int getSelectionValueFromString(String select) {
        // Suffixed entries take places in the list, so the index is not the letter's place in the
        // alphabet: C is 4 and F is 10.
        select = select.toUpperCase();
        for (int i = 0; i < cSelections.length; i++) {
            if (cSelections[i].equals(select)) {
                return i;
            }
        }
        return 0;
    }

    public ComparatorGate getGateReference() {
        return cCompGate;
    }

    public Pin getPinFromKey(String pinKey) {
        String pinName = getPinNameFromKeyValue(pinKey);
        // Null when the description has no pin of that key, or when no pin name is found for its
        // pattern.
        return pinName == null ? null : cDataStore.getProcessor().getPinSet().getPin(pinName);
    }

    public String getPinNameFromKeyValue(String pinKey) {
        SimulatorDataStore.PeriphPinDesc pinDesc = cPeriphDesc.getPinWithKey(pinKey);
        return pinDesc == null ? null : cDataStore.getPinNameMatchingPattern(pinDesc.getPattern());
    }

    /**
     * The processor's SFR matching the description's SFR key, or null for an unknown key.
     */
    public SFR getSFRFromKey(String sfrKey) {
        SimulatorDataStore.PeriphSFRDesc sfrPeriphSFRDesc = cPeriphDesc.getSFRWithKey(sfrKey);
        if (sfrPeriphSFRDesc != null) {
            SimulatorDataStore.SFRDesc sfrDesc = cDataStore.getSFRsMatchingPattern(
                    sfrPeriphSFRDesc.getPattern(), sfrPeriphSFRDesc.getFieldPattern()).get(0);
            if (sfrDesc != null) {
                return cDataStore.getProcessor().getSFRSet().getSFR(sfrDesc.getName());
            }
        }
        return null;
    }

    /**
     * Null for an unknown SFR key. The field is looked up among the SFRs matching that key's
     * pattern.
     */
    private SimulatorDataStore.SFRFieldDesc getSFRFieldDescFromKeys(String sfrKey, String fieldName) {
        SimulatorDataStore.PeriphSFRDesc sfrPeriphSFRDesc = cPeriphDesc.getSFRWithKey(sfrKey);
        if (sfrPeriphSFRDesc == null) {
            return null;
        }
        return cDataStore.getSFRFieldsMatchingPattern(
                sfrPeriphSFRDesc.getPattern(), fieldName).get(0);
    }

    /**
     * Throws when the key or field is unknown; callers catch this to detect missing fields.
     */
    public long getFieldBitNumberFromKeys(String sfrKey, String bitFieldName) {
        return getSFRFieldDescFromKeys(sfrKey, bitFieldName).getBit();
    }

    /**
     * The field's mask shifted to its bit position.
     */
    public long getFieldBitMaskFromKeys(String sfrKey, String bitFieldName) {
        SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDescFromKeys(sfrKey, bitFieldName);
        // For example, mask 0x3 at bit 4 gives 0x30. An unknown key or field throws here as well.
        return fieldDesc.getMask() << fieldDesc.getBit();
    }
}
