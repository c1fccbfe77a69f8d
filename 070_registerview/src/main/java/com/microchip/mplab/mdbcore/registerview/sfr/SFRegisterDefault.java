/*
 * Implements one special function register for the register view. It holds the register's address,
 * byte length, current and previous values and optional bit fields, reads and writes the value
 * through a memory model, and renders the value or a single field as hex, decimal, binary or ASCII
 * text. When a read returns a new value, the value passes through applyRegisterValue, which
 * updates each field's previous and current bits so field views stay in step with the register
 * word. Field edits go through applyFieldValue, which splices the field into the stored word, and
 * WriteValue then pushes that word to the target. The chosen view format is stored per register
 * name through PropertyUtils, so copies made with the copy constructor inherit it.
 */
package com.microchip.mplab.mdbcore.registerview.sfr;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations.eNumericFormat;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider.eRegisterMemType;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRBits;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRField;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Represent a single SFR - register portion
 */
public class SFRegisterDefault implements SFRegister
{   
    private MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.SFRegisterDefault");
    
    /**
     * Starts with zero current and previous values, an empty name, hex view and fresh flags; the
     * byte length keeps its field default of 1 and the bit fields stay null until they are
     * assigned.
     */
    public SFRegisterDefault()
    {
        m_VarBits = new SFRBitsDefault();
        m_strVarName = new String();
        m_ValueCurrent = 0L;
        m_ValuePrevious = 0L;
        m_VarFormat = regFormat.eFmtHex;
	}
		
    /**
     * Copies the scalar state and the name, but shares the flags object, memory range table and
     * bit-field set with the source, so field bit updates on either register show in both. The
     * view format is not copied: it is looked up from the persisted property for the register
     * name, and falls back to hex when nothing is stored or the stored text is unknown.
     */
    public SFRegisterDefault(SFRegisterDefault reg)
    {
        this.m_FamilyID = reg.m_FamilyID;
        this.m_Read = reg.m_Read;
        this.m_RegMemType = reg.m_RegMemType;
        this.m_ValueCurrent = reg.m_ValueCurrent;
        this.m_ValuePrevious = reg.m_ValuePrevious;
        this.m_VarBits = reg.m_VarBits;
        m_VarFormat = regFormat.get(PropertyUtils.getProperty(reg.m_strVarName, this.PROP_REG_VIEW_FORMAT, regFormat.eFmtHex.value()));
        this.m_VarMRT = reg.m_VarMRT;
        this.m_nByteLength = reg.m_nByteLength;
        this.m_strVarName = new String(reg.m_strVarName);
        this.m_ulAddress = reg.m_ulAddress;
        this.sfrBitField = reg.sfrBitField;
    }

    public boolean SwapHighLowBytes() { return true; }
        
    /**
     * Only peripheral, NMMR and file-register memories are read; any other model leaves the
     * register untouched. When refresh is set, the target bytes are fetched again before the
     * cached word is read. A changed value moves the old one to previous, updates the field bits
     * and sets the changed flag; an unchanged read clears the flag and zeroes each field's bit
     * history.
     */
    public SFRegisterDefault ReadValue(MemoryModel memory, boolean refresh, boolean derefPtr)
    {
        if (memory instanceof MemoryModel)
        {       
            if ((memory instanceof PeripheralMemory) || (memory instanceof NMMR))
            {
                if (refresh)
                    memory.GetVirtualMemory().RefreshFromTarget(m_ulAddress, m_nByteLength);
                    
                m_Read = memory.GetVirtualMemory().ReadWord(m_ulAddress);
                if (m_Read != m_ValueCurrent)
                {
                    m_ValuePrevious = m_ValueCurrent;
                    // The leading "b" forces the binary parse path in applyRegisterValue whatever
                    // the view format is, so a read of 5 becomes "b101"; this refreshes each
                    // field's previous and current bits.
                    applyRegisterValue("b" + Long.toBinaryString(m_Read));
                    // Assigned again after the parse so the current value matches the read even if
                    // the binary text fails to parse, as with a negative word whose 64 digits
                    // overflow parseLong.
                    m_ValueCurrent = m_Read;
					m_VarBits.zChanged(true);                    
                }
                else
                {
					// Identical read: the register is marked unchanged and the per-field bit
					// history is cleared, so no field shows as changed.
					m_VarBits.zChanged(false);
                    resetBitsChangedStatus();
                }
            }
            else if (memory instanceof FileRegisters)
            {
                long ByteLength = m_nByteLength;
                
                // ensure length is in supported range
                ByteLength = Math.max(1, ByteLength);		// minimum of 1 byte
                ByteLength = Math.min(8, ByteLength);		// maximum of 8 bytes

                byte uData[] = new byte[8];
                m_Read = 0;
                
                if (refresh)
                    memory.GetVirtualMemory().RefreshFromTarget( m_ulAddress, m_nByteLength);
                m_Read = memory.GetVirtualMemory().ReadWord(m_ulAddress);
                
                // check if the value read in changed
                if  (m_Read != m_ValueCurrent)
                {
                    // it changed so this is the new "current value"
                    m_ValuePrevious = m_ValueCurrent;
                    // set the value read to the register array - turning it into bitfields as well
                    applyRegisterValue("b" + Long.toBinaryString(m_Read));
		                    
                    // Set after the parse for the same reason as in the peripheral branch: the
                    // stored value always equals what was read.
                    m_ValueCurrent = m_Read;
					m_VarBits.zChanged(true);
                }
                else
                {
                    // nope - we read back what was previously known, reset all the field values
                    m_VarBits.zChanged(false);
                    resetBitsChangedStatus();
                }                                
            }
        }
        
        return this;
        
    }
    
