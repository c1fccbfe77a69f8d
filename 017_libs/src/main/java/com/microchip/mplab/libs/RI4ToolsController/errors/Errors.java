/*
 * Looks up localized error messages from the NetBeans resource bundle of this package, with
 * overloads taking zero to three string parameters. Each overload starts from a fallback made of
 * the key and its parameters joined by spaces. It replaces that fallback with the bundle text when
 * the lookup succeeds. A missing resource is logged at SEVERE with its key instead of being thrown
 * to the caller.
 */
package com.microchip.mplab.libs.RI4ToolsController.errors;

import com.microchip.mplab.libs.RI4ToolsController.RI4Logger;

import java.util.MissingResourceException;
import java.util.logging.Level;

import org.openide.util.NbBundle;

public class Errors {
    private static final RI4Logger logger = RI4Logger.getInstance();

    public static String getString(String key) {
        String s = key;
        try {
            s = NbBundle.getMessage(Errors.class, key);
        } catch (MissingResourceException ex) {
            logger.log(Level.SEVERE, "Errors::getString0, missing resource " + key); // NOI18N
        }
        return s;
    }
    
    public static String getString(String key, String param1) {
        // Fallback example: key "X" with param1 "COM3" returns "X COM3" when the bundle has no
        // entry for "X".
        String s = key + " " + param1; // NOI18N
        try {
            s = NbBundle.getMessage(Errors.class, key, param1);
        } catch (MissingResourceException ex) {
            logger.log(Level.SEVERE, "Errors::getString1, missing resource " + key); // NOI18N
        }
        return s;
    }
    
    public static String getString(String key, String param1, String param2) {
        String s = key + " " + param1 + " " + param2; // NOI18N
        try {
            s = NbBundle.getMessage(Errors.class, key, param1, param2);
        } catch (MissingResourceException ex) {
            logger.log(Level.SEVERE, "Errors::getString2, missing resource " + key); // NOI18N
        }
        return s;
    }    
    
    public static String getString(String key, String param1, String param2, String param3) {
        String s = key + " " + param1 + " " + param2 + " " + param3; // NOI18N
        try {
            s = NbBundle.getMessage(Errors.class, key, param1, param2, param3);
        } catch (MissingResourceException ex) {
            logger.log(Level.SEVERE, "Errors::getString3, missing resource " + key); // NOI18N
        }
        return s;
    }    
}
