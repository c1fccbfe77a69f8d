/*
 * Models one special function register for a register view: its address, byte length, current and
 * previous value, per-field bit history and a display format. ReadValue pulls the value through a
 * MemoryModel's virtual memory, and WriteValue pushes m_ValueCurrent back and commits it. Value
 * changes go through applyRegisterValue, which records previous and current bits in each
 * SFRFieldDefault. FormatValue and FormatFieldValue render the whole value or one field as
 * decimal, hex, binary, ASCII or fixed point. View format and fixed-point settings persist through
 * PropertyUtils under the register name, so registers with the same name share them.
 */
package com.microchip.mplab.mdbcore.registerview.sfr;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.CommonPreferences;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRBits;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRField;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;

import java.util.ArrayList;
import java.util.logging.Level;

import org.openide.util.NbBundle;

/**
 * Most state lives in public fields that callers such as SFRegistersDefault read directly; the
 * no-argument constructor leaves address, length and fields at their defaults for the caller to
 * fill in.
 */
public class SFRegisterDefault implements SFRegister {

    private MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.registerview.sfr.SFRegisterDefault");  //NOI18N

    /**
     * Starts with value 0, hex format and a pending refresh, so the first ReadValue with refresh
     * pulls from the target; the address stays 0 and the byte length 1 until set.
     */
    public SFRegisterDefault() {
        m_VarBits = new SFRBitsDefault();
        m_strVarName = new String();
        m_ValueCurrent = 0L;
        m_ValuePrevious = 0;
        m_RefreshNeeded = true;
        m_VarFormat = regFormat.eFmtHex;
    }

    /**
     * m_VarBits and sfrBitField are assigned by reference, so the copy and the original share
     * their flag and field objects; only the name string is a new instance.
     */
    public SFRegisterDefault(SFRegisterDefault reg) {
        this.m_FamilyID = reg.m_FamilyID;
        this.m_Read = reg.m_Read;
        this.m_RegMemType = reg.m_RegMemType;
        this.m_ValueCurrent = reg.m_ValueCurrent;
        this.m_ValuePrevious = reg.m_ValuePrevious;
        this.m_RefreshNeeded = reg.m_RefreshNeeded;
        this.m_VarBits = reg.m_VarBits;
        this.m_VarFormat = m_VarFormat;
        // set the format based on the persistence value (if there, else default value)
        m_VarFormat = SFRegister.regFormat.get(PropertyUtils.getProperty(reg.m_strVarName, "viewformat", regFormat.eFmtDefault.value()));
        // eFmtDefault means nothing was persisted for this name, so the watches preference
        // decides, with hex when that preference is absent.
        if (m_VarFormat == SFRegister.regFormat.eFmtDefault) {
            // retrieve the user selected default format and use it if available
            CommonEnumerations.eNumericFormat viewFormat = CommonEnumerations.eNumericFormat.get(CommonPreferences.getProperty("watches", "MDBWatchDefaulValueFormat", CommonEnumerations.eNumericFormat.eFmtHex.value()));
            m_VarFormat = SFRegister.regFormat.get(viewFormat.value());
        }
        this.m_VarMRT = reg.m_VarMRT;
        this.m_nByteLength = reg.m_nByteLength;
        this.m_strVarName = new String(reg.m_strVarName);
        this.m_ulAddress = reg.m_ulAddress;
        this.sfrBitField = reg.sfrBitField;
        this.m_isJoinedSFR = reg.m_isJoinedSFR;
    }

    /**
     * Takes no input, changes nothing and reports true for every register.
     */
    public boolean SwapHighLowBytes() {
        return true;
    }

    public void SetRefreshStatus(boolean refreshNeeded) {
        m_RefreshNeeded = refreshNeeded;
    }

    public boolean RefreshPending() {
        return m_RefreshNeeded;
    }

