/*
 * Per-adapter response record: serial number, environment and stats lists, firmware info, message,
 * status and execution time, which is kept as a string.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands.responses;

import com.microchip.mplab.mdbcore.pa.service.commands.FirmwareInfo;

public class Pm5Adapter {
    public String serial_number;
    public String[] environments;
    public String[] stats;
    public FirmwareInfo info;
    public String message;
    public String status;
    public String execution_time;
}
