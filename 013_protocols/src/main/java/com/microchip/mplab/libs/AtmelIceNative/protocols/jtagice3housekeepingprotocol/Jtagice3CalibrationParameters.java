/*
 * Integer codes for calibration operations, grouped by high nibble, with each _SUDO code equal to
 * its plain counterpart plus 0x10: USER_A 0x10 becomes 0x20, USER_B 0x11 becomes 0x21.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3housekeepingprotocol;

public final class Jtagice3CalibrationParameters {
    public static final int HOUSEKEEPING_CALIBRATION_USER_A = 0x10;
    public static final int HOUSEKEEPING_CALIBRATION_USER_B = 0x11;
    public static final int HOUSEKEEPING_CALIBRATION_USER_A_SUDO = 0x20;
    public static final int HOUSEKEEPING_CALIBRATION_USER_B_SUDO = 0x21;
    public static final int HOUSEKEEPING_CALIBRATION_RST_TO_FACTORY = 0x30;
    public static final int HOUSEKEEPING_CALIBRATION_GET_STATUS = 0x40;
    public static final int HOUSEKEEPING_CALIBRATION_FACTORY = 0x50;
    public static final int HOUSEKEEPING_CALIBRATION_XAM_ENTER = 0x60;
    public static final int HOUSEKEEPING_CALIBRATION_XAM_SAMPLE = 0x70;
    public static final int HOUSEKEEPING_CALIBRATION_XAM_EXIT = 0x80;
}
