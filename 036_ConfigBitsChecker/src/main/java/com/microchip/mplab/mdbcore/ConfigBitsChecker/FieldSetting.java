package com.microchip.mplab.mdbcore.ConfigBitsChecker;

/**
 * One option of a configuration field: its value (normalized to bit 0 of the field), its short
 * name (e.g. "DUAL") and its description.
 */
public class FieldSetting {

    /**
     * Value must already be shifted down to bit 0, because GetCurrentSetting compares it as given.
     */
    public FieldSetting(long Value, String SettingName, String SettingDesc) {
        this.Value = Value;
        this.Name  = SettingName;
        this.Desc  = SettingDesc;
    }

    public long   Value;
    public String Name;
    public String Desc;
};
