package com.microchip.mplab.mdbcore.common.intelhex;

/**
 * Define interface for Intel HEX parsers to use. When an end of stream is signaled the EOF
 * is attempted to be detected. However if it is missing, the {@link #eof()} is called anyway.
 *
 */
public interface DataListener {
    /**
     * Called for every data stream
     *
     * @param address Position of the data, 0 corresponds to the beginning of the memory
     * @param data Data read.
     */
    void data(long address, byte[] data);

    /**
     * Called when end of the stream is detected. This is done either when end of file command
     * was parsed or if the end of stream was reached while missing the EOF command.
     */
    void eof();
}
