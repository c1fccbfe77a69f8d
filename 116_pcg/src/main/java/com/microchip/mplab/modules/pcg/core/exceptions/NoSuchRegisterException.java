/*
 * Unchecked error for a failed register lookup by name or by alias, with or without the module in
 * the message.
 */
package com.microchip.mplab.modules.pcg.core.exceptions;

public class NoSuchRegisterException extends RuntimeException {
    public NoSuchRegisterException(String moduleName, String registerName) {
        super ("There is no register with the name: " + registerName + " for the module " + moduleName);
    }
    public NoSuchRegisterException(String registerName) {
        super ("There is no register with the name: " + registerName);
    }
    /**
     * The boolean only selects the alias wording of the message; its value is never read, so false
     * gives the same text.
     */
    public NoSuchRegisterException(String moduleName, String registerAlias, boolean alias) {
        super ("There is no register with the alias: " + registerAlias + " for the module " + moduleName);
    }
    public NoSuchRegisterException(String registerAlias, boolean alias) {
        super ("There is no register with the alias: " + registerAlias);
    }
}
