/*
 * One configuration register: its name, address, default value, last field mask and the fields it
 * contains.
 */
package com.microchip.mplab.mdbcore.sqtpenv;

import java.util.Vector;

public class ConfigWord {
	public  ConfigWord(){
		m_Field = new Vector<ConfigField>();
		mask = 0;
		address = 0;
		defaultValue = 0;
	}
	public String ConfigWordName;
	public long mask; 
	public long address;
	public long defaultValue; 
	
	public Vector<ConfigField> m_Field;
}
