package com.microchip.mplab.mdbcore.ConfigBitsChecker;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Location of one configuration field together with all the settings it can take, so that the
 * setting currently programmed can be looked up from the field's value.
 */
public class FieldSettingsInfo {

    public FieldSettingsInfo(long Address, long Mask, Collection<FieldSetting> Settings) {
        this.Addr = Address;
        this.Mask = Mask;
        // Null settings leave the list empty, so every lookup returns null.
        if (Settings != null) {
            this.Settings.addAll(Settings);
        }
    }

    /**
     * Returns the setting whose value equals Value (the field's bits shifted down to bit 0), or
     * null when no setting has that value.
     */
    public FieldSetting GetCurrentSetting(long Value) {
        // This is a linear scan. When settings share a value, the first one listed wins.
        for (FieldSetting Setting : Settings) {
            if (Setting.Value == Value) {
                return Setting;
            }
        }
        return null;
    }

    public long Addr;
    public long Mask;
    public ArrayList<FieldSetting> Settings = new ArrayList<FieldSetting>();
};
