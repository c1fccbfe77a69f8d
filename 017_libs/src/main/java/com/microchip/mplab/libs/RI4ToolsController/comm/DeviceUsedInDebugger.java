/*
 * Interface giving the start address and byte size of the PFM and BFM regions, the PFM row size
 * and the BFM page geometry.
 */
package com.microchip.mplab.libs.RI4ToolsController.comm;

/**
 * Interface specifying device used in debugger
 */
public interface DeviceUsedInDebugger {
    public long getPFMStart();
    public long getPFMSizeInBytes();
    public int  getPFMRowSizeInBytes();
    public long getBFMStart();
    public long getBFMSizeInBytes();
    public int  getBFMPageSizeInBytes();
    public int  getBFMNumberOfPages();
}
