/*
 * Lists device family constants as a plain enum with no fields or methods; declaration order sets
 * each constant's ordinal, so inserting one mid-list shifts the ordinals of all later ones.
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

public enum DeviceFamily {
    HCS,
    PIC32MZ,
    PIC32MX_JTAG_ONLY,
    PIC18, PIC18J,
    PIC16Enhanced,
    PIC16,
    PIC24FJ,
    DSPIC30F,
    DSPIC33FJ,
    DSPIC30F_SMPS,
    BASELINE,
    DSPIC33EP,
    PIC18FEnhanced,
    PIC32MX_SSM,
    EFC_6450,
    CPG,
    NVMCTRL_U2207,
    DSU_U2810,
    NVMCTRL_U2409,
    NVMCTRL_U2409_PIC32CX_BZ2,
    NVMCTRL_U2409_PIC32CX_V2,
    PIC32CM,
    ARM_MPU,
    PIC32_MEC,
    DSPIC33A,
    PIC18FEnhanced_V2,           // AKA PIC18XLQ
    PIC32MZ_FLASHLESS,
    AVR,
}
