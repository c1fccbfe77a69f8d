/*
 * Holds one option of a field: name, description, shifted mask and value for fixed options, or min
 * and max for ranges, all starting at zero.
 */
package com.microchip.mplab.mdbcore.common.displays.data;

public class ConfigSetting {
	public String OptionName;
	public String SettingDesc;
	public long SettingReqd;
	public long SettingValue;
	public long MinValue;
	public long MaxValue = 0;
	
	public ConfigSetting() {
		MinValue = 0;
		SettingValue = 0;
		SettingReqd = 0;
	}
}
