package com.microchip.mplab.nbide.displays.data;

/*
 * XML Configuration Setting Class for Configuration Bits
 */
public class ConfigSetting {
	/**
	 * Option mask, moved to the field's bit position.
	 */
	public long SettingReqd;
	public long SettingValue = 0;
	public String OptionName;
	public String SettingDesc;
	
	public ConfigSetting() {
		SettingReqd=0;
		}
	}
