package com.microchip.mplab.comm;

/**
 * This class was attempted to be used to create warnings
 * in the Services Window of N.B. - no clue what hooks to add in
 * to make this occur.
 */
public class MPLABCommWarning {
    // name of service provider used to generate the warning:
    // MicrochipUSB, MicrochipRemoteUSB, MicrochipSerial, etc.
    public String cServiceProvider;
    // return code / exception from trying to access the service provider
    public int cResult;
    // name and specific to the warning: list number, string, etc.
    public String cSelection;
    // Additional info if cResult is not enough to help resolve the warning
    public String cAdditionalInfo;
}
