package com.microchip.mplab.comm;

/**
 * A Generic Service Provider Interface inquire service provider interface instance from
 * tool Fabric.
 * <p>
 * The method accepts an integer parameter (passed) for the type of service provider
 * hardware communication required. In addition, it returns the service provider
 * instance or a null if none can be obtained.
 * </p>
 *
 */
public interface MPLABCommProviderInterface3 {

    /* Enumerated list of service provider models */
    public static final int MPLABCOMM_SP_USB                = 0x01;
    /**
     * Provider type codes passed to getServiceProviderInterface.
     */
    public static final int MPLABCOMM_SP_SERIAL             = 0x02;
    public static final int MPLABCOMM_SP_REMOTE_USB         = 0x03;
    public static final int MPLABCOMM_SP_ETHERNET_SOCKET    = 0x04;
    // various interfaces over network (socket, mDNS, ...)
    public static final int MPLABCOMM_SP_NETWORK            = 0x05;

    /**
     * Returns null when no provider of the given type can be obtained.
     */
    public MPLABCommServiceProviderInterface getServiceProviderInterface(int type);
}
