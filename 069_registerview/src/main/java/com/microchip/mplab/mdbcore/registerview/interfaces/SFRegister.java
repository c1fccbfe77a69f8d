package com.microchip.mplab.mdbcore.registerview.interfaces;

import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.memory.MemoryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Interface to a Register and/or RAM Memory Mapped location
 */
public interface SFRegister {
    /**
     * Ordinal steps by 8 bits, so VarSize32bit has ordinal 4 and ordinal times 8 gives the width.
     */
    enum VarSize {
        VarSizeNone,
        VarSize8bit,
        VarSize16bit,
        VarSize24bit,
        VarSize32bit,
        VarSize40bit,
        VarSize48bit,
        VarSize56bit,
        VarSize64bit,
    }

    public enum regFormat {
        eFmtNone     (CommonEnumerations.eNumericFormat.eFmtNone.value()),
        eFmtHex      (CommonEnumerations.eNumericFormat.eFmtHex.value()),
        eFmtBin      (CommonEnumerations.eNumericFormat.eFmtBin.value()),
        eFmtDec      (CommonEnumerations.eNumericFormat.eFmtDec.value()),
        eFmtAscii    (CommonEnumerations.eNumericFormat.eFmtAscii.value()),
        eFmtDsPicFrac(CommonEnumerations.eNumericFormat.eFmtDsPicFrac.value()),
        eFmtDefault  (CommonEnumerations.eNumericFormat.eFmtDefault.value());
        private final String value;
        /**
         * Keyed by the eNumericFormat string value. If two constants share a value, the later one
         * wins.
         */
        private static final HashMap<String, regFormat> hashmap = new HashMap<>();
        static {
            for (regFormat elem: regFormat.values()) {
                hashmap.put(elem.value(), elem);
            }
        }

        regFormat(String value) {
            this.value = value;
        }

        /**
         * Null or unknown strings map to eFmtHex, never null.
         */
        public static regFormat get(String val) {
            regFormat temp = hashmap.get(val);
            if (temp == null) {
                return regFormat.eFmtHex; // unknown values fall back to hex
            }
            return temp;
        }

        public String value() {
            return this.value;
        }
    }

    /**
     * Swaps the low and high bytes of this register instance
     * @return true on success, false on any problem.
     */
    public boolean SwapHighLowBytes();

    /**
     * RegisterViewDefault passes its refresh flag as isdsSfr and always passes false for
     * zRead_Ctl_Reg.
     */
    public SFRegister ReadValue(MemoryModel memReg, boolean isdsSfr, boolean zRead_Ctl_Reg);

    public void SetRefreshStatus(boolean status);

    public boolean RefreshPending();

    /**
     * Returns the register after the write. RegisterViewDefault hands that result on to its
     * caller.
     */
    public SFRegister WriteValue(MemoryModel memory);

    public RegisterViewProvider.eRegisterMemType getMemoryType();

    public SFRBits getRegisterFlags();

    public Vector<SFRField> getFields();

    public ArrayList<SFRField> cloneFields();

    public int getFieldCount();

    public boolean setFixedPointFractionViewFormat (int BitsPerByte, int BitsPerFract, boolean withSign);

    public void setViewFormat(CommonEnumerations.eNumericFormat nFormat);

    public CommonEnumerations.eNumericFormat getViewFormat();

    public int getIntProperty(String propName);

    /**
     * Formats the register's current value for use in GUI display.
     *
     * @return String representation of the register
     */
    public String FormatValue();

    
    /**
     * Formats a long value for use in GUI display.
     *
     * @param nFormat Numeric format requested
     * @param value Value to format
     * @return String representation of the value
     */
    public String FormatValue(CommonEnumerations.eNumericFormat nFormat, long value);


    /**
     * Formats a field of the SFR for use in GUI display.
     * The value to be formatted is given by the current value of the field.
     *
     * @param nFormat Numeric format requested
     * @param field Field to be formatted
     * @return String representation of the value
     */
    public String FormatFieldValue(CommonEnumerations.eNumericFormat nFormat, SFRField field);

    
	
    /**
     * Format the field value as a hex string
     *
     * @param field SFRField to use for format value
     * @return a formatted hex string of the SFRField value.
     */
    public String getHexFieldValue(SFRField field);

    public long getCurrentValue();

    /**
     * Returns a boolean status instead of throwing when the value cannot be set.
     */
    public boolean setCurrentValue(long newValue);

    /**
     * Compared with the current value to set the changed marker in SFRBits.
     */
    public long getPreviousValue();

    /**
     * Process a value passed in for a particular register.
     * The new value is applied to the register.
     *
     * @param hexValue The string representation of the new register value
     *
     * @return Current value in SFR
     */
    public long applyRegisterValue(String hexValue);

    
    /**
     * Process a value passed in for a particular register/field.
     * The new value is applied to the given field.
     *
     * @param field The field for which the value is specified.
     * @param hexValue The string representation of the new field value
     *
     * @return the resulting field value
     */
    public long applyFieldValue(SFRField field, String hexValue);
    
    public String getName();

    public String getType();

    public long getAddress();

    public String getViewAddress();

    public int getByteLen();

    /**
     * The register view calls only these SFRegisters methods: FindName from resolve, and
     * getBitFieldToolTipInfo from getSFRToolTipInfo.
     */
    public boolean isJoinedSFR();

    public void deletePersistedViewFormatInfo(); // PUBLIC FOR CLIENTS THAT MAY RESET FORMATTING
}