    /**
     * Writes the whole current value, m_nByteLength bytes at the register address, into virtual
     * memory and commits it to the target at once; field edits made with applyFieldValue reach the
     * hardware only through this call.
     */
    public SFRegisterDefault WriteValue(MemoryModel memory)
    {
        if (memory instanceof MemoryModel)
        {
            memory.GetVirtualMemory().WriteWord(m_ulAddress, m_nByteLength, m_ValueCurrent);
            memory.GetVirtualMemory().CommitToTarget();    
        }
        
        return this;
    }
	
    // format number for display in the register view
    public String FormatValue()
    {
        // Maps the stored regFormat to eNumericFormat through their shared text value, then
        // formats the whole current word.
        return FormatValue(eNumericFormat.get(m_VarFormat.value()), m_ValueCurrent);
    }
    
    /**
     * Formats one field's value by parsing again the zero-padded hex text from getHexFieldValue.
     * Hex output is padded to the full register width, not the field width. If the field is not
     * part of this register the hex text is empty, decoding throws, and the empty text is
     * returned.
     */
    public String FormatFieldValue(eNumericFormat format, SFRField field)
    {
        StringBuilder m_szCellText = new StringBuilder();
		String szValue = new String();
		long nByteLength;
		int i, nLength;
		String szFormat;

		nByteLength = Math.max(1, m_nByteLength);	 // minimum of 1 byte
		nByteLength = Math.min(8, nByteLength);      // maximum of 8 bytes
		
        try
        {
            String svalue = getHexFieldValue(field);
            long value = Long.decode(svalue);
      
            switch (format)
            {
            case eFmtHex:
                // Builds a format such as "0x%04X" for a 2-byte register, so a field value of 0xA
                // prints as "0x000A".
                szFormat = String.format( "0x%c0%dX", '%', (nByteLength << 1) );        
                szValue = String.format( szFormat, Long.decode(svalue) );
                break;
                
            case eFmtDec:
                szValue = String.format("%d", Long.decode(svalue));
                break;
                
            case eFmtBin:
                long bitLength = nByteLength * 8;
                if (bitLength > 64 ||  bitLength < 1)
                {
                    return "";							// this length is not supported.
                }
                // put out bit rep as 01001000 11110100 00001111 00001010

                long lsbit =  value;
                // Emits only the field's width in bits, least significant first, with a space
                // before every eighth bit, then reverses the text; a 10-bit field holding 0x2A5
                // becomes "10 10100101".
                for (i = 0; i < field.getFieldWidth(); i++)
                {
                    if (0 == (i % 8) && i > 0)
                    {
                        m_szCellText.append(" "); // output group separator
                    }
                    if ((lsbit & 0x01) > 0)
                    {
                        m_szCellText.append('1');
                    }
                    else
                    {
                        m_szCellText.append('0');
                    }
                    lsbit >>= 1;
                }
                m_szCellText.reverse();
                szValue = m_szCellText.toString();
                break;
                
            case eFmtAscii:
                // A field narrower than a byte shows one quoted character; zero, control codes and
                // values above 0x7F show as '.'.
                if (field.getFieldWidth() < 8)
                {
                    @SuppressWarnings({"AssignmentToMethodParameter", "UnusedAssignment"})
                    short c = (short) (value & 0x0FF);
                    if (c > 0 && c <= 0x7F && !Character.isISOControl((char)c))
                    {
                        szValue = "'" + (new Character((char)c).toString()) + "'";
                    }
                    else
                    {
                        szValue = "'.'";
                    }
                }
                else
                {
                    // Wider fields print their bytes starting from the lowest, eight bits per
                    // step, using the same printable test.
                    szValue = "'";
                    nLength = field.getFieldWidth() % 8;
                    i = nLength + 1;
                    for (; i>=0; i--)
                    {
                        @SuppressWarnings("AssignmentToMethodParameter")
                        short c = (short) (value & 0x0FF);
                        if (c > 0 && c <= 0x7F && !Character.isISOControl((char)c))
                        {
                            szValue += (new Character((char)c).toString());
                        }
                        else
                        {
                            szValue += '.';
                        }
                        value >>= 8;
                    }
                    szValue += "'";
                }
                break;
                
            // Other formats log a message, trip the assertion when assertions are enabled, and
            // otherwise return the empty text.
            default:
                String msg = String.format("%s: %s", "Unsupported eNumericFormat type requested by caller.", format.value() );
                m_Logger.logp(Level.INFO, "SFRegisterDefault", "FormatValue(eNumericFormat format)", msg);
                assert(false);							// need to use eFmtNone, this length is not supported. 
            }
		
            return szValue;    
        }
        catch (NumberFormatException ex)
        {
            m_Logger.logp(Level.INFO, "SFRegisterDefault", "FormatFieldValue(eNumericFormat format, SFRField field)", "Number format exception error encountered");
            szValue = getHexFieldValue(field);
        }
        return szValue;
    }
    
