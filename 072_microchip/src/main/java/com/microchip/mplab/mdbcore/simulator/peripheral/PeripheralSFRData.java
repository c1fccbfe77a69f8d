package com.microchip.mplab.mdbcore.simulator.peripheral;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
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
 * Contains data specific to a peripheral model's SFRs
 *
 * @param <E> Enum extending PeripheralSFR interface
 * @param <S> Enum extending PeripheralField interface
 */
public final class PeripheralSFRData<E extends Enum<E> & PeripheralSFR<S>, S extends Enum<S> & PeripheralField> {

    private final SimulatorDataStore ds;
    private final SimulatorDataStore.PeriphDesc pd;
    private final Map<E, SFR> sfrMap;                                     //maps to data store
    private final Map<S, SFR> fieldSFRMap;                                 //maps a given field to its SFR for optional multi-SFR field matches
    private final Map<S, List<SimulatorDataStore.SFRFieldDesc>> fieldMap; //map of field bits
    private final Map<E, Map<S, Long>> fieldMaskMap;                      //map of masks applied to SFRs
    private final Map<E, Map<S, Long>> fieldBitMap;                       //map of bits applied to SFRs
    private final Map<E, SFRSnapshot> snapshotValues;                     //map of previous values for register set
    private SimulatorException failedInitException = null;
    private String failedInitMessage = null;

    private OutputStream stream;

