/*
 * Adds one call that returns an extended version as a string.
 */
package com.microchip.mplab.libs.xpressutils.interfaces;

public interface MPLABCommXpressAccessInterface3 {

    public String USB_GetExtendedVersion();
}
