package com.microchip.mplab.mdbcore.RI4Tool.SecureJtag;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;

/**
 * Unlocks a secure-JTAG device at connect time: reads the device's challenge through the connect
 * interface, has the host compute the response and writes it back.
 */
public interface SecureJTag {

    /**
     * Returns normally once the device is unlocked or needs no unlock. A refused or impossible
     * unlock is a SecureJTagException.
     */
    void checkSecureJTag(RI4ConnectInterface connect) throws RI4ControllerException, SecureJTagException;
}
