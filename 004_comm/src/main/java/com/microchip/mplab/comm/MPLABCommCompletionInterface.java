package com.microchip.mplab.comm;

/**
 * Callbacks of an asynchronous pipe transfer, called from the transfer's thread. A non-zero
 * return from ReadComplete stops a continuous read.
 */
public interface MPLABCommCompletionInterface
{
    /**
     * A read finished.
     *
     * @param listHandle the tool list handle
     * @param toolIndex  the tool index in the list
     * @param pipeNumber the pipe read
     * @param resultCode 0 or a positive value on success, a negative error code on failure
     * @param byteCount  the number of bytes read
     * @return 0 to go on reading (continuous reads), non-zero to stop
     */
    public int ReadComplete(int listHandle, int toolIndex, int pipeNumber, int resultCode, int byteCount);

    /**
     * A write finished.
     *
     * @param listHandle the tool list handle
     * @param toolIndex  the tool index in the list
     * @param pipeNumber the pipe written
     * @param resultCode 0 or a positive value on success, a negative error code on failure
     * @param byteCount  the number of bytes written
     * @return 0
     */
    public int WriteComplete(int listHandle, int toolIndex, int pipeNumber, int resultCode, int byteCount);

    /**
     * Any other operation finished.
     *
     * @param listHandle     the tool list handle
     * @param toolIndex      the tool index in the list
     * @param pipeNumber     the pipe used
     * @param resultCode     0 or a positive value on success, a negative error code on failure
     * @param infoSelect     selects the meaning of additionalInfo
     * @param additionalInfo operation specific value
     * @return 0
     */
    public int OperationComplete(int listHandle, int toolIndex, int pipeNumber, int resultCode, int infoSelect, int additionalInfo);
}
