/*
 * Plain data record for one adapter: serial number, device, setting strings and a dual-partition
 * flag.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class AdapterInfo {
    public String serial_number;
    public String device;
    public String[] settings;
    public boolean in_dual_partition_mode;
}