    /**
     * The target is read again only when refresh is true; otherwise the value comes from what the
     * virtual memory already holds. Models other than peripheral, NMMR or file-register memory are
     * left untouched, and the register is returned as it was.
     */
    public SFRegisterDefault ReadValue(MemoryModel memory, boolean refresh, boolean derefPtr) {
        // The instanceof test is false only for a null model, so null memory skips the read and
        // returns this.
        if (memory instanceof MemoryModel) {
            if ((memory instanceof PeripheralMemory) || (memory instanceof NMMR)) {
                    // funnel the reads through the Register value member
                    // which holds the last current result
                if (refresh) {
                    // Clearing m_RefreshNeeded here pairs with WriteValue, which sets it after
                    // committing.
                    memory.GetVirtualMemory().RefreshFromTarget(m_ulAddress, m_nByteLength);
                    m_RefreshNeeded = false;
                }

                // Read the register value
                m_Read = memory.GetVirtualMemory().ReadWord(m_ulAddress);

                // m_ValuePrevious is saved before applyRegisterValue, so that method still sees
                // the old m_ValueCurrent and records each field's previous and current bits; the
                // assignment after it stores m_Read even when the binary string fails to parse.
                if (m_Read != m_ValueCurrent) {
                    m_ValuePrevious = m_ValueCurrent;
                    this.applyRegisterValue("b" + Long.toBinaryString(m_Read));
                    m_ValueCurrent = m_Read;
                    m_VarBits.zChanged(true);
                } else {
                    // An unchanged read clears the changed flag and zeroes every field's bit
                    // history, so marks from an earlier change do not carry over.
                    m_VarBits.zChanged(false);
                    resetBitsChangedStatus();
                }
            }

            // if this register maps to a fileReg variable, read it here.
            // Just like the above, push data into the value member
            // and the variable container.
            else if (memory instanceof FileRegisters) {
                long ByteLength = this.m_nByteLength;
                ByteLength = Math.max(1, ByteLength);
                ByteLength = Math.min(8, ByteLength);

                byte[] uData = new byte[8];
                m_Read = 0L;
                if ( refresh ) {
                    memory.GetVirtualMemory().RefreshFromTarget(m_ulAddress,m_nByteLength);
                    m_RefreshNeeded = false;
                }
                // Joined registers fetch m_nByteLength bytes as one block and assemble them least
                // significant byte first, so bytes 0x34, 0x12 give 0x1234; other file registers
                // use a single ReadWord.
                if ( isJoinedSFR() ) {
                    byte[] data = new byte[m_nByteLength];
                    m_Read = memory.GetVirtualMemory().Read(m_ulAddress, m_nByteLength, data);
                    if ( (m_Read==m_nByteLength) ) {
                        m_Read = ConvUtils.BytesToNumber(data,m_nByteLength,ConvUtils.eByteOrder.LSB);
                    }
                    else {
                        // When Read's return differs from m_nByteLength, the block is dropped, a
                        // single word read is used instead, and the mismatch is logged at FINE.
                        m_Read = memory.GetVirtualMemory().ReadWord(m_ulAddress);
                        String msg = NbBundle.getMessage(SFRegisterDefault.class, "Register_Write_Error", m_nByteLength, m_ulAddress, m_strVarName);
                        m_Logger.logp(Level.FINE, "SFRegisterDefault", "WriteValue", msg);
                    }
                }
                else {
                    m_Read = memory.GetVirtualMemory().ReadWord(m_ulAddress);
                }

                if (m_Read != m_ValueCurrent) {
                    m_ValuePrevious = m_ValueCurrent;
                    this.applyRegisterValue("b" + Long.toBinaryString(m_Read));
                    m_ValueCurrent = m_Read;
                    m_VarBits.zChanged(true);
                } else {
                    m_VarBits.zChanged(false);
                    resetBitsChangedStatus();
                }
            }
        }
        return this;
    }

