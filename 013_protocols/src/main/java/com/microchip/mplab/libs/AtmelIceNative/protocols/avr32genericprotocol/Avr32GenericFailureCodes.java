package com.microchip.mplab.libs.AtmelIceNative.protocols.avr32genericprotocol;

/**
 * Failure reasons that follow an AVR32_RSP_FAILED response; each fits in one byte.
 */
public final class Avr32GenericFailureCodes {

    public static final int AVR32_FAILURE_OK = 0x00;                       // Operation completed successful
    /**
     * Transport errors (0x01 to 0x06) mean the packet or the link failed, not the operation, so a
     * retry can make sense.
     */
    public static final int AVR32_FAILURE_NACK = 0x01;                     // Communication error the target should have responded but it did not
    public static final int AVR32_FAILURE_LENGTH = 0x02;                   // Context specific; ex: peek/poke from off page space boundary
    public static final int AVR32_FAILURE_RECEIVE_TIMEOUT = 0x03;          // Command packet receive timed out
    public static final int AVR32_FAILURE_RECEIVE_SYNC = 0x04;             // Message interpretation did not find sync
    public static final int AVR32_FAILURE_RECEIVE_LENGTH = 0x05;           // Message length reported is zero or larger than buffer
    public static final int AVR32_FAILURE_TRANSMIT_OVERFLOW = 0x06;        // Debugger detected a buffer overflow while transmitting large amounts of data to host. 
    public static final int AVR32_FAILURE_INVALID_MEMTYPE = 0x07;          // The requested memory type does not exist 
    public static final int AVR32_FAILURE_WRITE_ERROR = 0x08;              // Unknown error while writing to non-volatile memory type
    public static final int AVR32_FAILURE_WRITE_BUSY = 0x09;               // Non-volatile memory is busy
    public static final int AVR32_FAILURE_READ_SHORT = 0x0A;               // Host request larger amounts of data than available in buffer or exceeds limits
    public static final int AVR32_FAILURE_ERASE_TIMEOUT = 0x0B;            // Erase timeout
    public static final int AVR32_FAILURE_FLASHREADY_TIMEOUT = 0x0C;       // Flash ready timeout 
    /**
     * The comment's own recovery is to re-enter program mode, which means deactivating and then
     * activating the physical interface again.
     */
    public static final int AVR32_FAILURE_ILLEGAL_STATE = 0x0D;            // Dbbugger is in illegal state, re-enter program mode
    public static final int AVR32_FAILURE_NOT_SUPPORTED = 0x0E;            // Operation not supported or implemented
    public static final int AVR32_FAILURE_PROGE = 0x0F;                    // Programming error, imprecise data bus error during programming
    public static final int AVR32_FAILURE_LOCKE = 0x10;                    // Read access to data that is locked down for retail customers
    public static final int AVR32_FAILURE_STEP_TIMEOUT = 0x11;             // Single step of a single instruction took unusually long amount of time
    public static final int AVR32_FAILURE_READ_BUSY = 0x12;                // Memory busy
    public static final int AVR32_FAILURE_READ_ERROR = 0x13;               // Read memory error
    /**
     * The debugger has already run its recover procedure, so the target state may have changed.
     */
    public static final int AVR32_FAILURE_HARDWARE_ERROR = 0x14;           // Enountered an unrecoverable hardware error. Recover procedure used
    public static final int AVR32_FAILURE_NO_CONTACT = 0x15;               // Debugger is in failure up mode and is unable to establish communication with target
    public static final int AVR32_FAILURE_NO_TARGET_POWER = 0x16;          // Target does not appear to power-up when a program mode is entered (fail-safe check)
    /**
     * Differs from AVR32_FAILURE_NOT_SUPPORTED at 0x0E; keep both when mapping codes to messages.
     */
    public static final int AVR32_FAILURE_NOT_IMPLEMENTED = 0x17;          // Function have not been implemented yet.
    public static final int AVR32_FAILURE_UNSUPPORTED_HARDWARE = 0x18;     // The hadware seems to be unsupported
    public static final int AVR32_FAILURE_JTAGM_INIT_ERROR = 0x19;         // JTAG initialise error
    public static final int AVR32_FAILURE_NO_DEVICE_FOUND = 0x1A;          // No AVR32 device found in chain
    public static final int AVR32_FAILURE_JTAGM_ERROR = 0x1B;              // JTAG ULP returned an unspecified error
    /**
     * 0x1C and 0x27 to 0x28 are not assigned here; a lookup must handle codes that match no
     * constant.
     */
    public static final int AVR32_FAILURE_INVALID_SIZE = 0x1D;             // Write or read with size and positioning not fitting in simple memory address range
    public static final int AVR32_FAILURE_INVALID_ADDRESS = 0x1E;          // Request to read from/write to non-mapped memory address block
    /**
     * Codes named AWIRE come only from the aWire interface and codes named JTAGM only from JTAG.
     */
    public static final int AVR32_FAILURE_AWIRE_SET_BAUD_ERROR = 0x1F;     // Failure caused since the awire baud rate could not be set
    public static final int AVR32_FAILURE_INVALID_DATA = 0x20;             // Data are of the wrong context, ex: incoming options frame byte is > 0
    public static final int AVR32_FAILURE_INVALID_PHYSICAL_MODE = 0x21;    // Interface requested is invalid and not applicable to device
    public static final int AVR32_FAILURE_INVALID_CLOCK_SPEED = 0x22;      // JTAG clockspeed was both invalid and could also not be set to maximum working clock
    public static final int AVR32_FAILURE_AWIRE_ERROR_RESPONSE = 0x23;     // Target sent a error response on an load or read operation
    public static final int AVR32_FAILURE_AWIRE_OVERFLOW = 0x24;           // Target reported overflow condition during load/read operation
    public static final int AVR32_FAILURE_AWIRE_CRC = 0x25;                // CRC from target did not match the end result CRC
    public static final int AVR32_FAILURE_AWIRE_TUNE = 0x26;               // Target could not be tuned wit hin limits
    public static final int AVR32_FAILURE_JTAGM_WAS_BUSY = 0x29;           // Buffer busy
    public static final int AVR32_FAILURE_JTAGM_TIMEOUT = 0x2A;            // USB timeout
    public static final int AVR32_FAILURE_BAD_VALUE = 0x2B;                // Bad value
    public static final int AVR32_FAILURE_ERASE_ERROR = 0x2C;              // Erase error
    public static final int AVR32_FAILURE_CONFIG_ERROR = 0x2D;             // Configure error
    public static final int AVR32_FAILURE_INVALID_EMULATOR_MODE = 0x2E;    // Invalid emulator mode
    public static final int AVR32_FAILURE_CPU_DIRTY_TIMEOUT = 0x2F;        // CPU or peripherial bus is not idle (no pending memory request)
    public static final int AVR32_FAILURE_CPU_MODE = 0x30;                 // Illegal CPU mode
    public static final int AVR32_FAILURE_CPU_DEBUG_MODE_TIMEOUT = 0x31;   // Debug mode timeout
    public static final int AVR32_FAILURE_AWIRE_RW_STATUS = 0x32;          // Illegal read/write or status
    public static final int AVR32_FAILURE_TRANSMIT_TIMEOUT = 0x33;         // Tranmsit (TX) timeout
    /**
     * 0xFE and 0xFF sit at the top of the byte range, away from the numbered codes.
     */
    public static final int AVR32_FAILURE_INTERNAL_RESPONSE_ERROR = 0xFE;
    public static final int AVR32_FAILURE_UNKNOWN = 0xFF;                  // Unknown fault occured
}
