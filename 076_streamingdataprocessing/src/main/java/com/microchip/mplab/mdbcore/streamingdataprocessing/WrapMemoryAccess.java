package com.microchip.mplab.mdbcore.streamingdataprocessing;

/**
 * Wrapper for memory access.
 *
 *
 */
public class WrapMemoryAccess extends StreamingDataObject {

    private int cUid;

    /**
     * Constructor
     *
     * @param uid The unique identifier for this request
     * @param resource
     */
    public WrapMemoryAccess(int uid, int resource) {
        // No consumer is set here; the UID only identifies the request and is not checked for
        // uniqueness.
        cUid = uid;
        // memory access stream
        setStreamType(10);
        setResource(resource);
    }

    /**
     * Return the unique identifier for this request.
     *
     * @return UID for this SDO
     */
    public int getUID() {
        return cUid;
    }

}