    /**
     * Writes m_ValueCurrent over m_nByteLength bytes, commits to the target, and flags a refresh
     * so the next ReadValue with refresh reloads what the target really holds.
     */
    public SFRegisterDefault WriteValue(MemoryModel memory) {
        if (memory instanceof MemoryModel) {
            memory.GetVirtualMemory().WriteWord(m_ulAddress, this.m_nByteLength, m_ValueCurrent);
            memory.GetVirtualMemory().CommitToTarget();
            m_RefreshNeeded = true;
        }

        return this;
    }

    // format the current value using the view format
    public String FormatValue() {
        // The stored regFormat is mapped to eNumericFormat by its numeric value before formatting
        // m_ValueCurrent.
        return this.FormatValue(CommonEnumerations.eNumericFormat.get(m_VarFormat.value()), m_ValueCurrent);
    }

    /**
     * The field value comes from getHexFieldValue as a shifted hex string and is decoded back to a
     * number. A field not found in sfrBitField yields an empty string, which Long.decode rejects,
     * so the catch returns that empty string.
     */
    public String FormatFieldValue( CommonEnumerations.eNumericFormat format, SFRField field ) {
        StringBuilder m_szCellText = new StringBuilder();
        String szValue = new String();
        long i = 0;
        long nByteLength = Math.max(1, m_nByteLength );
        nByteLength = Math.min(8, nByteLength );
        try {
            String svalue = getHexFieldValue(field);
            long value = Long.decode(svalue);
            // format the value
            switch (format) {
            case eFmtDec:
                szValue = String.format( "%d", Long.decode(svalue)  ) ;
                return szValue;

            case eFmtHex:
            {
                // Builds a format such as 0x%04X for a 2-byte register, so 0x1A becomes 0x001A;
                // the width follows the register's length, not the field's.
                String szFormat = String.format("0x%c0%dX", '%', nByteLength << 1);
                szValue = String.format( szFormat, Long.decode(svalue) ) ;
                return szValue;
            }
            case eFmtBin:
            {
                long bitLength = nByteLength * 8;
                if (( bitLength > 64 ) || ( bitLength < 1 ))
                    break;
                long lsbit = value;
                // Bits are emitted least significant first for the field width, with a space
                // before every eighth bit, then reversed; a 3-bit field holding 5 gives 101.
                for ( i = 0; i < field.getFieldWidth(); i++ ) {
                    if (0 == i % 8 ) {
                        if ( i > 0) { m_szCellText.append(" "); }
                    }
                    if ((lsbit & 1) > 0 )
                        m_szCellText.append('1');
                    else
                        m_szCellText.append('0');
                    lsbit = lsbit >> 1;
                }
                m_szCellText.reverse();
                szValue = m_szCellText.toString();
                return szValue;
            }
            case eFmtAscii:
            {
                // Fields narrower than 8 bits show their low byte as one quoted printable ASCII
                // character, or '.' for zero, non-ASCII or control codes.
                if (field.getFieldWidth() < 8) {
                    short c = (short)(value & 0xff);
                    if ((c > 0 ) && (c <= 127)&& (!Character.isISOControl((char)c))) {
                        szValue = "'" + ( new Character((char)c).toString() ) + "'";
                    }
                    else {
                        szValue = "'.'";
                    }
                    return szValue;
                }
                szValue = "'";
                for ( i = (field.getFieldWidth() % 8) + 1; i >= 0; i-- ) {
                    short c = (short)(value & 0xff);
                    if ((c > 0 ) && (c <= 127 )&& (!Character.isISOControl((char)c))) {
                        szValue += ( new Character((char)c).toString() );
                    }
                    else {
                        szValue += '.';
                    }
                    value = value >> 8 ;
                }
                szValue += "'";
                return szValue;
            }
            case eFmtDefault:
                // retrieve the user selected default format and use it if available
                CommonEnumerations.eNumericFormat viewFormat = CommonEnumerations.eNumericFormat.get(CommonPreferences.getProperty("watches", "MDBWatchDefaulValueFormat", CommonEnumerations.eNumericFormat.eFmtHex.value()));
                // The default is resolved from the watches preference and stored in m_VarFormat,
                // but this call still returns the empty string; later calls that pass the resolved
                // format produce text.
                m_VarFormat = SFRegister.regFormat.get(viewFormat.value());
                return szValue;
            default:
            {
                String msg = String.format( "%s: %s", "Unsupported eNumericFormat type requested by caller.", format.value() ); //NOI18N
                m_Logger.logp( Level.FINE, "SFRegisterDefault", "FormatValue(eNumericFormat format)", msg );  //NOI18N
                assert false;
            }
            }
        }
        catch (java.lang.NumberFormatException ex) {
            m_Logger.logp(Level.FINE, "SFRegisterDefault", "FormatFieldValue(eNumericFormat format, SFRField field)", "Number format exception error encountered");
            // just default to the hex string...
            szValue = getHexFieldValue(field);
            return szValue;
        }
        return "";
    }

