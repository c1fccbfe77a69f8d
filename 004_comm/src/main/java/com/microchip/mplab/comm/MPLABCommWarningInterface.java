package com.microchip.mplab.comm;

import java.util.List;

/**
 * Provide the last set of warnings that indicate why the last results of device connections failed
 * or look 'weird' by listing Service Providers that failed to connect.  If a Service Provider
 * had a successful run-time, it does NOT get an entry in this list.
 * <br>
 * Asynchronous threads are not warned if they are not successful after their creation and starting.
 * In particular, asynchronous monitoring threads set up to discover devices may fail due to
 * operating system limitations, etc., but those failures must be discovered by via
 * MPLABCommWarningSPInterface and NOT through the MPLABCommWarning or MPLABCommWarningInterface.
 */
public interface MPLABCommWarningInterface {
    /**
     * Gets the warning list for this Service Provider, rebuilding the list periodically
     * based on a rebuild interval checker like now() minus mWarningGetTick.
     * 
     * @return warning list for last period of time.  Client should ask for the list each time
     *          the device list counter changes or it updates itself with "50ish" milliseconds. 
     */
    public List<MPLABCommWarning> getServiceProvidersWarningList();
}