    /**
     * Formats any given value at this register's width, clamped to 1 to 8 bytes, so callers can
     * render the current, previous or a proposed value the same way.
     */
    public String FormatValue(eNumericFormat format, long value)
    {
        String szValue = new String();
        StringBuilder m_szCellText = new StringBuilder();
        long i = 0L, BitLength = 0L;
		long nByteLength;
		char ByteValue;
        String szFormat;

		nByteLength = Math.max(1, m_nByteLength);	 // minimum of 1 byte
		nByteLength = Math.min(8, nByteLength);      // maximum of 8 bytes
		
		switch (format)
		{
		case eFmtAscii:
			{
				// form the quoted string one byte at a time, most significant byte first
				m_szCellText.append("'");
				i = 1;
				// Walks the bytes from most significant to least: for a 2-byte value 0x4142, j=2
				// shifts by 8 to give 'A', then j=1 uses the low byte for 'B', giving "'AB'".
				for (long j = nByteLength; j > 0; j--, i++)
				{
					long temp = value;
					if (j > VarSize.VarSize8bit.ordinal())
					{
                        long Shift = (j - 1) * 8;
						temp = value >> (int)Shift;			// pre-shift right by byte*8
					}
					ByteValue = (char)(temp & 0x0FF);
					// Bytes at or below 0x20, including space and NUL, print as '.'; bytes above
					// 0x7F are appended unchanged.
					if (ByteValue > 0x20)
					{
                        m_szCellText.append(Character.toString(ByteValue));
					}
					else
					{
						// no unprintable characters allowed
                        m_szCellText.append(".");
					}
				}
                m_szCellText.append("'");
                szValue = m_szCellText.toString();
			}
			break;

		case eFmtHex:
			// Two hex digits per byte: a 2-byte register holding 0x1F prints as "0x001F".
			szFormat = String.format( "0x%c0%dX", '%', (nByteLength << 1) );        
			szValue = String.format( szFormat, value );
			break;

		case eFmtDec:
                // Signed decimal of the full long, with no masking to the register width.
                szValue = String.format("%d", value);
			break;

		case eFmtBin:
			{
				BitLength = nByteLength * 8;
				if (BitLength > 64 ||  BitLength < 1)
				{
					return "";							// this length is not supported.
				}
				// put out bit rep as 01001000 11110100 00001111 00001010

				long lsbit =  value;
				// Emits every bit of the clamped width, so a 1-byte 0x0A prints as "00001010" and
				// wider registers get a space between bytes.
				for (i = 0; i < BitLength; i++)
				{
					if (0 == (i % 8) && i > 0)
					{
                        m_szCellText.append(" ");  // output group separator
					}
					if ((lsbit & 0x01) > 0)
					{
                        m_szCellText.append('1');
					}
					else
					{
                        m_szCellText.append('0');
					}
					lsbit >>= 1;
				}
                m_szCellText.reverse();
                szValue = m_szCellText.toString();
			}
			break;

		// Unsupported formats log a message and assert; with assertions off the empty text is
		// returned.
		default:
            String msg = String.format("%s: %s", "Unsupported eNumericFormat type requested by caller.", format.value() );
            m_Logger.logp(Level.INFO, "SFRegisterDefault", "FormatValue(eNumericFormat format)", msg);
			assert(false);							// need to use eFmtNone, this length is not supported.
			break;
		}
        return szValue;
	}
    
