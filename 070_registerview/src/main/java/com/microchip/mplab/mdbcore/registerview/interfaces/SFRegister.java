package com.microchip.mplab.mdbcore.registerview.interfaces;

import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations.eNumericFormat;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider.eRegisterMemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Contract for one special function register as shown in the register view: its value, its bit
 * fields, and how both are formatted for display.
 */
public interface SFRegister
{    
	public enum VarSize { VarSizeNone, VarSize8bit, VarSize16bit, VarSize24bit, VarSize32bit, VarSize40bit, VarSize48bit, VarSize56bit, VarSize64bit };
    
    /**
     * Names of the display formats for a register; each string value doubles as the stored
     * view-format property and as the key for converting to eNumericFormat.
     */
    public enum regFormat { 
        eFmtNone("none"), 
        eFmtHex("hexidecimal"), 
        eFmtBin("binary"), 
        eFmtDec("decimal"),
        eFmtAscii("ascii");
        
        private final String value;
        
        regFormat(String value) {
            this.value = value;
        }
        private static final HashMap<String, regFormat> hashmap = new HashMap<String, regFormat>();
        static {
            for(regFormat elem : regFormat.values()) {
                hashmap.put(elem.value, elem);
            }
        }
        /**
         * Unknown or null names fall back to eFmtHex, so this never returns null. For example,
         * get("octal") yields eFmtHex.
         */
        public static regFormat get(final String val) {
            regFormat temp = hashmap.get(val);
            return temp == null ? regFormat.eFmtHex : temp;
        }
        public String value() { return value; }
    }
        
    public boolean SwapHighLowBytes();                    
    public SFRegister ReadValue(MemoryModel memory, boolean refresh, boolean derefPtr);  
    public SFRegister WriteValue(MemoryModel memory);
    public eRegisterMemType getMemoryType();
    public SFRBits getRegisterFlags();
    public Vector<SFRField> getFields();
    public ArrayList<SFRField> cloneFields();
    public int getFieldCount();
    public void setViewFormat(eNumericFormat format);
    public eNumericFormat getViewFormat();
    public String FormatValue();
    public String FormatValue(eNumericFormat format, long value);
    public String FormatFieldValue(eNumericFormat format, SFRField field);
    public String getHexFieldValue(SFRField field);
    /**
     * Value shown as current after the last read, apply or set.
     */
    public long getCurrentValue();
	public boolean setCurrentValue(long lVal);
    /**
     * Value held just before the most recent change; the view compares it with the current value
     * to mark changes.
     */
    public long getPreviousValue();
    /**
     * @param value - value to apply after switching view in bit fields
     * @return the register's current value after the value was applied
     */
    public long applyRegisterValue(String value);
    /**
     * @param field - bitfield in flux
     * @param value - field-specific value
     * @return current value for the register - without applying the newly selected format to the value
     */
    public long applyFieldValue(SFRField field, String value);
    /**
     * @return the name to be presented as the name of the register within the Register Window
     */
    public String getName();
    public String getType();
    public long getAddress();
    public String getViewAddress();
    public int getByteLen();
}
