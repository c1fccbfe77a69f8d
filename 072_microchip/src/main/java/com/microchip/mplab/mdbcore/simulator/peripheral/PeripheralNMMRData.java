package com.microchip.mplab.mdbcore.simulator.peripheral;

import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openide.util.Exceptions;

/**
 * Contains data specific to a specific peripheral model's NMMRs
 *
 * @param <E> Enum extending PeripheralNMMR interface
 * @param <S> Enum extending PeripheralField interface
 */
public final class PeripheralNMMRData<E extends Enum<E> & PeripheralNMMR<S>, S extends Enum<S> & PeripheralField> {

    private final SimulatorDataStore ds;
    private final SimulatorDataStore.PeriphDesc pd;
    private final Map<E, NMMR> nmmrMap;                                    //maps to data store
    private final Map<S, List<SimulatorDataStore.SFRFieldDesc>> fieldMap;  //map of field bits
    private final Map<E, Map<S, Long>> fieldMaskMap;                       //map of masks applied to NMMRs
    private final Map<E, Map<S, Long>> fieldBitMap;                        //map of bits applied to NMMRs
    private final Map<E, NMMRSnapshot> snapshotValues;                     //map of previous values for register set
    private SimulatorException failedInitException = null;

    private OutputStream stream;

    /**
     * A peripheral NMMR class and wrapper. All internal methods rely on
     * underlying enum structure; the actual underlying value in the simulator
     * source is only used during initialization.
     *
     * @param dataStore Parent data store
     * @param periphDesc PeriphDesc that maps keys to SFRs
     * @param argPattern Optional argument pattern for filtering NMMRs
     * @param nmmrClass Class type extending PeripheralNMMR
     * @param fieldClass Class type extending PeripheralField
     * @param errorStream OutputStream for reporting runtime errors; nothing is
     * reported if null
     */
    public PeripheralNMMRData(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc, String argPattern,
            Class<E> nmmrClass, Class<S> fieldClass, OutputStream errorStream) {
        ds = dataStore;
        pd = periphDesc;
        setErrorStream(errorStream);
        failedInitException = new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
                " " + periphDesc.getPeriphID());
        nmmrMap = new EnumMap<>(nmmrClass);
        fieldMaskMap = new EnumMap<>(nmmrClass);
        fieldBitMap = new EnumMap<>(nmmrClass);
        fieldMap = new EnumMap<>(fieldClass);
        snapshotValues = new EnumMap<>(nmmrClass);
        // Unlike the SFR variant, NMMR constants are filtered by argPattern, and a constant
        // without a descriptor fails the assert rather than being skipped.
        for (E nmmr : nmmrClass.getEnumConstants()) {
            if (nmmr.ownerMatches(argPattern)) {
                try {
                    SimulatorDataStore.PeriphSFRDesc nmmrPeriphDesc = pd.getSFRWithKey(nmmr.key());
                    assert nmmrPeriphDesc != null : nmmr.key() + " key not found.";

                    //Associate the PeripheralNMMR enum to its matching underlying NMMR
                    List<SimulatorDataStore.SFRDesc> nmmrDescList = ds.getNMMRsMatchingPattern(
                            nmmrPeriphDesc.getPattern(), nmmrPeriphDesc.getFieldPattern());
                    assert (!nmmrDescList.isEmpty()) : " No match found: "
                            + nmmrPeriphDesc.getPattern() + "." + nmmrPeriphDesc.getFieldPattern();
                    // Only the first NMMR that matches the pattern is mapped.
                    SimulatorDataStore.SFRDesc nmmrDesc = nmmrDescList.get(0);
                    assert nmmrDesc != null : "No match found: " + nmmrPeriphDesc.getPattern()
                            + "." + nmmrPeriphDesc.getFieldPattern();
                    NMMR nmmrRef = ds.getProcessor().getNMMRSet().getNMMR(nmmrDesc.getName());
                    assert nmmrRef != null;
                    nmmrMap.put(nmmr, nmmrRef);
                    fieldMaskMap.put(nmmr, new EnumMap<>(fieldClass));
                    fieldBitMap.put(nmmr, new EnumMap<>(fieldClass));

                    //iterate field set and determine name, mask, and value
                    for (S field : nmmr.fieldSet()) {
                        // A field filtered out by argPattern gets no mask entry, so
                        // isFieldAvailable returns false for it.
                        if (field.ownerMatches(argPattern)) {
                            SimulatorDataStore.PeriphSFRDesc periphSFRDesc = pd.getSFRWithKey(field.key());
                            if (periphSFRDesc == null) {
                                // A missing field is allowed only if it is optional. With
                                // assertions disabled, a missing required field is skipped
                                // silently.
                                assert field.optional() : field.name() + " in " + nmmr.name() + " not found.";
                            } else {
                                String fieldExpression = periphSFRDesc.getFieldPattern();
                                // addBitField must run before getMask and getLSB, because both
                                // read fieldMap.
                                addBitField(field, fieldExpression);
                                List<SimulatorDataStore.SFRFieldDesc> addedFields = fieldMap.get(field);
                                if (addedFields != null && !addedFields.isEmpty()) {
                                    fieldMaskMap.get(nmmr).put(field, getMask(nmmr, field));
                                    fieldBitMap.get(nmmr).put(field, getLSB(nmmr, field));
                                }
                            }
                        }
                    }
                    // The snapshot entries start at 0 and exist only for the NMMRs that were
                    // mapped.
                    snapshotValues.put(nmmr, new NMMRSnapshot(0L, 0L));
                } catch (AssertionError ae) {
                    logMessage(ae.getMessage());
                    throw new SimulatorException(failedInitException.getType(),
                            failedInitException.getMessage());
                }
            }
        }
    }

    /**
     * Sets the OutputStream for logging errors
     *
     * @param out OutputStream to set; if null then nothing is logged
     */
    public void setErrorStream(OutputStream out) {
        stream = out;
    }

    /**
     * Logs the error message to the OutputStream if specified
     *
     * @param message Message to log
     */
    private void logMessage(String message) {
        if (stream != null && message != null) {
            try {
                // The message is written with the platform default charset and without a trailing
                // newline.
                stream.write(message.getBytes());
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Returns whether the given field is available or found and able to be read
     * or written
     *
     * @param sfr nmmr mapping to underlying register
     * @param field Field field available for this SFR
     *
     * @return is available
     */
    public boolean isFieldAvailable(E sfr, S field) {
        if (fieldMap.containsKey(field) && fieldMaskMap.containsKey(sfr)) {
            return fieldMaskMap.get(sfr).containsKey(field);
        }
        return false;
    }

    /**
     * Adds a mask of the field bits to the cached field NMMRs; a field may be
     * in non-contiguous bits and multiple fields can match a regular expression
     * pattern.
     *
     * @param field Field for this SFR
     * @param fieldName Regular expression for determining field name
     */
    private void addBitField(S field, String fieldName) {
        // The descriptor is looked up by the enum name, while the constructor uses key(). Both
        // must name the same entry, or sfrPeriphSFRDesc is null and a NullPointerException
        // follows.
        SimulatorDataStore.PeriphSFRDesc sfrPeriphSFRDesc = pd.getSFRWithKey(field.name());
        List<SimulatorDataStore.SFRFieldDesc> fieldDesc = ds.getNMMRFieldsMatchingPattern(
                sfrPeriphSFRDesc.getPattern(), fieldName);
        assert (fieldDesc != null && !fieldDesc.isEmpty()) || field.optional() : field.name() + " not found";
        fieldMap.put(field, fieldDesc);
    }

    /**
     * Returns the absolute bitmask for this field for the given register
     *
     * @param sfr nmmr mapping to underlying register
     * @param field Field field available for this SFR
     *
     * @return absolute bitmask for this field
     */
    public long getMask(E sfr, S field) {
        assertNMMRMemberField(sfr, field);
        List<SimulatorDataStore.SFRFieldDesc> fieldDescList = fieldMap.get(field);
        assert (fieldDescList != null && !fieldDescList.isEmpty());
        long mask = 0;
        for (SimulatorDataStore.SFRFieldDesc i : fieldDescList) {
            // Split fields OR together one run per descriptor into a single absolute mask.
            mask |= (i.getMask() << (int) i.getBit());
        }
        return mask;
    }

    /**
     * Sets the given field value/key for the given sfr and corresponding
     * NMMR/register value
     *
     * @param sfr nmmr mapping to underlying register
     * @param field Field field to set for this sfr
     * @param sfrVal original sfr value
     * @param fieldVal value to set field to
     *
     * @return New sfr final value
     */
    public long setFieldValue(E sfr, S field, long sfrVal, long fieldVal) {
        // Setting a field spreads the low bits of fieldVal across the set bits of the relative
        // mask. For a relative mask 0b110, fieldVal 0b11 maps to 0b110 before the shift by the
        // LSB.
        assertNMMRMemberField(sfr, field);
        long mask = fieldMaskMap.get(sfr).get(field);
        long bit = fieldBitMap.get(sfr).get(field);
        long workingVal = 0;
        // the bit mask is relative to the bit
        mask >>= bit;
        if (mask > 1) {
            int bitPos = 1;
            int j = 1;

            int maskBitsNeeded = PeripheralSFRData.getMaskBitsRequired((int) mask);
            for (int i = 0; i < maskBitsNeeded; i++) {
                if ((mask & bitPos) > 0) {
                    if ((fieldVal & j) != 0) {
                        workingVal |= bitPos;
                    }
                    j <<= 1;
                }
                bitPos <<= 1;
            }
            workingVal <<= bit;
        } else {
            workingVal = (fieldVal & mask) << bit;
        }
        // Register bits outside the field mask are kept from sfrVal. Bits of fieldVal beyond the
        // field width are dropped.
        return (sfrVal & ~(mask << bit)) | workingVal;
    }

    /**
     * Returns the masked value of the given field
     *
     * @param sfr nmmr mapping to underlying register
     * @param field Field field mapping to this register
     * @param val Value to retrieve relative field value/key for
     *
     * @return Masked NMMR data containing the value/key of the given field
     */
    public long getFieldValue(E sfr, S field, long val) {
        // This is the inverse of setFieldValue. Bits under a non-contiguous mask are packed into a
        // contiguous value.
        assertNMMRMemberField(sfr, field);
        long mask = fieldMaskMap.get(sfr).get(field);
        long bit = fieldBitMap.get(sfr).get(field);
        long workingVal = 0;
        // The shift uses the LSB of the first field descriptor, so it is only the field's lowest
        // bit when that descriptor holds the lowest run.
        long fieldVal = (val & mask) >> bit;
        // the bit mask is relative to the bit
        mask >>= bit;
        // A relative mask of 0 or 1 is already contiguous and needs no packing.
        if (mask > 1) {
            int bitPos = 1;
            int j = 1;

            // Only the low 32 bits of the mask are used here. A relative mask whose low 32 bits
            // are 0 makes log2 throw.
            int maskBitsNeeded = PeripheralSFRData.getMaskBitsRequired((int) mask);
            for (int i = 0; i < maskBitsNeeded; i++) {
                long mb = mask & bitPos;
                if (mb > 0) {
                    if ((fieldVal & mb) > 0) {
                        workingVal |= j;
                    }
                    j <<= 1;
                }
                bitPos <<= 1;
            }
            return workingVal;
        }
        return fieldVal;
    }

    /**
     * Returns the underlying NMMR mapped to the enum
     *
     * @param nmmr nmmr mapping to underlying register
     *
     * @return NMMR mapped to given enum
     */
    public NMMR getMappedNMMR(E nmmr) {
        return nmmrMap.get(nmmr);
    }

    /**
     * Gets the starting bit field index of the given field defined within this
     * NMMR class
     *
     * @param nmmr nmmr mapping to underlying register
     * @param field Field field for returning the bit LSB offset in absolute
     * terms from the given NMMR
     *
     * @return Starting position of first bit from right to left for given field
     */
    private long getLSB(E nmmr, S field) {
        assert (nmmr != null);
        assert (field != null);
        assert (nmmr.fieldSet().contains(field));
        List<SimulatorDataStore.SFRFieldDesc> fieldDescList = fieldMap.get(field);
        assert (fieldDescList != null && !fieldDescList.isEmpty());
        return fieldDescList.get(0).getBit();
    }

    /**
     * Asserts that the nmmr and field are valid
     *
     * @param nmmr SFR to assert
     * @param field Field belonging to SFR to assert
     */
    private void assertNMMRMemberField(E nmmr, S field) {
        assert fieldMaskMap.containsKey(nmmr) : "No matching SFR: " + nmmr;
        // This check is effective only with assertions on, and the containsKey assert above
        // already implies it.
        assert fieldMaskMap.get(nmmr) != null : "SFR null: " + nmmr;
        assert nmmr.fieldSet().contains(field) : nmmr + " doesn't contain " + field;
    }

    /**
     * Returns the currently stored value of the given SFR.
     *
     * @param nmmr SFR to check
     * @return Value of the given SFR
     */
    public long getStoredValue(E nmmr) {
        assert snapshotValues.containsKey(nmmr);
        return snapshotValues.get(nmmr).getValue();
    }

    /**
     * Sets the currently stored value of SFR.
     *
     * @param nmmr SFR to modify
     * @param val Value to set given SFR to
     */
    public void setStoredValue(E nmmr, long val) {
        assert snapshotValues.containsKey(nmmr);
        snapshotValues.get(nmmr).setValue(val);
    }

    /**
     * Takes a snapshot of the given SFR.
     *
     * @param nmmr SFR to snapshot
     */
    public void takeSnapshot(E nmmr) {
        assert snapshotValues.containsKey(nmmr);
        snapshotValues.get(nmmr).snapshot();
    }

    /**
     * Returns the previous snapshot value of the given SFR.
     *
     * @param nmmr SFR to check
     * @return Snapshot data of given SFR
     */
    public long getLastSnapshot(E nmmr) {
        assert snapshotValues.containsKey(nmmr);
        return snapshotValues.get(nmmr).prevValue();
    }

    /**
     * Returns the failed initialization exception for this peripheral data
     *
     * @return exception for failed initialization
     */
    public SimulatorException getFailInitException() {
        return failedInitException;
    }

    /**
     * Container to hold an NMMR snapshot
     */
    private static class NMMRSnapshot {

        private long value;
        private long prevValue;

        public long getValue() {
            return value;
        }

        public void setValue(long newValue) {
            this.value = newValue;
        }

        public void snapshot() {
            prevValue = value;
        }

        public long prevValue() {
            return prevValue;
        }

        /**
         * NMMRSnapshot constructor
         *
         * @param currentValue Current NMMR value
         * @param previousValue Previous NMMR value
         */
        public NMMRSnapshot(long currentValue, long previousValue) {
            value = currentValue;
            prevValue = previousValue;
        }
    }
}