	public eRegisterMemType getMemoryType() { return m_RegMemType; }

    public Vector<SFRField> getFields()
	{
       // Null when no bit-field set is attached, so callers must check before iterating.
       return (sfrBitField != null) ? sfrBitField.getFields() : null;
	}
    
    public ArrayList<SFRField> cloneFields()
	{
       return (sfrBitField != null) ? sfrBitField.cloneFields() : null;
	}

    public String getName() { return m_strVarName; }
    public long getAddress() { return m_ulAddress; }
    /**
     * NMMR registers have no displayable address and show blank; others show uppercase hex, so
     * 4000 becomes "0xFA0".
     */
    public String getViewAddress()
            {
                if (m_RegMemType == eRegisterMemType.eNMMR)
                    return "";
                else
                    return "0x"+Long.toHexString(m_ulAddress).toUpperCase();
            }
	public int getByteLen() { return m_nByteLength; }
    
    public long getCurrentValue() 
	{ 
		return m_ValueCurrent; 
	}
	/**
	 * Zeroes each field's current and previous bits so the view reports no field change; every
	 * field must be an SFRFieldDefault or the cast fails.
	 */
	private void resetBitsChangedStatus()
	{ 
        if (sfrBitField != null)
        {
            for (SFRField fld : sfrBitField.getFields()) 
            {
                SFRFieldDefault sfrfd = (SFRFieldDefault) fld;
                sfrfd.m_lCurrBits = 0;
                sfrfd.m_lPrevBits = 0;
            }
        }
	}
    /**
     * Parses text from a read or the user into the register word. A leading "b", or the binary
     * view format, selects base 2 with spaces removed, so "1010 0001" in binary view gives 161;
     * otherwise Long.decode accepts forms like "0x1F" or "31". On a change the old value becomes
     * previous and each field's previous and current bits are refreshed through its mask. Text
     * that fails to parse leaves the value unchanged and returns it.
     */
    public long applyRegisterValue(String value)
	{
        long lval = m_ValueCurrent;
        try {
            int pos = value.indexOf("b");
            if (0 == pos || getViewFormat().equals(eNumericFormat.eFmtBin))
            {
                // With no "b" in the text pos is -1, so substring keeps the whole string.
                value = value.substring(pos+1);
                value = value.replace(" ", "");
                lval = Long.parseLong(value, 2);     
            }
            else
                lval = Long.decode(value);

			if (lval != m_ValueCurrent)
			{
				m_ValuePrevious = m_ValueCurrent;
				// update the individual field values
                if (sfrBitField != null)
                {
                    for (SFRField fld : sfrBitField.getFields()) 
                    {
                        ((SFRFieldDefault) fld).m_lPrevBits = m_ValuePrevious & fld.getMask();
                        ((SFRFieldDefault) fld).m_lCurrBits = lval & fld.getMask();
                    }
                }
            }   
            m_ValueCurrent = lval;
        } catch (NumberFormatException ex) {}

        return m_ValueCurrent;
	}
    /**
     * Replaces one field within the current word: the decoded value is shifted up to the field's
     * LSB, masked and merged. For mask 0x30, LSB 4, text "2" and current 0xFF, clearing the mask
     * gives 0xCF and adding 0x20 gives 0xEF. Text that cannot be decoded writes zero into the
     * field, and a field not in this register leaves everything unchanged. Nothing reaches memory
     * until WriteValue is called.
     */
    public long applyFieldValue(SFRField field, String value)
	{ 
        long lval;
		if (sfrBitField != null) 
		{ 
            for (SFRField fld : sfrBitField.getFields())
            {
               if (fld.equals(field))
               {
					// the value before this change becomes the previous value
					m_ValuePrevious = m_ValueCurrent;
					((SFRFieldDefault) fld).m_lPrevBits = m_ValuePrevious & fld.getMask();
                    try {
                        lval = Long.decode(value);
                    } catch (NumberFormatException ex) {
                        lval = 0L;
                    }
                    // shift the field value into its position within the register
                    lval <<= fld.getLSB();
                    BigInteger big = BigInteger.valueOf(lval);
					if (big != null)
					{
                        m_ValueCurrent &= ~fld.getMask();
                        m_ValueCurrent |= big.longValue() & fld.getMask();
                        ((SFRFieldDefault) fld).m_lCurrBits = m_ValueCurrent & fld.getMask();
                    }
                    break;
                }
            }
        }

		return m_ValueCurrent;
	}
    /**
     * Returns the field's value shifted down to bit 0 as hex text: fields narrower than 8 bits get
     * two digits, all others the full register width. For a 2-byte register holding 0x0A00 and a
     * 4-bit field with mask 0x0F00 and LSB 8, this gives "0x0A". Returns empty text when there are
     * no bit fields or the field is not found.
     */
    public String getHexFieldValue(SFRField field) 
	{ 
        String fieldVal = "";
        int nByteLength, width;
        if (sfrBitField != null) 
		{
			nByteLength = Math.max(1, m_nByteLength);	 // minimum of 1 byte
			nByteLength = Math.min(8, nByteLength);      // maximum of 8 bytes
            for (SFRField fld : sfrBitField.getFields())
            {
               if (fld.equals(field))
               {
                    width = fld.getFieldWidth();
                    if (width <= 0)
                        width = nByteLength;
                    else if (width < 8)
                        width = 1;
                    else
                        width = nByteLength;

                    String szFormat = String.format( "0x%c0%dX", '%', (width << 1) );        
                    fieldVal = String.format( szFormat, (m_ValueCurrent & field.getMask()) >> (int) field.getLSB() );
                    break;
                }
            }
        }
        return fieldVal;
	}            
    public long getPreviousValue() { return m_ValuePrevious; }
    /**
     * Zero when either the bit-field set or its field vector is absent.
     */
    public int getFieldCount()
    { 
		return (sfrBitField != null) ? ((sfrBitField.m_vecField !=null) ? sfrBitField.m_vecField.size() : 0 ) : 0; 
	}
    /**
     * Converts through the shared text value and persists the choice under the register name, so
     * registers later built with the copy constructor start in this format.
     */
    public void setViewFormat(eNumericFormat format)
    {
        regFormat temp = regFormat.get(format.value());
        if (temp != null)
        {
            m_VarFormat = temp;
            PropertyUtils.setProperty(m_strVarName, this.PROP_REG_VIEW_FORMAT, format.value());
        }
    }

