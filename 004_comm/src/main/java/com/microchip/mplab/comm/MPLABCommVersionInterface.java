package com.microchip.mplab.comm;

/**
 * Users of MPLABComm that host their own terminal application or use nativeloader
 * or are just load a native library and want to match the working versions
 * for MPLABComm can use this interface - this is also used to define more of the rules
 * of how to handle creating the interface for use of the service providers. This
 * is largely used only with MPLABCommUSB and MPLABCommSerial.
 */
public interface MPLABCommVersionInterface {
    /**
     * These numbers have the same values as the MPLABCOMM_GET_* selectors in
     * MPLABCommVersionHandler, so the two sets can be used in place of each other.
     */
    public static final int MPLABCOMM_VERSION = 0;
    public static final int MPLABCOMM_USB_VERSION = 1;
    public static final int MPLABCOMM_SERIAL_VERSION = 2;

    public static final int MPLABCOMM_REMOTE_USB_VERSION = 3;
    public static final int MPLABCOMM_SOCKET_VERSION = 4;
    
    public static final int MPLABCOMM_ETHERNET_VERSION = 5;
    
    /**
     * Given a library access type [e.g. USB or Serial for native libraries], a
     * version [major.minor[.release]] string is returned.
     * @param accessType in MPLABCommVersionInterface - one of MPLABCOMM_*VERSION
     * @return matching version string or null (at least in MPLABCommUSB)
     */
    public String getAccessMinimumVersion (int accessType);
}
