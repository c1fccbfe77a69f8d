/*
 * Holds one configuration register: address, default value, name, a field mask and its visible
 * fields.
 */
package com.microchip.mplab.nbide.displays.data;

import java.util.Vector;

/*
 * XML Configuration Bits Class
 */
public class ConfigWord {
	public long address;
	public long mask;
	public long defaultValue = 0;
	public String ConfigWordName;
	public Vector<ConfigField> m_Field;	// Vector of ConfigFields
	
	public ConfigWord() {
		mask = 0;
		address = 0;
		m_Field = new Vector<ConfigField>();
	}		
}
