/*
 * Board, boot, firmware and FPGA version strings plus a boot-mode flag, carried in
 * ReturnCommandData.info.
 */
package com.microchip.mplab.mdbcore.pa.service.commands;

public class FirmwareInfo {
    public String pcb;
    public String boot;
    public String firmware;
    public String fpga;
    public boolean inboot;
}
