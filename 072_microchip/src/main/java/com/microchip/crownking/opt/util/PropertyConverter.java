package com.microchip.crownking.opt.util;

import java.util.Properties;

/**
 * Typed reads of stored option values.
 */
public class PropertyConverter
    {
    /**
     * The property as a boolean; otherwise when it is absent or not a recognizable boolean.
     */
    public static boolean getAsBooleanElse(Properties props, String key, boolean otherwise)
        {
        // A missing property table counts as a missing key.
        if (props == null)
            return otherwise;
        return PermissiveBooleanConversion.str2bool(props.getProperty(key), otherwise);
        }

    /**
     * True when the property is absent or its value is empty.
     */
    public static boolean isEmpty(Properties props, String key)
        {
        if (props == null)
            return true;
        String value = props.getProperty(key);
        // Only zero length counts; a value of blanks such as " " is not empty.
        return value == null || value.length() == 0;
        }
    }
