package com.microchip.mplab.nativeloader;

/**
 * Thrown when a native library is found but cannot be made ready for loading.
 */
public class NativeLoaderException extends Exception {

    public NativeLoaderException(String message) {
        super(message);
    }

    /**
     * NativeLoader passes the IOException of a failed copy as cause.
     */
    public NativeLoaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
