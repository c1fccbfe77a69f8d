/*
 * Holds one response fragment's payload with its index and count; read uses size, copyTo and
 * isLastFragment to append payloads and to detect the final fragment.
 */
package com.microchip.mplab.comm.avr;

public class AvrRspResult {
    private final byte[] data;
    private final int fragmentIndex;
    private final int numFragments;

    public  AvrRspResult(byte[] data, int fragmentIndex, int numFragments) {
        this.data = data;
        this.fragmentIndex = fragmentIndex;
        this.numFragments = numFragments;
    }

    public int size() {
        return this.data.length;
    }

    public boolean isLastFragment() {
        // Indices start at 1, so fragment 3 of 3 is the last one.
        return this.fragmentIndex == this.numFragments;
    }

    void copyTo(byte[] buffer, int offset, int length) {
        // Copies from the start of data; length must not exceed size(), or arraycopy throws.
        System.arraycopy(data, 0, buffer, offset, length);
    }
}
