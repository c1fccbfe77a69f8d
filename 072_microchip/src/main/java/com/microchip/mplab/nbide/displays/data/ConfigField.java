/*
 * Holds one configuration bit field: its shifted mask, names, current choice and its selectable
 * settings.
 */
package com.microchip.mplab.nbide.displays.data;

import java.util.Vector;

/**
 * XML Configuration Field Class for Configuration Bits
 */
public class ConfigField {
    public long mask = 0;
	public String FieldName;
	public String FieldCategory ;
	public String CurrentSettingDesc ;
	public String CurrentOptionName;
	public Vector<ConfigSetting> m_Set =  new Vector<ConfigSetting>();
}
