package com.microchip.mplab.comm;

/** callback interface for completed buffer reads */

public interface MPLABCommReadBufferReadyInterface {
    /**
     * Called once a buffered read finishes; bytesRead and status describe that read.
     */
    public int ReadBufferComplete(int listHandle, int deviceHandle, int inEndPoint, int bytesRead, int bufferHandle, int status);
}
