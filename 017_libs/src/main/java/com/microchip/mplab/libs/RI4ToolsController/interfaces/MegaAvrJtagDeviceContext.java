/*
 * Supplies per-device values for megaAVR JTAG access, as accessors only: memory base addresses and
 * sizes, flash and EEPROM page geometry, and several single-byte settings.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

public interface MegaAvrJtagDeviceContext {
    int progBaseAddress();
    short flashPageSize();
    short eepromSize();
    byte eepromPageSize();
    byte buffersPerFlashPage();
    int progSize();
    int smallestBootSegmentAddress();
    short iramStartAddress();
    byte fullPageStream();
    byte eecr();
    byte eedr();
    byte eearhAddress();
    byte eearlAddress();
    byte spmcsr();
    byte ocdr();
    byte ocdRevision();
    byte osccalAddress();
}
