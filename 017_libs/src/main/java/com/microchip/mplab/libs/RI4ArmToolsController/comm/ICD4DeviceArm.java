/*
 * Describes a fixed flash layout as constants: program flash starting at 0x40C000 and boot flash
 * starting at 0x400000, with the sizes, row size and page counts the debugger interface asks for.
 * Each getter returns a constant.
 */
package com.microchip.mplab.libs.RI4ArmToolsController.comm;

import com.microchip.mplab.libs.RI4ToolsController.comm.DeviceUsedInDebugger;

public class ICD4DeviceArm implements DeviceUsedInDebugger {

    public static final long PFM_STARTS = 0x40C000;
    private static final long PFM_SIZE = 0x1F4000;
    private static final int PFM_ROW_SIZE_IN_BYTES = 0x200;

    public static final long BFM_STARTS = 0x400000;
    private static final int BFM_PAGE_SIZE_IN_BYTES = 8192;
    private static final int BFM_NUM_PAGES = 6;
    /**
     * 6 pages of 8192 bytes give 49152 (0xC000) bytes, which is exactly the gap between BFM_STARTS
     * and PFM_STARTS.
     */
    private static final int BFM_SIZE_IN_BYTES = BFM_PAGE_SIZE_IN_BYTES * BFM_NUM_PAGES;

    @Override
    public long getPFMStart() {
        return PFM_STARTS;
    }

    @Override
    public long getPFMSizeInBytes() {
        return PFM_SIZE;
    }

    @Override
    public int getPFMRowSizeInBytes() {
        return PFM_ROW_SIZE_IN_BYTES;
    }

    @Override
    public long getBFMStart() {
        return BFM_STARTS;
    }

    @Override
    public int getBFMPageSizeInBytes() {
        return BFM_PAGE_SIZE_IN_BYTES;
    }

    @Override
    public int getBFMNumberOfPages() {
        return BFM_NUM_PAGES;
    }

    @Override
    public long getBFMSizeInBytes() {
        return BFM_SIZE_IN_BYTES;
    }


}
