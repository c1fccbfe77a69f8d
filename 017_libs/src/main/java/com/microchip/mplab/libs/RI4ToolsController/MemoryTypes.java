/*
 * Lists kinds of memory region as the constants of the nested Type enum; the outer class has no
 * other members and serves only as its namespace.
 */
package com.microchip.mplab.libs.RI4ToolsController;

public class MemoryTypes
{
    public enum Type {
        Pgm,
        Cfg,
        BootFlash,
        EEData,
        UserID,
        Test,
        FileRegs,
        Periph,
        DataFlash,
        FlashData,
        Emulation,
        NMMR,
        InstructionRam,
        UserOTP,
        FBoot,
        EDS,
        DevID,
        Calibration,
        DCI,
        DIA,
        RWW,
        OTPConfig,
        UDID,
        AppMem,
    }
}
