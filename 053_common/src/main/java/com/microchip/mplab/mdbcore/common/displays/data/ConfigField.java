/*
 * Holds one configuration field: its name, category text, current option and description, mask
 * shifted to its bit place, range flag, and its settings.
 */
package com.microchip.mplab.mdbcore.common.displays.data;

import java.util.Vector;

public class ConfigField {
	public String FieldName;
	public String FieldCategory;
	public String CurrentSettingDesc;
	public String CurrentOptionName;
	public long mask = 0x0;
	public boolean bValueRange;
	public Vector<ConfigSetting> m_Set;
	public ConfigField() {
		bValueRange = false;
		m_Set = new Vector<ConfigSetting>();
	}
}
