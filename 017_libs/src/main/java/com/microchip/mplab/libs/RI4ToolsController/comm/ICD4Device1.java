/*
 * Describes one target's memory layout for the debugger as fixed constants: a program flash region
 * given by start, size and row size, and a boot flash region given by start, page size and page
 * count. Each getter returns one of these constants unchanged.
 */
package com.microchip.mplab.libs.RI4ToolsController.comm;

public class ICD4Device1 implements DeviceUsedInDebugger
{

    public static final long PFM_STARTS = 0x1D000000;
    /**
     * 256 * 8 * 1024 = 2,097,152 bytes. It is computed in int arithmetic and then widened to long,
     * and the product fits in an int.
     */
    private static final long PFM_SIZE = 256 * 8 * 1024;
    public static final long BFM_STARTS = 0x1FC00000;
    private static final int BFM_PAGE_SIZE_IN_BYTES = 0x4000;   // -> 16K
    private static final int BFM_NUM_PAGES = 5; 
    /**
     * 0x4000 * 5 = 81,920 bytes. getBFMSizeInBytes widens this int to long.
     */
    private static final int BFM_SIZE_IN_BYTES = BFM_PAGE_SIZE_IN_BYTES * BFM_NUM_PAGES;    // -> 16K* 5
    private static final int PFM_ROW_SIZE_IN_BYTES = 2 * 1024;    // -> 1024 * 2 - double, count in BYTES!


    @Override
    public long getPFMStart()
    {
        return PFM_STARTS;
    }

    @Override
    public long getPFMSizeInBytes()
    {
        return PFM_SIZE;
    }

    @Override
    public int getPFMRowSizeInBytes()
    {
        return PFM_ROW_SIZE_IN_BYTES;
    }

    @Override
    public long getBFMStart()
    {
        return BFM_STARTS ;
    }

    @Override
    public int getBFMPageSizeInBytes()
    {
        return BFM_PAGE_SIZE_IN_BYTES;
    }

    @Override
    public int getBFMNumberOfPages()
    {
        return BFM_NUM_PAGES;
    }

    @Override
    public long getBFMSizeInBytes()
    {
        return BFM_SIZE_IN_BYTES;
    }


}
