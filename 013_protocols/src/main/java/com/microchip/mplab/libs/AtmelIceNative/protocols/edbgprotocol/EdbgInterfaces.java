/*
 * Integer codes for EDBG interfaces, listed from the highest value down, in a final class with no
 * state or methods.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.edbgprotocol;

/**
 * EDBG Interfaces Values and Definitions
 *
 */
public final class EdbgInterfaces {

    /**
     * TPI takes 0x11, above UPDI at 0x10, so every value from 0x00 to 0x11 is in use except 0x06.
     */
    public static final int EDBG_IF_DBG_TPI = 0x11;
    public static final int EDBG_IF_DBG_UPDI = 0x10;
    public static final int EDBG_IF_DBG_EN = 0x0F;
    public static final int EDBG_IF_DBG_ISP = 0x0E;
    public static final int EDBG_IF_DBG_PDI = 0x0D;
    public static final int EDBG_IF_DBG_DW = 0x0C;
    public static final int EDBG_IF_DBG_AW = 0x0B;
    public static final int EDBG_IF_DBG_AVRJTAG = 0x0A;
    public static final int EDBG_IF_DBG_ARMJTAG = 0x09;
    public static final int EDBG_IF_DBG_SWD = 0x08;
    public static final int EDBG_IF_ERASE_PIN = 0x07;
    public static final int EDBG_IF_CDC = 0x05;
    public static final int EDBG_IF_DGI_GPIO = 0x04;
    public static final int EDBG_IF_DGI_USART = 0x03;
    public static final int EDBG_IF_DGI_UART = 0x02;
    public static final int EDBG_IF_DGI_TWI = 0x01;
    /**
     * Values up to 0x05 carry DGI or CDC names, and values from 0x07 upward carry debug or
     * erase-pin names.
     */
    public static final int EDBG_IF_DGI_SPI = 0x00;
}
