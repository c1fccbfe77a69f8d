package com.microchip.mplab.mdbcore.streamingdataprocessing;

/*
 * This class stores information about the resources available for streaming data from a target
 */
class SdmResource {
    /**
     * Fields are public and can be written directly, bypassing the getters.
     */
    public int      cResource;           // The streaming data resource
    public int      cConnection;
    public int      cDecodeScheme;       // The decode scheme requires for streaming data from this resource
    public int      cMax;                // The maximum transfer size
    public boolean  cDefault;            // True if this is a default resource
    public String   cSymbolName;         // The symbol name
    public boolean  cReverseData;        // True if the data must be reversed during collection
    public boolean  cInterleave;         // True if the data must be interleaved during collection
    public int      cCollectionScheme;   // The method of collection
    public boolean  cStallOnFull;        // True if this resource can stall the CPU when the buffer is full
    /**
     * A value of 0 means ready for a request; any other value is the handle of a pending request.
     */
    public int      cRequest;            // 0 if ready for the request, otherwise the request handle

    public SdmResource(int resource, int connection, int decodeScheme, int max, boolean def, String symbol, boolean reverse, boolean interleave, int collectionScheme, boolean stallonfull, int request) {
        cResource = resource;
        cConnection = connection;
        cDecodeScheme = decodeScheme;
        cMax = max;
        cDefault = def;
        if (symbol != null) {
            // substring(0) is kept here so the field holds its own reference, and null stays null.
            cSymbolName = symbol.substring(0);
        } else {
            cSymbolName = null;
        }
        cReverseData = reverse;
        cInterleave = interleave;
        cCollectionScheme = collectionScheme;
        cStallOnFull = stallonfull;
        cRequest = request;
    }

    public int getResource() {
        return cResource;
    }

    public int getConnection() {
        return cConnection;
    }

    public int getDecodeScheme() {
        return cDecodeScheme;
    }

    public int getMax() {
        return cMax;
    }

    public boolean isDefault() {
        return cDefault;
    }

    public String getSymbolName() {
        // A null symbol name is returned as null without calling substring.
        if (cSymbolName == null) {
            return null;
        }
        return cSymbolName.substring(0);
    }

    public boolean getReverseData() {
        return cReverseData;
    }

    public boolean getInterleave() {
        return cInterleave;
    }

    public int getCollectionScheme() {
        return cCollectionScheme;
    }

    public boolean getStallOnFull() {
        return cStallOnFull;
    }

    public int getRequest() {
        return cRequest;
    }

}
