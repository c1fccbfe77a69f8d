/*
 * Reports an output data map, its type, entry size and format, and clears the map.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataFormatInfo;

public interface OutputDataFormatInterface 
{
    public Object                   getOutputDataMap();
    public void                     clearOutputDataMap();
    public int                      getOutputDataType();
    public int                      getOutputDataEntrySize();
    public StreamingDataFormatInfo  getOutputDataFormat();
}
