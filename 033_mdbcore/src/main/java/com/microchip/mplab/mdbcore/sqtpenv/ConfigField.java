/*
 * Holds one configuration bit field with its shifted mask and its option settings.
 */
package com.microchip.mplab.mdbcore.sqtpenv;

import java.util.Vector;

public class ConfigField {
	public String 		FieldName;
	/**
	 * Filled with the field's description text.
	 */
	public String 		FieldCategory;
	public long	        mask;
	public String 		CurrentSettingDesc;
	public String	    CurrentOptionName;
	public Vector<ConfigBitsData.ConfigSetting> m_Set; 

	public  ConfigField(){
		mask = 0;
		m_Set = new Vector<ConfigBitsData.ConfigSetting>();
		
	}
}
