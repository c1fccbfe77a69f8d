/*
 * Exposes the USB product id of a connected native device interface.
 */
package com.microchip.mplab.libs.atmelice.interfaces;

public interface AIceNativeComInterfacePid {

  int getUSBPID();
}
