package com.microchip.mplab.libs.AtmelIceNative.protocols.edbgprotocol;

/**
 * EDBG Configuration Data Tags Values and Definitions
 *
 */
public final class EdbgConfigTags {

    /**
     * Firmware version information (33)
     */
    public static final int EDBG_CONFIG_VERSION = 0x00;
    /**
     * Serial number of board (25)
     */
    public static final int EDBG_CONFIG_SERIAL_NUMBER = 0x01;
    /**
     * Board name (25)
     */
    public static final int EDBG_CONFIG_BOARD_NAME = 0x02;
    /**
     * Board manufacturer name (25)
     */
    public static final int EDBG_CONFIG_MANUFACTURER_NAME = 0x03;
    /**
     * Target device name (25)
     */
    public static final int EDBG_CONFIG_TARGET_NAME = 0x04;
    /**
     * Device Signature (23)
     */
    public static final int EDBG_CONFIG_TARGET_SIGNATURE = 0x05;
    /**
     * Device ID (40)
     */
    public static final int EDBG_CONFIG_TARGET_JTAGID = 0x06;
    /**
     * Device Chip ID (41)
     */
    public static final int EDBG_CONFIG_TARGET_CHIPID = 0x07;
    /**
     * DGI interfaces (1)
     */
    public static final int EDBG_CONFIG_INTERFACES = 0x08;
    /**
     * DGIGPIO map (<=6)
     */
    public static final int EDBG_CONFIG_DGI_GPIO_MAP = 0x09;
    /**
     * Pin assignment for MBED extensions (64)
     */
    public static final int EDBG_CONFIG_EXTENSION_MAP = 0x0a;
    /**
     * Current override maps for extensions
     */
    public static final int EDBG_CONFIG_EXTENSION_STATUS = 0x0b;
    /**
     * Extension manufacturer (192)
     */
    public static final int EDBG_CONFIG_EXTENSION_MANUFACTURER = 0x0c;
    /**
     * Extension product name (192)
     */
    public static final int EDBG_CONFIG_EXTENSION_PRODUCT = 0x0d;
    /**
     * Extension revision/editions (192)
     */
    public static final int EDBG_CONFIG_EXTENSION_REVISION = 0x0e;
    /**
     * Extension serial number (192)
     */
    public static final int EDBG_CONFIG_EXTENSION_SERIAL = 0x0f;
    /**
     * Minimal target voltage for extensions
     */
    public static final int EDBG_CONFIG_EXTENSION_MIN_VOLTAGE = 0x10;
    /**
     * Maximal target voltage for extensions
     */
    public static final int EDBG_CONFIG_EXTENSION_MAX_VOLTAGE = 0x11;
    /**
     * Max pin current for extensions
     */
    public static final int EDBG_CONFIG_EXTENSION_CURRENT = 0x12;
    /**
     * Board Type String (25)
     */
    public static final int EDBG_CONFIG_BOARD_TYPE = 0x13;
    /**
     * Family Name String (25)
     */
    public static final int EDBG_CONFIG_FAMILY_NAME = 0x14;
    /**
     * Target voltage supply
     */
    public static final int EDBG_CONFIG_TVS = 0x15;
    /**
     * Firmware minor version (26)
     */
    public static final int EDBG_CONFIG_VERSION_MINOR = 0x16;
    /**
     * USB PID, VID and String Descriptor Indexes
     */
    public static final int EDBG_CONFIG_USB_ID = 0x17;
    /**
     * Coprocessors Supported By FW
     */
    public static final int EDBG_CONFIG_COPROCESSOR = 0x18;
    /**
     * Maximum target voltage the tool can supply
     */
    public static final int EDBG_CONFIG_TVR = 0x19;
    /**
     * CNK platform specific board data (29)
     */
    public static final int EDBG_CONFIG_KIT_DATA = 0x20;
    /**
     * RSTPULL data
     */
    public static final int EDBG_CONFIG_RSTPULL = 0x21;
    /**
     * PWRENPOL data
     */
    public static final int EDBG_CONFIG_PWRENPOL = 0x22;
    /**
     * mBed IDs
     */
    public static final int EDBG_CONFIG_MBED_IDS = 0x23;
    /**
     * Function user restriction (7)
     */
    public static final int EDBG_CONFIG_FUR = 0x24;
    /**
     * Programming/debugging features
     */
    public static final int EDBG_CONFIG_PROG_DEBUG_FEATURES = 0x25;
    /**
     * Board features (5)
     */
    public static final int EDBG_CONFIG_BOARD_FEATURES = 0x26;

    /**
     * These two tags form their own 0x30 group, after the 0x20 to 0x26 tags and before raw access
     * at 0x40.
     */
    public static final int EDBG_CONFIG_FIRMWARE_IMAGE = 0x30;
    /**
     * The tag is kept under this name. Its value 0x31 must not collide with any other tag in this
     * class.
     */
    public static final int EDBG_CONFIG_SUFFER_REG = 0x31;
    /**
     * Raw access to configuration in version 3 format (-)
     */
    public static final int EDBG_CONFIG_VERSION3_RAW_ACCESS = 0x40;
}
