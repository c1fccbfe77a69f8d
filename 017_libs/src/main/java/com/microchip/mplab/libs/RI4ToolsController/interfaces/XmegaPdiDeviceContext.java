/*
 * Describes an XMEGA PDI device's memory layout: section and memory offsets, segment and page
 * sizes, and the addresses of the NVM and device-ID registers. Each accessor returns a fixed
 * width: int, short or byte.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

public interface XmegaPdiDeviceContext {
    public int appSectionOffset();
    public int appSegmentSize();
    public int bootSectionOffset();
    public short bootSegmentSize();
    public int dataMemOffset();
    public short devId0Address();
    public int eepromOffset();
    public byte eepromPageSize();
    public short eepromSize();
    public short flashPageSize();
    public int fuseRegistersOffset();
    public int lockRegistersOffset();
    public short nvmAddress();
    public int prodSignaturesOffset();
    public int userSignaturesOffset();
}