    /**
     * A peripheral SFR class and wrapper. All internal methods rely on
     * underlying enum structure; the actual underlying value in the simulator
     * source is only used during initialization.
     *
     * @param dataStore Parent data store
     * @param periphDesc PeriphDesc that maps keys to SFRs
     * @param argPattern Optional argument pattern for filtering SFRs
     * @param sfrClass Class type extending PeripheralSFR
     * @param fieldClass Class type extending PeripheralField
     * @param errorStream OutputStream for reporting runtime errors; nothing is
     * reported if null
     */
    public PeripheralSFRData(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc, String argPattern,
            Class<E> sfrClass, Class<S> fieldClass, OutputStream errorStream) {
        ds = dataStore;
        pd = periphDesc;
        setErrorStream(errorStream);
        failedInitMessage = " " + periphDesc.getPeriphID();
        failedInitException = new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL,
                failedInitMessage);
        sfrMap = new EnumMap<>(sfrClass);
        fieldMaskMap = new EnumMap<>(sfrClass);
        fieldBitMap = new EnumMap<>(sfrClass);
        fieldMap = new EnumMap<>(fieldClass);
        snapshotValues = new EnumMap<>(sfrClass);
        fieldSFRMap = new EnumMap<>(fieldClass);
        SFRSet sfrSet = ds.getProcessor().getSFRSet();
        // Only SFR constants that have a descriptor in pd get entries. The accessors assert on the
        // others, and getMappedSFR returns null for them.
        for (E sfr : sfrClass.getEnumConstants()) {
            try {
                SimulatorDataStore.PeriphSFRDesc sfrPeriphSFRDesc = pd.getSFRWithKey(sfr.key());
                if (sfrPeriphSFRDesc != null) {
                    //Associate the PeripheralSFR enum to its matching underlying SFR
                    List<SimulatorDataStore.SFRDesc> sfrDescList = ds.getSFRsMatchingPattern(
                            sfrPeriphSFRDesc.getPattern(), sfrPeriphSFRDesc.getFieldPattern());
                    assert (!sfrDescList.isEmpty()) : " No match found: "
                            + sfrPeriphSFRDesc.getPattern() + "." + sfrPeriphSFRDesc.getFieldPattern();
                    // Only the first SFR matching the pattern is used as the primary register.
                    SimulatorDataStore.SFRDesc sfrDesc = sfrDescList.get(0);
                    assert sfrDesc != null : "No match found: " + sfrPeriphSFRDesc.getPattern()
                            + "." + sfrPeriphSFRDesc.getFieldPattern();
                    SFR sfrRef = sfrSet.getSFR(sfrDesc.getName());
                    sfrMap.put(sfr, sfrRef);

                    Map<S, Long> maskMap = new EnumMap<>(fieldClass);
                    fieldMaskMap.put(sfr, maskMap);
                    Map<S, Long> bitMap = new EnumMap<>(fieldClass);
                    fieldBitMap.put(sfr, bitMap);

                    initFieldsForSFR(sfr, sfrRef, maskMap, bitMap);
                    // Every mapped SFR starts with a current value and snapshot value of 0.
                    snapshotValues.put(sfr, new SFRSnapshot(0L, 0L));

                }
            } catch (AssertionError ae) {
                logMessage(ae.getMessage());
                throw new SimulatorException(failedInitException.getType(),
                        failedInitException.getMessage());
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
     * @param sfr SFR mapping to underlying register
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
     * Adds a mask of the field bits to the cached field SFRs; a field may be in
     * non-contiguous bits and multiple fields can match a regular expression
     * pattern.
     *
     * @param field Field for this SFR
     * @param fieldName Regular expression for determining field name
     */
    private void addBitField(S field, String fieldName) {
        // The descriptor is looked up by the field's enum name, not by its key() as in
        // initFieldsForSFR. The two must resolve to the same entry.
        SimulatorDataStore.PeriphSFRDesc sfrPeriphSFRDesc = pd.getSFRWithKey(field.name());
        List<SimulatorDataStore.SFRFieldDesc> fieldDesc = ds.getSFRFieldsMatchingPattern(
                sfrPeriphSFRDesc.getPattern(), fieldName);
        assert (fieldDesc != null && !fieldDesc.isEmpty()) || field.optional() : field.name() + " not found";
        // For an optional field with no match, an empty or null list is stored. fieldMap then
        // contains the field even though it has no bits.
        fieldMap.put(field, fieldDesc);
    }

    /**
     * Returns the absolute bitmask for this field for the given register
     *
     * @param sfr SFR mapping to underlying register
     * @param field Field field available for this SFR
     *
     * @return absolute bitmask for this field
     */
    public long getMask(E sfr, S field) {
        assertSFRMemberField(sfr, field);
        List<SimulatorDataStore.SFRFieldDesc> fieldDescList = fieldMap.get(field);
        assert (fieldDescList != null && !fieldDescList.isEmpty());
        long mask = 0;
        for (SimulatorDataStore.SFRFieldDesc i : fieldDescList) {
            // Each matching field descriptor adds its own run of bits. The OR combines split
            // fields into one absolute mask; for example, mask 0x3 at bit 4 and mask 0x1 at bit 8
            // give 0x130.
            mask |= (i.getMask() << (int) i.getBit());
        }
        return mask;
    }

    /**
     * Returns the floor of the base 2 logarithm of a positive value
     *
     * @param n positive value
     * @return index of the highest set bit
     */
    public static int log2(int n) {
        if (n <= 0) {
            throw new IllegalArgumentException("n cannot be less than or equal to 0");
        }
        // For a positive int this is the index of the highest set bit. For example, log2(0b1011)
        // is 31 - 28 = 3.
        return 31 - Integer.numberOfLeadingZeros(n);
    }

    /**
     * Returns the number of bits spanned by the given mask up to its highest
     * set bit
     *
     * @param mask positive mask
     * @return number of bits required
     */
    public static int getMaskBitsRequired(int mask) {
        // The count includes gaps inside the mask. For example, 0b1011 needs 4 bits even though
        // only 3 are set.
        return log2(mask) + 1;
    }

    /**
     * Sets the given field value/key for the given sfr and corresponding
     * SFR/register value
     *
     * @param sfr SFR mapping to underlying register
     * @param field Field field to set for this sfr
     * @param sfrVal original sfr value
     * @param fieldVal value to set field to
     *
     * @return New sfr final value
     */
    public long setFieldValue(E sfr, S field, long sfrVal, long fieldVal) {
        // Setting a field spreads the low bits of fieldVal across the set bits of the mask. For a
        // relative mask 0b1011 and fieldVal 0b101, the bits go to positions 0, 1 and 3, which
        // gives 0b1001 before the shift by the field's LSB.
        assertSFRMemberField(sfr, field);
        long mask = fieldMaskMap.get(sfr).get(field);
        long bit = fieldBitMap.get(sfr).get(field);
        long workingVal = 0;
        // the bit mask is relative to the bit 
        mask >>= bit;
        if (mask > 1) {
            int bitPos = 1;
            int j = 1;

            int maskBitsRequired = getMaskBitsRequired((int) mask);
            for (int i = 0; i < maskBitsRequired; i++) {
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
        // Register bits outside the field mask are kept from sfrVal. Only the masked positions are
        // replaced, and any extra high bits of fieldVal are dropped.
        return (sfrVal & ~(mask << bit)) | workingVal;
    }

    /**
     * Returns the masked value of the given field
     *
     * @param sfr SFR mapping to underlying register
     * @param field Field field mapping to this register
     * @param val Value to retrieve relative field value/key for
     *
     * @return Masked SFR data containing the value/key of the given field
     */
    public long getFieldValue(E sfr, S field, long val) {
        // This is the inverse of setFieldValue. The register bits under a non-contiguous mask are
        // packed down into a contiguous value. For a relative mask 0b1011 and extracted bits
        // 0b1001, the result is 0b101.
        assertSFRMemberField(sfr, field);
        long mask = fieldMaskMap.get(sfr).get(field);
        long bit = fieldBitMap.get(sfr).get(field);
        long workingVal = 0;
        // The value is shifted by the LSB of the first field descriptor only. If the descriptors
        // are not listed lowest bit first, the relative mask and the value are offset together.
        long fieldVal = (val & mask) >> bit;
        // the bit mask is relative to the bit 
        mask >>= bit;
        // A relative mask of 0 or 1 needs no packing, because the shifted value already is the
        // field value.
        if (mask > 1) {
            int bitPos = 1;
            int j = 1;

            // The cast to int keeps only the low 32 bits of the relative mask. A mask of 0 after
            // the cast makes log2 throw IllegalArgumentException.
            int maskBitsRequired = getMaskBitsRequired((int) mask);
            for (int i = 0; i < maskBitsRequired; i++) {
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
     * Returns the underlying SFR mapped to the enum
     *
     * @param sfr SFR mapping to underlying register
     *
     * @return SFR mapped to given enum
     */
    public SFR getMappedSFR(E sfr) {
        return sfrMap.get(sfr);
    }

    /**
     * Returns the SFR mapping to the corresponding field
     *
     * @param field Field mapping to the SFR returned
     * @return Mapped SFR for this field
     */
    public SFR getFieldSFR(S field) {
        return fieldSFRMap.get(field);
    }

    /**
     * Gets the starting bit field index of the given field defined within this
     * SFR class
     *
     * @param sfr SFR mapping to underlying register
     * @param field Field field for returning the bit LSB offset in absolute
     * terms from the given SFR
     *
     * @return Starting position of first bit from right to left for given field
     */
    private long getLSB(E sfr, S field) {
        assert (sfr != null);
        assert (field != null);
        assert (sfr.fieldSet().contains(field));
        List<SimulatorDataStore.SFRFieldDesc> fieldDescList = fieldMap.get(field);
        assert (fieldDescList != null && !fieldDescList.isEmpty());
        return fieldDescList.get(0).getBit();
    }

    /**
     * Asserts that the sfr and field are valid
     *
     * @param sfr SFR to assert
     * @param field Field belonging to SFR to assert
     */
    private void assertSFRMemberField(E sfr, S field) {
        assert fieldMaskMap.containsKey(sfr) : "No matching SFR: " + sfr;
        // These checks run only when assertions are enabled. Otherwise a field missing from the
        // maps causes a NullPointerException when its Long is unboxed.
        assert sfr.fieldSet().contains(field) : sfr + " doesn't contain " + field;
    }

    /**
     * Initializes the maps of available fields for this SFR and correct SFR
     * mapping to the field to support fields spread over multiple SFRs.
     *
     * @param sfr SFR instance reference to obtain field set and enum values
     * @param sfrRef Primary SFR mapping for this enum entry
     * @param maskMap Mask map to initialize if needed
     * @param bitMap Bit map to initialize if needed
     */
    private void initFieldsForSFR(E sfr, SFR sfrRef, Map<S, Long> maskMap, Map<S, Long> bitMap) {
        //iterate field set and determine name, mask, and value
        for (S field : sfr.fieldSet()) {
            SimulatorDataStore.PeriphSFRDesc fieldSFRDesc = pd.getSFRWithKey(field.key());
            // Fields without a descriptor are skipped silently. They stay out of maskMap, and
            // isFieldAvailable reports false for them.
            if (fieldSFRDesc == null) {
                continue;
            }
            String fieldExpression = fieldSFRDesc.getFieldPattern();
            String sfrPattern = fieldSFRDesc.getPattern();
            List<SimulatorDataStore.SFRDesc> sfrList = ds.getSFRsMatchingPattern(sfrPattern,
                    fieldExpression);
            // The primary SFR is recorded first. It is replaced below when another SFR also
            // matches the field's pattern, so a field that lives in a different register reads
            // from that register.
            fieldSFRMap.put(field, sfrRef);
            //scan for the same SFR in multiple SFRs and update the entry if necessary
            for (SimulatorDataStore.SFRDesc d : sfrList) {
                // When several other SFRs match, the last one in sfrList wins.
                if (!d.getName().equals(sfrRef.getName())) {
                    SFR replacementSFR = ds.getProcessor().getSFRSet().getSFR(d.getName());
                    fieldSFRMap.put(field, replacementSFR);
                }
            }
            // addBitField must run before getMask and getLSB, because both read the field's
            // descriptors from fieldMap.
            addBitField(field, fieldExpression);
            List<SimulatorDataStore.SFRFieldDesc> addedFieldDesc = fieldMap.get(field);
            if (addedFieldDesc == null || addedFieldDesc.isEmpty()) {
                continue;
            }
            maskMap.put(field, getMask(sfr, field));
            bitMap.put(field, getLSB(sfr, field));
        }
    }

    /**
     * Returns the currently stored value of the given SFR.
     *
     * @param sfr SFR to check
     * @return Value of the given SFR
     */
    public long getStoredValue(E sfr) {
        assert snapshotValues.containsKey(sfr);
        return snapshotValues.get(sfr).getValue();
    }

    /**
     * Sets the currently stored value of SFR.
     *
     * @param sfr SFR to modify
     * @param val Value to set given SFR to
     */
    public void setStoredValue(E sfr, long val) {
        assert snapshotValues.containsKey(sfr);
        snapshotValues.get(sfr).setValue(val);
    }

    /**
     * Takes a snapshot of the given SFR.
     *
     * @param sfr SFR to snapshot
     */
    public void takeSnapshot(E sfr) {
        assert snapshotValues.containsKey(sfr);
        snapshotValues.get(sfr).snapshot();
    }

    /**
     * Returns the previous snapshot value of the given SFR.
     *
     * @param sfr SFR to check
     * @return Snapshot data of given SFR
     */
    public long getLastSnapshot(E sfr) {
        assert snapshotValues.containsKey(sfr);
        return snapshotValues.get(sfr).prevValue();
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
     * Returns the fail type of the failed initialization exception
     *
     * @return fail type for failed initialization
     */
    public SimulatorException.FailType getInitFailType() {
        return failedInitException.getType();
    }

    /**
     * Returns the text added to the fail type's message for a failed initialization (the
     * peripheral's id)
     *
     * @return message for failed initialization
     */
    public String getInitFailMessage() {
        return failedInitMessage;
    }

    /**
     * Container to hold an SFR snapshot
     */
    private static class SFRSnapshot {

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
         * SFRSnapshot constructor
         *
         * @param currentValue Current SFR value
         * @param previousValue Previous SFR value
         */
        public SFRSnapshot(long currentValue, long previousValue) {
            value = currentValue;
            prevValue = previousValue;
        }
    }
}
