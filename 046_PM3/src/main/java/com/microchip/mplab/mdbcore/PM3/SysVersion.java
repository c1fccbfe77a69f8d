package com.microchip.mplab.mdbcore.PM3;

/**
 * The versions of the PM3's firmware parts, each a Major.Minor.Rev PM3Ver: BIOS, operating
 * system, PWM, CPLD, FPGA, data base, DUG, MJC and USB.
 */
public class SysVersion {
    /**
     * Every field starts as its own PM3Ver, so none is null unless it is set to null.
     */
    public PM3Ver BIOSVer = new PM3Ver();
    public PM3Ver OSVer = new PM3Ver();
    public PM3Ver PWMVer = new PM3Ver();
    public PM3Ver CPLDVer = new PM3Ver();
    public PM3Ver FPGAVer = new PM3Ver();
    public PM3Ver DBVer = new PM3Ver();
    public PM3Ver DUGVer = new PM3Ver();
    public PM3Ver MjcVer = new PM3Ver();
    public PM3Ver USBVer = new PM3Ver();
}
