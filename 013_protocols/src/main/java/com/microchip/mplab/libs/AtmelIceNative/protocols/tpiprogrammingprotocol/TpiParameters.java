/*
 * Groups parameter codes as int compile-time constants in a final class, each value distinct.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.tpiprogrammingprotocol;

public final class TpiParameters {

    public static final int XPRG_PARAM_NVMBASE = 0x01;
    public static final int XPRG_PARAM_EEPPAGESIZE = 0x02;
    public static final int XPRG_PARAM_NVMCMD_ADDR = 0x03;
    public static final int XPRG_PARAM_NVMCSR_ADDR = 0x04;
    public static final int XPRG_PARAM_FLPAGESIZE = 0x05;

    /**
     * Jumps from 0x05 to 0x10, so every value here stays unique.
     */
    public static final int XPRG_PARAM_WORDS_PER_WRITE = 0x10;
}
