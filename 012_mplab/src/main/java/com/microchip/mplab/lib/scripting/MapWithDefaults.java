/*
 * Reads typed values from a Properties object. It falls back to the caller's default when the map
 * is null, the key is absent or the text does not parse.
 */
package com.microchip.mplab.lib.scripting;

import java.util.Properties;

public class MapWithDefaults {

    protected Properties dict;

    public MapWithDefaults(Properties props) {
        this.dict = props;
    }

    public void setString(String propName, String val) {
        if (this.dict != null) {
            this.dict.put(propName, val);
        }
    }

    public String getString(String propName, String defVal) {
        if (this.dict != null && this.dict.containsKey(propName)) {
            return this.dict.get(propName).toString();
        }
        return defVal;
    }

    /**
     * The match ignores case, so "TRUE" gives true, while any other text such as "yes" gives
     * defVal.
     */
    public boolean getBool(String propName, boolean defVal) {
        String sVal = getString(propName, null);
        if (sVal == null) {
            return defVal;
        }

        sVal = sVal.toLowerCase();
        if ("true".equals(sVal)) {
            return true;
        } else if ("false".equals(sVal)) {
            return false;
        }

        return defVal;
    }

    public Long getNumeric(String propName, long defVal) {
        // The frequency is derived from the speed property read in MHz, e.g. "2.5" gives 2500000.
        // getString here defaults to "", so this branch always returns, and a missing or
        // non-numeric speed yields 2000000.
        if (propName.equals("communication.frequency")) {
            String speed = getString("communication.speed", "");
            if (speed != null) {
                try {
                    Double speedInMhz = Double.parseDouble(speed);
                    return (long) (speedInMhz * 1000000.0);
                } catch (NumberFormatException ex) {
                    return 2000000L;
                }
            }
        }

        String sVal = getString(propName, null);
        if (sVal == null) {
            return defVal;
        }

        try {
            // Only decimal text parses, so "0x10" or "1.5" falls back to defVal.
            return Long.parseLong(sVal);
        } catch (Exception ex) {
        }

        return defVal;
    }
}
