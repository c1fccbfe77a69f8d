/*
 * Holds one visible configuration bit field: its name, description, bit-positioned mask, the
 * options it allows in m_Set, and the option currently shown, which starts as the first option.
 */
package com.microchip.mplab.nbide.displays.data;

import java.util.Vector;

public class ConfigField {
    public String FieldName;
    public String FieldCategory;
    public String CurrentSettingDesc;
    public String CurrentOptionName;
    public boolean bValueRange;
    public long mask = 0;       // bit mask for this field

    public Vector<ConfigSetting> m_Set;

    public ConfigField() {
        bValueRange = false;
        m_Set = new Vector<ConfigSetting>();
    }
}
