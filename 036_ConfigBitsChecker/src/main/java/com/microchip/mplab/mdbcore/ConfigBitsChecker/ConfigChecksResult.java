package com.microchip.mplab.mdbcore.ConfigBitsChecker;

/**
 * Outcome of CheckConfigs: whether the session may proceed and why not.
 */
public class ConfigChecksResult  {
    public ConfigChecksResult(boolean Continue, String Message) {
        this.Continue = Continue;
        this.Message=Message;
    }
    public boolean Continue;	// True if it's ok to continue, False otherwise
    public String Message;	// Only a non-empty string if Continue is False
};