    /**
     * The register length is clamped to 1..8 bytes, so the hex width and the binary length follow
     * the register size.
     */
    public String FormatValue(CommonEnumerations.eNumericFormat format, long value) {
        String szValue = new String();
        StringBuilder m_szCellText = new StringBuilder();
        long i = 0;
        long BitLength = 0;
        int nByteLength = Math.max(1, m_nByteLength);
        nByteLength = Math.min(8, nByteLength);

        switch (format) {
        case eFmtDec:
            szValue = String.format( "%d", value );
            break;

        case eFmtHex:
        {
            String szFormat = String.format("0x%c0%dX", '%', nByteLength << 1);
            szValue = String.format( szFormat, value );
            break;
        }
        case eFmtBin:
        {
            // For 1 byte, 5 becomes 00000101; for 2 bytes, 0x0105 becomes 00000001 00000101, with
            // one space between bytes.
            long bitLength = nByteLength * 8;
            if (( bitLength > 64 ) || ( bitLength < 1 )) {
                return "";
            }
            long lsbit = value;
            for ( i = 0; i < bitLength; ++i ) {
                if (0 == i % 8 ) {
                    if ( i > 0) {
                        m_szCellText.append(" ");
                    }
                }
                if ((lsbit & 1) > 0 )
                    m_szCellText.append('1');
                else
                    m_szCellText.append('0');
                lsbit = lsbit >> 1;
            }
            m_szCellText.reverse();
            szValue = m_szCellText.toString();
            break;
        }
        case eFmtAscii:
        {
            long Count = 0;
            long ByteValue16 = 0;
            long ByteValue = 0;
            long Temp = 0;
            long Shift = 0;
            m_szCellText.append("'");
            Count = 1;
            ByteValue = nByteLength;
            // Emits one character per register byte, counting down from nByteLength; bytes at or
            // below the space character, zero included, show as '.'.
            while (ByteValue > 0) {
                Temp = value;
                if (ByteValue > SFRegister.VarSize.VarSize8bit.ordinal()) {
                    Shift = (ByteValue - 1) * 8; // 8 bits per byte
                    Temp = value >> (int)Shift;
                }
                ByteValue16 = (Temp & 0x00FF);
                char ByteValue8 = (char)ByteValue16; // cast down to 8bits
                if (ByteValue8 > ' ') {
                    m_szCellText.append(Character.toString(ByteValue8));
                } else {
                    m_szCellText.append(".");
                }
                ByteValue--;
                Count++;
            }
            m_szCellText.append("'");
            szValue = m_szCellText.toString();
            break;
        }
        case eFmtDsPicFrac:
        {
            // These come from properties stored by setFixedPointFractionViewFormat; each reads -1
            // when absent, and signed output is forced only when the stored flag is positive.
            int fracMbits = getIntProperty("fixedpoint_mbits");
            int fracNbits = getIntProperty("fixedpoint_nbits");
            boolean signed = getIntProperty("fixedpoint_forcesigned") > 0;
            szValue = ConvUtils.calcFixedPointIntegerValue(value, nByteLength, fracMbits, fracNbits, signed);
            break;
        }
        default:
        {
            String msg = String.format( "%s: %s", "Unsupported eNumericFormat type requested by caller.", format.value() ); //NOI18N
            m_Logger.logp( Level.FINE, "SFRegisterDefault", "FormatValue(eNumericFormat format)", msg );  //NOI18N
            // The assertion fires only with assertions enabled; otherwise the request is logged
            // and an empty string returned.
            assert false;
        }
        }
        return szValue;
    }

