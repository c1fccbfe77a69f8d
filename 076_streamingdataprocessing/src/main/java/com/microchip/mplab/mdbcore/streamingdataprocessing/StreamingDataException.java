/*
 * A runtime exception whose message comes from a NetBeans resource bundle entry, keyed by the name
 * of the ErrorType constant. The message can be followed by extra text and can carry a cause.
 * Every constructor also logs the base description at SEVERE behind a fixed header, so merely
 * creating the exception writes a log line.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.logging.Level;

import org.openide.util.NbBundle;

public class StreamingDataException extends RuntimeException
{
    private static String LogErrorHeader = "StreamingDataModule Error: ";

    public enum ErrorType
    {
        OUT_OF_SEQUENCE,
        UNRECOGNIZED_TAG,
        TRACE_FILE_IO_ERROR,
        RESULT_ERROR;

        /**
         * getString throws MissingResourceException if the bundle has no key matching the
         * constant's name.
         */
        String getErrorDescription()
        {
            return NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/StreamingDataExceptionStrings")
                    .getString(toString());
        }
    }

    public StreamingDataException(ErrorType eType)
    {
        super(eType.getErrorDescription());
        MPLABLogger.mplog.log(Level.SEVERE, LogErrorHeader + eType.getErrorDescription());
    }

    public StreamingDataException(ErrorType eType, String moreDesc)
    {
        // The extra text is appended with no separator, and the log line leaves it out.
        super(eType.getErrorDescription() + moreDesc);
        MPLABLogger.mplog.log(Level.SEVERE, LogErrorHeader + eType.getErrorDescription());
    }

    public StreamingDataException(ErrorType eType, Exception e)
    {
        super(eType.getErrorDescription(), e);
        MPLABLogger.mplog.log(Level.SEVERE, LogErrorHeader + eType.getErrorDescription());
    }

    public StreamingDataException(ErrorType eType, String moreDesc, Exception e)
    {
        super(eType.getErrorDescription() + moreDesc, e);
        MPLABLogger.mplog.log(Level.SEVERE, LogErrorHeader + eType.getErrorDescription());
    }
}
; // StreamingDataException class.
