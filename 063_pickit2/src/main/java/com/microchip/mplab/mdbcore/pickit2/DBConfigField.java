/*
 * Holds one device configuration field: name, address, mask, default value, description and flag,
 * plus a list of allowed values, each with its own description and required mask. AddValue appends
 * to that list, and the indexed getters read it in insertion order, so valid indexes run from 0 to
 * GetNumValues()-1.
 */
package com.microchip.mplab.mdbcore.pickit2;

import java.util.LinkedList;

public class DBConfigField {
	long m_Address;
	int m_DefaultValue;
	String m_Description;
	int m_Flag;
	int m_Mask;
	String m_Name;

	public DBConfigField(String name, long address, int mask, int defval, String description) {
		m_Address = address;
		m_DefaultValue = defval;
		m_Description = description;
		m_Mask = mask;
		m_Name = name;
	}

	int GetDefaultValue() {
		return m_DefaultValue;
	}

	String GetDescription() {
		return m_Description;
	}

	/**
	 * The constructor does not set m_Flag, so it reads 0 until SetFlag is called.
	 */
	int GetFlag() {
		return m_Flag;
	}

	int GetMask() {
		return m_Mask;
	}

	String GetName() {
		return m_Name;
	}

	int GetNumValues() {
		return m_Values.size();
	}

	int GetValue(int I) {
		return m_Values.get(I).GetValue();
	}

	String GetValueDescription(int I) {
		return m_Values.get(I).GetDescription();
	}

	int GetValueReqMask(int I) {
		return m_Values.get(I).GetReqMask();
	}

	public long GetAddress() {
		return m_Address;
	}

	void SetAddress(long A) {
		m_Address = A;
	}

	void SetDefaultValue(int DV) {
		m_DefaultValue = DV;
	}

	void SetDescription(String D) {
		m_Description = D;
	}

	void SetFlag(int F) {
		m_Flag = F;
	}

	void SetMask(int M) {
		m_Mask = M;
	}

	void SetName(String name) {
		m_Name = name;
	}

	void AddValue(int value, int mask, String description) {
		m_Values.add(new DBConfigFieldValue(value, mask, description));
	}

	private class DBConfigFieldValue {
		String m_Description;
		int m_Value;
		int m_ReqMask;

		DBConfigFieldValue(int value, int mask, String description) {
			m_Value = value;
			m_ReqMask = mask;
			m_Description = description;
		}

		String GetDescription() {
			return m_Description;
		}

		int GetReqMask() {
			return m_ReqMask;
		}

		int GetValue() {
			return m_Value;
		}
	}

	/**
	 * Initialized at declaration, so the list exists, empty, before the constructor body runs.
	 */
	LinkedList<DBConfigFieldValue> m_Values = new LinkedList<DBConfigFieldValue>();

}
