/*
 * Two special ability codes, reset extension at 0x00 and the 12V enable at 0x10.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3housekeepingprotocol;

public final class Jtagice3SpecialAbilities {
    public static final int HOUSEKEEPING_ABILITY_RESET_EXTENSION  = 0x00;
    public static final int HOUSEKEEPING_ABILITY_12V_UPDI_ENABLE  = 0x10;
}
