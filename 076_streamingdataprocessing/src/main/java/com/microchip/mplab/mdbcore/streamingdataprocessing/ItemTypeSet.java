/*
 * Pairs a size with a type code, both given to the constructor.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

class ItemTypeSet
{
    public int cSize;
    public int cType;
    public ItemTypeSet(int size, int type)
    {
        cSize = size;
        cType = type;
    }
}
