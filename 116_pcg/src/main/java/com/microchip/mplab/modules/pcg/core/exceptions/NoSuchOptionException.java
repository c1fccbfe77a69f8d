/*
 * Unchecked error for a failed option lookup, with a message naming the option and, when given,
 * the setting searched.
 */
package com.microchip.mplab.modules.pcg.core.exceptions;

public class NoSuchOptionException extends RuntimeException {
    public NoSuchOptionException(String settingName, String optionName) {
        super ("The setting " + settingName + " has no option called " + optionName);
    }
    public NoSuchOptionException(String optionName) {
        super ("There is no option called " + optionName);
    }
}
