package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.atmelice.implementations.event.Mk3EventListenerBase;
import com.microchip.mplab.logger.MPLABLogger;

import lombok.Generated;

/**
 * Currently this is just used for debugging/informational purposes. No
 * functionality is implemented.
 *
 */
public class IDREventMonitor extends Mk3EventListenerBase {

    @Generated private static final MPLABLogger log = MPLABLogger.getLogger(IDREventMonitor.class.getName());

    @Override
    public void onIdrMessage(byte message) {
        log.fine(() -> String.format("IDR message: 0x%02X ('%c')", message, (char) message));
    }
}
