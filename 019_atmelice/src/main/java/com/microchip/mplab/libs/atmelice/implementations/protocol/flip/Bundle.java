/*
 * Supplies the localized texts for the FLIP protocol code. Each static accessor passes a fixed key
 * to NbBundle.getMessage, which finds the key in the Bundle properties of this package, using
 * Bundle.class to locate them. Nothing is cached or formatted here: every call does a fresh lookup
 * and returns the text as stored. The DFU_STATE_ accessors serve DfuStatus state descriptions, and
 * the DFU_STATUS_ accessors serve its status messages.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol.flip;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package can call the accessors; the class holds no
 * state.
 */
class Bundle {
    /**
     * The string literal, not the method name, must match a key in the properties file, and the
     * match is case-sensitive; a missing key makes the lookup throw MissingResourceException.
     */
    static String BlankCheckFailed() {
        return NbBundle.getMessage(Bundle.class, "BlankCheckFailed");
    }

    /**
     * DfuStatus.stateDescription picks the DFU_STATE_ accessors from here through
     * DFU_STATE_UPLOAD_IDLE for state bytes 0x00 to 0x0A; their alphabetical order here does not
     * follow the code order.
     */
    static String DFU_STATE_APP_DETACH() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATE_APP_DETACH");
    }

    static String DFU_STATE_APP_IDLE() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATE_APP_IDLE");
    }

    static String DFU_STATE_DOWNLOAD_BUSY() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATE_DOWNLOAD_BUSY");
    }

    static String DFU_STATE_DOWNLOAD_IDLE() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATE_DOWNLOAD_IDLE");
    }

    static String DFU_STATE_DOWNLOAD_SYNC() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATE_DOWNLOAD_SYNC");
    }

    static String DFU_STATE_ERROR() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATE_ERROR");
    }

    static String DFU_STATE_IDLE() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATE_IDLE");
    }

    static String DFU_STATE_MANIFEST() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATE_MANIFEST");
    }

    static String DFU_STATE_MANIFEST_SYNC() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATE_MANIFEST_SYNC");
    }

    static String DFU_STATE_MANIFEST_WAIT_RESET() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATE_MANIFEST_WAIT_RESET");
    }

    /**
     * Fallback text for any state byte outside 0x00 to 0x0A.
     */
    static String DFU_STATE_UNKNOWN() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATE_UNKNOWN");
    }

    static String DFU_STATE_UPLOAD_IDLE() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATE_UPLOAD_IDLE");
    }

    /**
     * DfuStatus.statusMessage picks the DFU_STATUS_STATUS_ accessors for status bytes 0x00 to
     * 0x0F; for example, 0x08 gives this address-error text.
     */
    static String DFU_STATUS_STATUS_ERROR_ADDRESS() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_STATUS_ERROR_ADDRESS");
    }

    static String DFU_STATUS_STATUS_ERROR_CHECK_ERASED() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_STATUS_ERROR_CHECK_ERASED");
    }

    static String DFU_STATUS_STATUS_ERROR_ERASE() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_STATUS_ERROR_ERASE");
    }

    static String DFU_STATUS_STATUS_ERROR_FILE() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_STATUS_ERROR_FILE");
    }

    static String DFU_STATUS_STATUS_ERROR_FIRMWARE() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_STATUS_ERROR_FIRMWARE");
    }

    static String DFU_STATUS_STATUS_ERROR_NOT_DONE() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_STATUS_ERROR_NOT_DONE");
    }

    static String DFU_STATUS_STATUS_ERROR_POWER_ON_RESET() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_STATUS_ERROR_POWER_ON_RESET");
    }

    static String DFU_STATUS_STATUS_ERROR_PROGRAMMING() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_STATUS_ERROR_PROGRAMMING");
    }

    static String DFU_STATUS_STATUS_ERROR_STALLED_PACKET() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_STATUS_ERROR_STALLED_PACKET");
    }

    static String DFU_STATUS_STATUS_ERROR_TARGET() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_STATUS_ERROR_TARGET");
    }

    /**
     * Text for the reported status code 0x0E, not the fallback used for codes that the switch does
     * not list.
     */
    static String DFU_STATUS_STATUS_ERROR_UNKNOWN() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_STATUS_ERROR_UNKNOWN");
    }

    static String DFU_STATUS_STATUS_ERROR_USB_REQUEST() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_STATUS_ERROR_USB_REQUEST");
    }

    static String DFU_STATUS_STATUS_ERROR_VENDOR() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_STATUS_ERROR_VENDOR");
    }

    static String DFU_STATUS_STATUS_ERROR_VERIFY() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_STATUS_ERROR_VERIFY");
    }

    static String DFU_STATUS_STATUS_ERROR_WRITE() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_STATUS_ERROR_WRITE");
    }

    /**
     * Returned for status 0x00, the same byte for which DfuStatus.ok() is true.
     */
    static String DFU_STATUS_STATUS_OK() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_STATUS_OK");
    }

    /**
     * Fallback for any status byte above 0x0F or negative.
     */
    static String DFU_STATUS_UNKNOWN() {
        return NbBundle.getMessage(Bundle.class, "DFU_STATUS_UNKNOWN");
    }

    /**
     * DfuStatus does not call the accessors from here on; they resolve their keys the same way.
     */
    static String Ok() {
        return NbBundle.getMessage(Bundle.class, "Ok");
    }

    static String OngoingErase() {
        return NbBundle.getMessage(Bundle.class, "OngoingErase");
    }

    static String OutOfRange() {
        return NbBundle.getMessage(Bundle.class, "OutOfRange");
    }

    static String ProtectedMemory() {
        return NbBundle.getMessage(Bundle.class, "ProtectedMemory");
    }

    static String Stall() {
        return NbBundle.getMessage(Bundle.class, "Stall");
    }

    static String Unknown() {
        return NbBundle.getMessage(Bundle.class, "Unknown");
    }

    static String UnknownMemory() {
        return NbBundle.getMessage(Bundle.class, "UnknownMemory");
    }

    private void Bundle() {
    }
}
