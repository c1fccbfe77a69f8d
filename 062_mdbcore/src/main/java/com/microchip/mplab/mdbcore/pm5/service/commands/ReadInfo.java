/*
 * Per-adapter read details: device, serial number, output path and a dual-partition flag.
 */
package com.microchip.mplab.mdbcore.pm5.service.commands;

public class ReadInfo {
    public String device;
    public String  serial_number;
    public String output_path;
    public boolean in_dual_partition_mode;
}
