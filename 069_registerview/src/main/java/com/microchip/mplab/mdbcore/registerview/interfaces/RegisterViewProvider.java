package com.microchip.mplab.mdbcore.registerview.interfaces;

import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.registerview.exceptions.RegisterViewException;

import java.util.HashMap;

/**
* Interface implemented by all functionality wishing to provide access to
* device register/memory information.
*/
public interface RegisterViewProvider extends Party {

    // Supports acquisition for client info purposes of list of appropriate
    // SFRegisters, selected by filter or by whether NMMR registers are merged in.
    public SFRegisters getInitializedRegisters(boolean mergeNMMRRegs);
    /**
     * Returns null when no session is engaged. Every call builds a new set.
     */
    public SFRegisters getInitializedRegisters(eRegisterMemFilter filter);

    // Returns the handle to SFRegister object with given Name.
    // Will throw a RegisterViewException if the internal SFR cache has not
    // been initialized.
    public SFRegister resolve(String Name) throws RegisterViewException;

    /**
     * Returns the bit-field names of reg as tool-tip text with lines of at most maxChars. Throws
     * if the cache is not yet built.
     */
    public String getSFRToolTipInfo (SFRegister reg, int maxChars) throws RegisterViewException;

    // Writes the register's value to the memory matching its type
    public SFRegister writeSFRValue(SFRegister reg) throws RegisterViewException;

    // Accepts a SFRegister object and calls ReadValue on it with
    // appropriate memory objects for reading in data.
    // - refresh param should be true if you want to get/refresh the register
    // value(s)
    public SFRegister readSFRValue(SFRegister reg, boolean refresh) throws RegisterViewException;

    public enum eRegisterMemFilter {
        eSFRegister (0x01),
        eNMMR       (0x02),
        /**
         * 0x01 | 0x02 gives 0x03, so get(3) returns eAllRegisters. Values that match no constant,
         * such as 4, return null.
         */
        eAllRegisters(eSFRegister.value() | eNMMR.value());

        private static final HashMap<Integer, eRegisterMemFilter> map = new HashMap<Integer, eRegisterMemFilter>();
        static {
            for (eRegisterMemFilter elem: eRegisterMemFilter.values()) {
                map.put(elem.value(), elem);
            }
        }
        private final int value;
        private eRegisterMemFilter(int val) {
            this.value = val;
        }
        public static eRegisterMemFilter get(int v) {
            // Returns null for values with no exact constant. Combined bits are not decomposed.
            return map.get(v);
        }
        public int value() {
            return value;
        }
    }

    public enum eRegisterMemType {
        eFileRegister (0x01),
        ePeripheral   (0x02),
        eCPURegister  (0x04),
        /**
         * Single-bit values, but get only resolves exact matches, so get(0x05) returns null.
         */
        eNMMR         (0x08);

        private static final HashMap<Integer, eRegisterMemType> map = new HashMap<Integer, eRegisterMemType>();
        static {
            for (eRegisterMemType elem: eRegisterMemType.values()) {
                map.put(elem.value(), elem);
            }
        }
        private final int value;
        private eRegisterMemType(int val) {
            this.value = val;
        }
        public static eRegisterMemType get(int v) {
            return map.get(v);
        }
        public int value() {
            return value;
        }
    }

}
