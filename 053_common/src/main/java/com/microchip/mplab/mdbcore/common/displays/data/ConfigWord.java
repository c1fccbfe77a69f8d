/*
 * Holds one configuration register: address, size, mask, default value, name, its fields, and a
 * hidden flag that starts false.
 */
package com.microchip.mplab.mdbcore.common.displays.data;

import java.util.Vector;

public class ConfigWord {
	public long address;
	public long size;
	public long mask = 0x0;
	public long defaultValue = 0x00;
	public String ConfigWordName;
	public Vector<ConfigField> m_Field;
	public boolean bHidden = false;

	public ConfigWord() {
		m_Field = new Vector<ConfigField>();
	}
}
