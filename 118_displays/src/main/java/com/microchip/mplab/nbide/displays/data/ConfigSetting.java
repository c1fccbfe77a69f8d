/*
 * One option of a configuration field: either a min/max range, or a value and required mask
 * already shifted to the field's bit position.
 */
package com.microchip.mplab.nbide.displays.data;

public class ConfigSetting {
    public long MinValue;
    public long MaxValue;
    public String OptionName;
    public String SettingDesc;
    public long SettingValue;
    public long SettingReqd;

    public ConfigSetting() {
        MinValue = 0;
        MaxValue = 0;
        SettingValue = 0;
        SettingReqd = 0;
    }
}