    public RegisterViewProvider.eRegisterMemType getMemoryType() {
        return this.m_RegMemType;
    }

    public java.util.Vector<SFRField> getFields() {
        return ( sfrBitField != null ) ? sfrBitField.getFields() : null;
    }

    public ArrayList<SFRField> cloneFields() {
        return ( sfrBitField != null ) ? sfrBitField.cloneFields() : null;
    }

    public String getName() {
        return m_strVarName;
    }

    public long getAddress() {
        return m_ulAddress;
    }

    public boolean isJoinedSFR() {
        return m_isJoinedSFR;
    }

    /**
     * NMMR registers show no address; others show unpadded uppercase hex, so 3968 gives 0xF80.
     */
    public String getViewAddress() {
        if (m_RegMemType == RegisterViewProvider.eRegisterMemType.eNMMR) {
            return "";
        }
        return "0x" + Long.toHexString(m_ulAddress).toUpperCase();
    }

    public int getByteLen() {
        return m_nByteLength;
    }

    public long getCurrentValue() {
        return m_ValueCurrent;
    }

    // reset the previous and current bit statuses
    private void resetBitsChangedStatus() {
        // Zeroes both bit histories of every field; the casts assume each field is an
        // SFRFieldDefault.
        if (sfrBitField != null) {
            for ( SFRField fld : sfrBitField.getFields() ) {
                SFRFieldDefault sfrfd = (SFRFieldDefault)fld;
                ( (SFRFieldDefault)fld ).m_lCurrBits = (long)0;
                sfrfd.m_lPrevBits = (long)0;
            }
        }
    }

    // accepts hex, decimal or binary input and updates the field bit statuses
    public long applyRegisterValue( String value ) {
        // A leading b, or the binary view format, makes the rest parse as base 2 with spaces
        // removed, so b0000 0101 gives 5; in binary view without a b, indexOf gives -1 and the
        // whole string is used. Otherwise Long.decode accepts decimal, 0x or # hex and
        // leading-zero octal. Unparseable text changes nothing and returns the current value.
        long lval = m_ValueCurrent;
        try {
            // check if value is a binary string
            int pos = value.indexOf("b");
            if (pos == 0 || getViewFormat().equals(CommonEnumerations.eNumericFormat.eFmtBin)) {
                value = value.substring(pos+1);
                value = value.replace(" ", "");
                lval = Long.parseLong(value, 2);
            }
            else {
                lval = Long.decode(value);
            }
        }
        catch (NumberFormatException ex) {
            // don't worry just return the current value
            return m_ValueCurrent;
        }
        // Field histories and m_ValuePrevious change only when the value differs; an equal value
        // keeps the earlier history.
        if (lval != m_ValueCurrent) {
            m_ValuePrevious = m_ValueCurrent;
            if (sfrBitField != null) {
                for ( SFRField fld : sfrBitField.getFields() ) {
                    ( (SFRFieldDefault)fld ).m_lPrevBits = m_ValuePrevious & fld.getMask();
                    ( (SFRFieldDefault)fld ).m_lCurrBits = lval & fld.getMask();
                }
            }
        }
        m_ValueCurrent = lval;
        return m_ValueCurrent;
    }

