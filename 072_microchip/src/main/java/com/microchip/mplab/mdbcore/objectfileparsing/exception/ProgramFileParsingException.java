/*
 * Reports a failure to read or recognise a program file, carrying an ePFParsingException code
 * along with the message. The code defaults to E_FAILED. The message-and-code constructor sets it
 * directly, and the cause constructor derives it from the kind of IOException it wraps.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.exception;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A debug or object file could not be read or is not in a recognised format.
 */
public class ProgramFileParsingException extends IOException {

    /** What went wrong. */
    public enum ePFParsingException {
        E_FAILED, E_FILE_NOT_FOUND, E_FILE_IO_ERROR, E_FILE_UNRECOGNIZED_FORMAT
    }

    private ePFParsingException internalErr = ePFParsingException.E_FAILED;

    public ProgramFileParsingException(String message) {
        super(message);
    }

    public ProgramFileParsingException(String message, ePFParsingException internalError) {
        super(message);
        this.internalErr = internalError;
    }

    public ProgramFileParsingException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        // FileNotFoundException is tested first because it is itself an IOException. A cause that
        // is not an IOException keeps E_FAILED.
        if (cause instanceof FileNotFoundException) {
            internalErr = ePFParsingException.E_FILE_NOT_FOUND;
        } else if (cause instanceof IOException) {
            internalErr = ePFParsingException.E_FILE_IO_ERROR;
        }
    }

    public ePFParsingException getInternalErrValue() {
        return internalErr;
    }
}
