/*
 * Declares the contract for one special function register: reading and writing its value through a
 * memory model the caller passes in, its current and previous values, a refresh-pending flag, its
 * bit fields, and formatting of the value or a field in a chosen numeric format. The nested
 * regFormat enum maps lowercase format names to constants.
 */
package com.microchip.mplab.mdbcore.registerview.interfaces;

import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.memory.MemoryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public interface SFRegister 
{
	/**
	 * Variable register sizes.
	 */
	public enum VarSize 
	{
		VarSizeNone,
		VarSize8bit,
		VarSize16bit,
		VarSize24bit,
		VarSize32bit,
		VarSize40bit,
		VarSize48bit,
		VarSize56bit,
		VarSize64bit
	}


	/**
	 * 
	 * possible string formatting 'keys' associated with an SFRegister instance
	 */
	public enum regFormat 
	{
		eFmtNone("none"),
		eFmtHex("hexidecimal"),
		eFmtBin("binary"),
		eFmtDec("decimal"),
		eFmtAscii("ascii");
    
		/**
		 * Filled once by the static block below from each constant's name string, so get() needs
		 * only one lookup; for example, "binary" yields eFmtBin.
		 */
		private final static HashMap<String, regFormat> hashmap = new HashMap<String, regFormat>();
		static {
			for (regFormat elem : values()) {
				hashmap.put(elem.value, elem);
			}
		}

		private regFormat(String value) {
			this.value = value;
		}

		// unknown keys fall back to hex
		public static regFormat get(String val) {
			// A name that is not one of the five keys, null included, finds nothing here, so the
			// method returns eFmtHex and never returns null.
			regFormat temp = hashmap.get(val);
            
			if (temp == null) {
				return eFmtHex;
			}
           
			return temp;
		}
    
		public String value() {
			return value;
		}

		
		private final String value;
	}

	
	public boolean SwapHighLowBytes();


	/**
	 *
	 * @param mem memory model object
	 * @param bool refresh request
	 * @param refreshingFields refreshing fields
	 * @return
	 */
	public SFRegister ReadValue(MemoryModel mem, boolean bool, boolean refreshingFields);


	/**
	 * 
	 * @param refreshStatus to update
	 */
	public void SetRefreshStatus(boolean refreshStatus);


	/**
	 * 
	 * @return the pending status
	 */
	public boolean RefreshPending();

	
	/**
	 * The memory model is given on each call: RegisterViewDefault passes peripheral memory for
	 * SFR-flagged registers and CPU register memory for NMMR-flagged ones.
	 */
	public SFRegister WriteValue(MemoryModel mem);


	public RegisterViewProvider.eRegisterMemType getMemoryType();


	public SFRBits getRegisterFlags();


	public Vector<SFRField> getFields();


	public ArrayList<SFRField> cloneFields();


	public int getFieldCount();


	public void setViewFormat(CommonEnumerations.eNumericFormat format);


	public CommonEnumerations.eNumericFormat getViewFormat();
	

	public String FormatValue();
	

	public String FormatValue(CommonEnumerations.eNumericFormat fmt, long value);
	
 	
	public String FormatFieldValue(CommonEnumerations.eNumericFormat fmt, SFRField field); 


	public String getHexFieldValue(SFRField field);


	public long getCurrentValue();

	
	/**
	 * 
	 * @param value
	 * @return true when write succeeds
	 */
	public boolean setCurrentValue(long value);


	public long getPreviousValue();
	

	public long applyRegisterValue(String value);


	public long applyFieldValue(SFRField field, String fmt);


	public String getName();

	
	public String getType();
	

	public long getAddress();
	

	public String getViewAddress();


	public int getByteLen();

	
}