    /**
     * Only the matching field's bits are replaced. With mask 0xF0, LSB 4, current 0x1234 and input
     * 0xA, the input becomes 0xA0 and the register becomes 0x12A4. Unparseable input writes 0 into
     * the field, and an unknown field leaves the value untouched.
     */
    public long applyFieldValue( SFRField field, String value ) {
        // iterate to find the field
        if (sfrBitField != null) {
            for ( SFRField fld : sfrBitField.getFields() ) {
                if (fld.equals(field)) {
                    // m_ValuePrevious takes the whole register before the edit, not just this
                    // field.
                    m_ValuePrevious = m_ValueCurrent;
                    ( (SFRFieldDefault)fld ).m_lPrevBits = m_ValuePrevious & fld.getMask();
                    long lval;
                    try {
                        lval = Long.decode(value);
                    }
                    catch (NumberFormatException ex) {
                        lval = 0 ;
                    }
                    // The new value is shifted by the field's LSB and then masked, so only the
                    // bits that land inside the field's mask are kept in the register.
                    lval = lval << fld.getLSB();
                    java.math.BigInteger big = java.math.BigInteger.valueOf(lval);
                    if (big != null) {
                        m_ValueCurrent &= ~fld.getMask();
                        m_ValueCurrent |= big.longValue() & fld.getMask();
                        ( (SFRFieldDefault)fld ).m_lCurrBits = m_ValueCurrent & fld.getMask();
                    }
                    break;
                }
            }
        }
        return m_ValueCurrent;
    }

    /**
     * Returns the field's bits shifted down to bit 0 as hex, padded to 1 byte for fields narrower
     * than 8 bits and to the register length otherwise; mask 0xF0, LSB 4 and value 0x12A4 give
     * 0x0A. An empty string means no field table or no match.
     */
    public String getHexFieldValue(SFRField field) {
        String fieldVal = "";
        // iterate to find the field
        if (sfrBitField != null) {
            for ( SFRField fld : sfrBitField.getFields() ) {
                if (fld.equals(field)) {
                    int nByteLength = Math.max(1,this.m_nByteLength);
                    nByteLength = Math.min(8, nByteLength);
                    int width = fld.getFieldWidth();
                    if ( width <= 0 )
                        width = nByteLength;
                    else if ( width < 8 )
                        width = 1;
                    else
                        width = nByteLength;
                    String szFormat = String.format("0x%c0%dX", '%', width << 1 );
                    fieldVal = String.format( szFormat, (m_ValueCurrent & field.getMask()) >> field.getLSB() );
                    break;
                }
            }
        }
        return fieldVal;
    }

    public long getPreviousValue() {
        return m_ValuePrevious;
    }

    public int getFieldCount() {
        // Reads the vector directly and gives zero when the register has no field table.
        return ( sfrBitField != null && sfrBitField.m_vecField != null )
                ? sfrBitField.m_vecField.size()
                : 0;
    }

    /**
     * Only stores the fixed-point view and its widths under the register name; m_VarFormat in this
     * instance is left as it was.
     */
    public synchronized boolean setFixedPointFractionViewFormat(int whole, int fraction, boolean forceSigned) {
        PropertyUtils.setProperty(m_strVarName, "viewformat", CommonEnumerations.eNumericFormat.eFmtDsPicFrac.value());
        PropertyUtils.setIntProperty(m_strVarName, "fixedpoint_mbits", whole);
        PropertyUtils.setIntProperty(m_strVarName, "fixedpoint_nbits", fraction);
        PropertyUtils.setIntProperty(m_strVarName, "fixedpoint_forcesigned", forceSigned ? 1 : 0);
        return true;
    }

    /**
     * regFormat.get yields null for a format with no register counterpart, and then neither the
     * field nor the stored property changes.
     */
    public void setViewFormat(CommonEnumerations.eNumericFormat format) {
        regFormat temp = m_VarFormat;
        temp = regFormat.get(format.value());
        if ( temp != null ) {
            m_VarFormat = temp;
            PropertyUtils.setProperty(m_strVarName, "viewformat", format.value());
        }
    }

    public CommonEnumerations.eNumericFormat getViewFormat() {
        return CommonEnumerations.eNumericFormat.get(m_VarFormat.value());
    }

    /**
     * Reads a per-register integer property, or -1 when it was never stored.
     */
    public int getIntProperty(String property) {
        return PropertyUtils.getIntProperty(m_strVarName, property, -1);
    }