    public eNumericFormat getViewFormat()
    {
        return eNumericFormat.get(m_VarFormat.value());
    }

    /**
     * Stores the value truncated to the register width and moves the old one into previous; a
     * 1-byte register given 0x1234 keeps 0x34. Widths of 8 bytes or more use an all-ones mask,
     * because in Java shifting 1 left by 64 is a shift of 0 and would leave a mask of zero.
     * Returns false and changes nothing when the byte length is zero or negative.
     */
    public boolean setCurrentValue(long lVal)
	{
		if (m_nByteLength > 0)
		{
            long mask = 0x1L;
            mask <<= (m_nByteLength * 8);
            mask -= 1;
            if (m_nByteLength >= 8)
                mask = -1L;     // a full 64-bit register keeps every bit
			m_ValuePrevious = m_ValueCurrent;
			m_ValueCurrent = lVal & mask;
			return true;
		}
		return false;
	}
    public SFRBits getRegisterFlags() { return m_VarBits; }
    /**
     * CPU needs both the CPU memory type and the NMMR flag; otherwise the NMMR flag wins over the
     * SFR flag, and a register with neither flag is also reported as NMMR.
     */
    public String getType()
    {
        if (m_RegMemType == eRegisterMemType.eCPURegister && m_VarBits.zNMMR())
            return "CPU";
        else if (m_VarBits.zNMMR())
            return "NMMR";
        else if (m_VarBits.zSFR())
            return "SFR";
        else
            return "NMMR";
    }
    @Override public String toString()
    {
        return getName();
    }

    // Attributes of a Variable
	public SFRBitFieldDefault sfrBitField = null;                             // bit field data (if applicable)
	public String m_strVarName;
	public FamilyDefinitions.Family m_FamilyID;
	/**
	 * Raw width used for reads and writes; the formatting methods clamp it to 1 to 8 bytes.
	 */
	public int m_nByteLength = 1;									// length in bytes; default to 1
	public eRegisterMemType m_RegMemType;
	public long m_ulAddress;
	public long m_Read;												// as read by refresh/readvalue; cast to needed size
	public long m_ValueCurrent;										// cast to needed size
	public long m_ValuePrevious;									// cast to needed size
	public MemoryRangeTable m_VarMRT;
	/**
	 * Property key under which the view format is persisted for each register name.
	 */
	private final String PROP_REG_VIEW_FORMAT = "viewformat";        
	public regFormat m_VarFormat;
	/**
	 * Change and type flags, shared by reference with copies made by the copy constructor.
	 */
	public SFRBitsDefault m_VarBits;

}
