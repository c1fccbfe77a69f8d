/*
 * Unchecked error for a failed setting lookup by name or by alias, with or without the owning
 * register in the message.
 */
package com.microchip.mplab.modules.pcg.core.exceptions;

public class NoSuchSettingException extends RuntimeException {
    public NoSuchSettingException(String registerName, String settingName) {
        super ("The register " + registerName + " has no setting called " + settingName);
    }
    public NoSuchSettingException(String registerName, String alias, boolean isAlias) {
        super ("The register " + registerName + " has no setting with the alias " + alias);
    }
    public NoSuchSettingException(String settingName) {
        super ("There is no setting called " + settingName);
    }
    /**
     * Here the boolean only picks the alias message, so passing false still yields it.
     */
    public NoSuchSettingException(String settingName, boolean alias) {
        super ("There is no setting with the alias " + settingName);
    }
}
