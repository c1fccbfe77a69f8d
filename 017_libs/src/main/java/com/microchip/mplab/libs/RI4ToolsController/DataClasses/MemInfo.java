/*
 * Describes one memory region of a device: whether it exists, its address range, the address
 * increment per program word, the word width in bytes, row and erase-row sizes, a mask, a blank
 * value and an offset. Row sizes are kept in address units and converted with rowSize / addrInc *
 * widthProgram, so addrInc and widthProgram must be set before any byte-based row call. DeviceInfo
 * uses the same three numbers to size regions and count rows.
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

public class MemInfo
{
    private boolean exists;
    private long startAddr;
    private long endAddr;

    // The row size is specified in address units
    private int rowSize;
    private int rowEraseSize;
    private int addrInc;
    private int widthProgram;
    private int mask;
    private long magicOffset=0;
    /**
     * Null until setBlankValue is called, so getBlankValue can return null, and unboxing that into
     * an int throws NullPointerException.
     */
    private Integer blank=null;
    private boolean hasRowEraseCmd;
    public Integer getBlankValue() {return blank;}

    public void setBlankValue(int blank)
    {
        this.blank = blank;
    }

    public int getMask()
    {
        return mask;
    }

    public void setMask(int mask)
    {
        this.mask = mask;
    }

    public boolean exists()
    {
        return exists;
    }

    public void setExists(boolean exists)
    {
        this.exists = exists;
    }

    public long getStartAddr()
    {
        return startAddr;
    }

    public void setStartAddr(long startAddr)
    {
        this.startAddr = startAddr;
    }

    public long getEndAddr()
    {
        return endAddr;
    }

    public void setEndAddr(long endAddr)
    {
        this.endAddr = endAddr;
    }

    public int getRowSize()
    {
        return rowSize;
    }

    /**
     * For rowSize 128, addrInc 2 and widthProgram 3: 128 / 2 * 3 = 192 bytes. The division runs
     * first, so a rowSize that is not a multiple of addrInc loses the remainder, and addrInc 0
     * throws ArithmeticException.
     */
    public int getRowSizeInBytes()
    {
        return getRowSize() / getAddrInc() * getWidthProgram();
    }

    public void setRowSize(int rowSize)
    {
        this.rowSize = rowSize;
    }

    /**
     * Inverse of getRowSizeInBytes: 192 bytes with addrInc 2 and widthProgram 3 gives 192 * 2 / 3
     * = 128 address units; widthProgram 0 throws ArithmeticException.
     */
    public void setRowSizeInBytes(int rowSizeInBytes)
    {
        this.rowSize = (rowSizeInBytes * getAddrInc()) / getWidthProgram();
    }
    public int getRowEraseSize()
    {
        return rowEraseSize;
    }

    /**
     * Applies the same address-to-byte conversion as getRowSizeInBytes to rowEraseSize.
     */
    public int getRowEraseSizeInBytes()
    {
        return getRowEraseSize() / getAddrInc() * getWidthProgram();
    }

    public void setRowEraseSize(int rowEraseSize)
    {
        this.rowEraseSize = rowEraseSize;
    }


    public int getAddrInc()
    {
        return addrInc;
    }

    public void setAddrInc(int addrInc)
    {
        this.addrInc = addrInc;
    }

    public int getWidthProgram()
    {
        return widthProgram;
    }

    public void setWidthProgram(int widthProgram)
    {
        this.widthProgram = widthProgram;
    }

    public long getMagicOffset() { return magicOffset; }

    public void setMagicOffset(long offset) { magicOffset=offset; }

    public boolean gethasRowEraseCmd()
    {
        return hasRowEraseCmd;
    }

    public void setHasRowEraseCmd(boolean hasRowEraseCmd)
    {
        this.hasRowEraseCmd = hasRowEraseCmd;
    }

    /**
     * The copy receives the values set below, all primitives, so it shares no state with this
     * object.
     */
    public MemInfo Copy()
    {
        MemInfo RetInfo = new MemInfo();

        RetInfo.setExists(exists);
        RetInfo.setAddrInc(addrInc);
        RetInfo.setEndAddr(endAddr);
        RetInfo.setMask(mask);
        RetInfo.setRowSize(rowSize);
        RetInfo.setWidthProgram(widthProgram);
        RetInfo.setStartAddr(startAddr);
        RetInfo.setHasRowEraseCmd(hasRowEraseCmd);

        return RetInfo;
    }
}
