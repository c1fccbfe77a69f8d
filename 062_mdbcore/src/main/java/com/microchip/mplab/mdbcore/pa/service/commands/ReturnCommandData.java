package com.microchip.mplab.mdbcore.pa.service.commands;

/**
 * Data is broken out about who executed the command
 */
public class ReturnCommandData {
    /**
     * Each entry has its own status, so one PA can fail while the command as a whole passes.
     */
    public String serialNumber;                     // id of the power adapter
    /**
     * Must not be null when the top status passes, since getFailed reads it without a check.
     */
    public String status;                           // failed or success
    /**
     * Appended to the result message with a leading space.
     */
    public String message;                          // simple recap
    public String[] environments;                   // returned by the get envid
    public FirmwareInfo info;                       // returned by firmware info
    public String execution_time;                   // execution time of this command
    public DataStatistics[] stats;
}
