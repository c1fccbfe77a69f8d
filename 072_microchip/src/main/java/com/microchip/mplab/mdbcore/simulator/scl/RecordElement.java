package com.microchip.mplab.mdbcore.simulator.scl;

/**
 * One element (field) of a record type, such as a bit field of an SFR.
 */
public class RecordElement
{
    protected String name = null;
    protected Type type = null;
    protected int bitSize = 0;
    /**
     * Position of the element's lowest bit in the record; Integer.MAX_VALUE means the element
     * starts on a byte boundary.
     */
    protected int lsb = Integer.MAX_VALUE;
    protected int offset = 0;

    public RecordElement()
    {
    }

    public String getName()
    {
        return name;
    }

    public Type getType()
    {
        return type;
    }

    public int getBitSize()
    {
        return bitSize;
    }

    /**
     * Integer.MAX_VALUE when no position was set. Used as an int shift count, Java would reduce it
     * to 31.
     */
    public int getLSB()
    {
        return lsb;
    }

    public int getOffset()
    {
        return offset;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setType(Type type)
    {
        this.type = type;
    }

    public void setBitSize(int bitSize)
    {
        this.bitSize = bitSize;
    }

    public void setLSB(int lsb)
    {
        this.lsb = lsb;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }
}