    /**
     * Sets the current value, masked to the register byte length.
     * @param value The value to set as the current value
     * @return true if the operation succeeds, false otherwise
     */
    public boolean setCurrentValue(long value) {
        // Masks to the byte length: 2 bytes give (1 << 16) - 1 = 0xFFFF, so 0x12345 becomes
        // 0x2345. Lengths of 8 or more use all 64 bits because Java takes shift counts modulo 64,
        // so 1 << 64 would be 1. A length of 0 or less changes nothing and returns false. Field
        // bit histories are not updated here.
        if (this.m_nByteLength > 0) {
            long mask = 1;
            if (this.m_nByteLength >= 8) {
                mask = -1L; // all 64 bits
            } else {
                mask = mask << (this.m_nByteLength * 8);
                mask = mask - 1;
            }
            m_ValuePrevious = m_ValueCurrent;
            m_ValueCurrent = value & mask;
            return true;
        }
        return false;
    }

    /**
     * This method is used for deleting any persisted formatting/view properties
     */
    public void deletePersistedViewFormatInfo(){
        // Afterwards the copy constructor falls back to the watches preference, or hex, for this
        // name.
        PropertyUtils.remove(m_strVarName, "fixedpoint_mbits");
        PropertyUtils.remove(m_strVarName, "fixedpoint_nbits");
        PropertyUtils.remove(m_strVarName, "fixedpoint_forcesigned");
        PropertyUtils.remove(m_strVarName, "viewformat");
    }

	// Accessors for the flags
    public SFRBits getRegisterFlags() {
        return (SFRBits) m_VarBits;
    }

    // Type of the register as text
    public String getType() {
        // CPU needs both the eCPURegister memory type and the NMMR flag; a register with neither
        // the NMMR nor the SFR flag is reported as NMMR.
        if (m_RegMemType == RegisterViewProvider.eRegisterMemType.eCPURegister && m_VarBits.zNMMR()) {
            return "CPU";
        }
        if (m_VarBits.zNMMR()) {
            return "NMMR";
        } else if (m_VarBits.zSFR()) {
            return "SFR";
        }// drop through handles FRs (as NMMR)
        else {
            return "NMMR";
        }
    }

    @Override
    public String toString() {
        return this.getName();
    }

	/**
	 * Shared with copies made by the copy constructor; null means the register has no fields, and
	 * each field method checks for it.
	 */
	public SFRBitFieldDefault sfrBitField = null;

    /**
     * Key under which PropertyUtils stores this register's view settings.
     */
    public String m_strVarName;

    // Core type of this property
    public FamilyDefinitions.Family m_FamilyID;
    // If part of DataRAM or external memory
    // then the uncommitted byte length (as known
    // by variable) is here
    public int m_nByteLength = 1;
    // Memory provider
    public RegisterViewProvider.eRegisterMemType m_RegMemType;
    // The important SFR address [not include CPUReg]
    public long m_ulAddress;
    // Last value read
    public long m_Read;
    // "Watch" the variable for all changes
    // by keeping a copy of the value as it was
    // known to be during the last exchange
    public long m_ValueCurrent;
    /**
     * Value before the latest change, set by ReadValue, applyRegisterValue, applyFieldValue and
     * setCurrentValue.
     */
    public long m_ValuePrevious;
    /**
     * Cleared by a refreshing ReadValue and set by WriteValue; SetRefreshStatus lets callers set
     * it directly.
     */
    public boolean m_RefreshNeeded = true;
    /**
     * When true, file-register reads fetch m_nByteLength bytes as one value instead of a single
     * word.
     */
    public boolean m_isJoinedSFR = false;

    public MemoryRangeTable m_VarMRT;

    /**
     * eFmtDefault is resolved from the watches preference in the copy constructor or by
     * FormatFieldValue.
     */
    public regFormat m_VarFormat;
    /**
     * Holds the changed, NMMR and SFR flags that ReadValue updates and getType reads.
     */
    public SFRBitsDefault m_VarBits;
}
