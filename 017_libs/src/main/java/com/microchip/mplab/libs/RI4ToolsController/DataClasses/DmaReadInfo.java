/*
 * Immutable pair of a start address and a length for one DMA read, both fixed at construction.
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

public class DmaReadInfo
{
    private final long address;
    private final int size;

    public DmaReadInfo(long addr, int len)
    {
        address = addr;
        size = len;
    }

    public long getAddress()
    {
        return address;
    }

    public int getSize()
    {
        return size;
    }
}
