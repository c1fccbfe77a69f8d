/*
 * Describes one streaming data item: symbol, address, slot number, hardware tag value, data and
 * tag lengths with their byte orders, buffer type and output data entry size. The constructor
 * hands SD_INFO_TYPE_STREAMING_DATA_FORMAT to the InformationObject base class, and
 * getInfoObjectType later returns that type. Callers fill the fields with one of the two setAll
 * overloads or with the single setters, and read them back with the matching getters. Call order
 * matters: the eight-argument setAll resets buffer type to 0 and output entry size to 1. Until a
 * setter runs, every field holds its Java default, so output entry size reads 0, not 1.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDDataOrder;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDInfoType;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTagOrder;

public class StreamingDataFormatInfo extends InformationObject
{
    // streaming data rite types
    public static final int RITE_TYPE_STANDARD = 0;
    /**
     * The non-standard type codes start at 100, and 0 and 100 to 103 equal the RI_ constants of
     * TraceContentRealICETraceBufferEntry; RI_ETM_INSTR (104) has no counterpart here.
     */
    public static final int RITE_TYPE_PC_SAMPLE = 100;
    public static final int RITE_TYPE_FL_PROFILING = 101;
    public static final int RITE_TYPE_ME2_OVERFLOW = 102;
    public static final int RITE_TYPE_ME2_BSR_VALUE = 103;

    // streaming data information
    private String cSymbol;
    private long   cAddress;
    private int    cSlotNumber;
    private int    cHWTagValue;
    private int    cDataLength;
    private eSDDataOrder cDataOrder;
    private int    cTagLength;
    private eSDTagOrder cTagOrder;
    /**
     * Stays 0 after the eight-argument setAll; only the ten-argument setAll or setBufferType give
     * it another value.
     */
    private int    cBufferType;
    /**
     * Zero on a freshly built object, but set to 1 by the eight-argument setAll.
     */
    private int    cOutputDataEntrySize;


    public StreamingDataFormatInfo()
    {
        // Fixes the info type once; no setter here changes it afterwards.
        super(eSDInfoType.SD_INFO_TYPE_STREAMING_DATA_FORMAT);
    }

    /**
     * Overwrites buffer type with 0 and output entry size with 1, discarding earlier setBufferType
     * or setOutputDataEntrySize calls, so those setters must come after this call to take effect.
     */
    public void setAll(String aSymbol,
                       long aAddress,
                       int aSlotNumber,
                       int aHWTagValue,
                       int aDataLength,
                       eSDDataOrder aDataOrder,
                       int aTagLength,
                       eSDTagOrder aTagOrder)
    {
        cSymbol     = aSymbol;
        cAddress    = aAddress;
        cSlotNumber = aSlotNumber;
        cHWTagValue = aHWTagValue;
        cDataLength = aDataLength;
        cDataOrder  = aDataOrder;
        cTagLength  = aTagLength;
        cTagOrder   = aTagOrder;
        cBufferType = 0;
        cOutputDataEntrySize = 1;
    }

    /**
     * Assigns every field, including the two the shorter overload defaults; no argument is
     * range-checked or null-checked.
     */
    public void setAll(String aSymbol,
                       long aAddress,
                       int aSlotNumber,
                       int aHWTagValue,
                       int aDataLength,
                       eSDDataOrder aDataOrder,
                       int aTagLength,
                       eSDTagOrder aTagOrder,
                       int aBufferType,
                       int aOutputDataEntrySize)
    {
        cSymbol     = aSymbol;
        cAddress    = aAddress;
        cSlotNumber = aSlotNumber;
        cHWTagValue = aHWTagValue;
        cDataLength = aDataLength;
        cDataOrder  = aDataOrder;
        cTagLength  = aTagLength;
        cTagOrder   = aTagOrder;
        cBufferType = aBufferType;
        cOutputDataEntrySize = aOutputDataEntrySize;
    }

    public void setBufferType(int aBufferType)
    {
        cBufferType = aBufferType;
    }

    public void setOutputDataEntrySize(int aOutputDataEntrySize)
    {
        cOutputDataEntrySize = aOutputDataEntrySize;
    }

    public void setSymbol(String aSymbol)
    {
        cSymbol = aSymbol;
    }

    public void setAddress(long aAddress)
    {
        cAddress = aAddress;
    }

    
    public void setSlotNumber(int aSlotNumber)
    {
        cSlotNumber = aSlotNumber;
    }

    public void setHWTagValue(int aHWTagValue)
    {
        cHWTagValue = aHWTagValue;
    }

    public void setDataLength(int aDataLength)
    {
        cDataLength = aDataLength;
    }

    public void setDataOrder(eSDDataOrder aDataOrder)
    {
        cDataOrder = aDataOrder;
    }

    public void setTagLength(int aTagLength)
    {
        cTagLength = aTagLength;
    }

    public void setTagOrder(eSDTagOrder aTagOrder)
    {
        cTagOrder = aTagOrder;
    }

    public int getBufferType()
    {
        return cBufferType;
    }

    public int getOutputDataEntrySize()
    {
        return cOutputDataEntrySize;
    }

    /**
     * Returns cInfoObjectType inherited from InformationObject, which the constructor here sets to
     * SD_INFO_TYPE_STREAMING_DATA_FORMAT.
     */
    public eSDInfoType getInfoObjectType()
    {
        return cInfoObjectType;
    }

    public String getSymbol()
    {
        return cSymbol ;
    }

    public long getAddress()
    {
        return cAddress;
    }

    
    public int getSlotNumber()
    {
        return cSlotNumber;
    }

    public int getHWTagValue()
    {
        return cHWTagValue;
    }

    public int getDataLength()
    {
        return cDataLength;
    }

    public eSDDataOrder getDataOrder()
    {
        return cDataOrder;
    }

    public int getTagLength()
    {
        return cTagLength;
    }

    public eSDTagOrder getTagOrder()
    {
        return cTagOrder;
    }
}
