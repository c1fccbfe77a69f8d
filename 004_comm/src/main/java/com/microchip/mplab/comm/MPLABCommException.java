/*
 * Provides the package's unchecked exception and its static logging helpers, all of which write to
 * the shared MPLABLogger.mplog logger. An ErrorType constant becomes text by looking up its own
 * name in the MPLABCommExceptionStrings bundle. Every constructor both sets that text as the
 * exception message and logs it at SEVERE. The static Log methods add a header and choose a level,
 * and each one checks a single static LogEnable switch that LogEnable(boolean) sets for all
 * callers; the constructors do not check that switch.
 */
package com.microchip.mplab.comm;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * MPLABCommException.java -- throw and return exception to indicate package (MPLABComm) errors
 * The ErrorType is an enumeration of all the possible errors, which are logged as read from the resource bundle MPLABCommExceptionStrings
 */
public class MPLABCommException extends RuntimeException
{
    public enum ErrorType
    {
        NO_ERROR                        , 
        SOCKET_FAILURE                  ,
        HOST_NOT_FOUND                  ,
        DEFAULT_PORT_FILE_NOT_FOUND     ,
        DEFAULT_PORT_FILE_IO_ERROR      ,
        EXCEPTION_NOT_AN_ERROR          ,
        HOTPLUG_FILE_NOT_FOUND          ,
        MONITOR_THREAD_FAILURE          ,
        MONITOR_INIT_FAILURE            ,
        JARLOC_PORT_FILE_NOT_FOUND      ;
        
        /**
         * The constant's name, such as SOCKET_FAILURE, is the bundle key, so renaming a constant
         * needs a matching key or the lookup throws MissingResourceException.
         */
        String getErrorDescription()
        {
            String MPLABCOMM_BUNDLE_STRINGS = "com/microchip/mplab/comm/MPLABCommExceptionStrings";
            return ResourceBundle.getBundle(MPLABCOMM_BUNDLE_STRINGS).getString( this.toString() );
        }
    };
    
    /**
     * As an instance field, this header is assigned after super() returns and before the rest of
     * each constructor body, so it is already set when the constructors log.
     */
    private String LogErrorHeader  = "MPLABComm Fatal Exception: ";
    private static String LogHeader        = "MPLABComm: ";
    private static String LogDebugHeader   = "MPLABComm Debug: ";
    private static boolean LogEnable = true;
    
    public MPLABCommException(String description)
    {
        super(              description );
        MPLABLogger.mplog.log(Level.SEVERE, LogErrorHeader + description);
    }

    public MPLABCommException(ErrorType eType) 
    {
        super(              eType.getErrorDescription() );
        MPLABLogger.mplog.log(Level.SEVERE, LogErrorHeader + eType.getErrorDescription());
    }
    
    /**
     * moreDesc is appended to the exception message only; the SEVERE log line carries just the
     * ErrorType text.
     */
    public MPLABCommException(ErrorType eType, String moreDesc)
    {
        super(              eType.getErrorDescription() + moreDesc);
        MPLABLogger.mplog.log(Level.SEVERE, LogErrorHeader + eType.getErrorDescription());
    }
    
    /**
     * The cause is kept for getCause() and stack traces, but its message is not written to the
     * log.
     */
    public MPLABCommException(ErrorType eType, Exception e)
    {
        super(              eType.getErrorDescription(), e);
        MPLABLogger.mplog.log(Level.SEVERE, LogErrorHeader + eType.getErrorDescription());
    }
    
    public MPLABCommException(ErrorType eType, String moreDesc, Exception e)
    {
        super(              eType.getErrorDescription() + moreDesc, e);
        MPLABLogger.mplog.log(Level.SEVERE, LogErrorHeader + eType.getErrorDescription());
    }

    public static void LogWarning(ErrorType eType)
    {
        if( LogEnable )
        {
            MPLABLogger.mplog.log(Level.WARNING, LogHeader + eType.getErrorDescription());
        }
    }

    public static void LogWarning(ErrorType eType, Exception e)
    {
        if( LogEnable )
        {
            MPLABLogger.mplog.log(Level.WARNING, LogHeader + "(1) " + eType.getErrorDescription());
            MPLABLogger.mplog.log(Level.WARNING, LogHeader + "(2) " + e.getMessage());
        }
    }

    public static void LogWarning(ErrorType eType, String source, Exception e)
    {
        if( LogEnable )
        {
            MPLABLogger.mplog.log(Level.WARNING, LogHeader + source + " (1) " + eType.getErrorDescription());
            MPLABLogger.mplog.log(Level.WARNING, LogHeader + source + " (2) " + e.getMessage());
        }
    }

    public static void LogWarning(String info)
    {
        if( LogEnable )
        {
            MPLABLogger.mplog.log(Level.WARNING, LogHeader + info);
        }
    }

    public static void LogFatalWarning(String info)
    {
        if( LogEnable )
        {
            MPLABLogger.mplog.log(Level.INFO, LogHeader + info);
        }
    }
    
    public static void LogInformation(String info)
    {
        if( LogEnable )
        {
            MPLABLogger.mplog.log(Level.FINER, LogHeader + info);
        }
    }
    
    public static void LogInformation(String info, int returnValue)
    {
        if( LogEnable )
        {
            MPLABLogger.mplog.log(Level.FINER, LogHeader + info + " : " + returnValue);
        }
    }
    
    /**
     * Logs the values after the text, separated by commas; for example ("x", 1, 2) gives "x : 1,2".
     */
    public static void LogInformation(String info, int... values)
    {
        if( LogEnable )
        {
            // A call with exactly one int binds to the (String, int) overload, since Java tries
            // fixed-arity methods before varargs; both produce the same "info : n" text, and a
            // call with no ints gives "info : " with nothing after it.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < values.length; i++)
            {
                sb.append((i == 0) ? "" : ",").append(values[i]);
            }
            MPLABLogger.mplog.log(Level.FINER, LogHeader + info + " : " + sb);
        }
    }

    /**
     * Dumps the first count bytes as two-digit hex, 16 per line, and count must not exceed
     * data.length; negative bytes print as their unsigned value, for example FF. Example: count 20
     * gives a newline, 16 bytes, a newline, 4 bytes and a final newline, while a count of 0 or
     * below logs the count instead of bytes.
     */
    public static void LogInformation(String info, byte[] data, int count) 
    {
        if( LogEnable )
        {
            String dumpBuf = " <no data>";
            if(count == 0)
            {
                dumpBuf = " count=0";
            }
            else if( count < 0)
            {
                dumpBuf = " Error=" + count;
            }
            else 
            {
                dumpBuf = "";
                for (int i=0; i < count; i++) 
                {
                    if( (i%16) == 0)
                    {
                        dumpBuf += "\n";
                    }
                    dumpBuf += String.format("%02X ", data[i]);
                }
                dumpBuf += "\n";
            }
            MPLABLogger.mplog.log(Level.FINER, LogHeader + info + dumpBuf);
        }
    }
    
    public static void LogSevere(String info)
    {
        if( LogEnable )
        {
            MPLABLogger.mplog.log(Level.SEVERE, LogHeader + info);
        }
    }

    public static void LogInfo(String info)
    {
        if( LogEnable )
        {
            MPLABLogger.mplog.log(Level.INFO, LogHeader + info);
        }
    }

    public static void LogFiner(String info)
    {
        if( LogEnable )
        {
            MPLABLogger.mplog.log(Level.FINER, LogHeader + info);
        }
    }

    /**
     * Logs the caller's call stack at FINEST, one frame a line, starting with the caller of
     * logCallStack.
     */
    public static void logCallStack()
    {
        // Testing isLoggable first skips walking the stack and building the text when FINEST
        // output is off.
        if( LogEnable && MPLABLogger.mplog.isLoggable(Level.FINEST) )
        {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            StringBuilder sb = new StringBuilder(LogDebugHeader).append("call stack:");
            // frame 0 is getStackTrace, frame 1 is this method
            for (int i = 2; i < stack.length; i++)
            {
                sb.append("\n\tat ").append(stack[i]);
            }
            MPLABLogger.mplog.log(Level.FINEST, sb.toString());
        }
    }

    public static void LogDebugInformation(String info)
    {
        if( LogEnable )
        {
            MPLABLogger.mplog.log(Level.WARNING, LogDebugHeader + info);
        }
    }
           
    /**
     * The method shares the field's name, which Java allows because methods and fields are looked
     * up separately; turning logging off silences every static Log method but not the SEVERE logs
     * in the constructors.
     */
    public static void LogEnable(boolean state)
    {
        LogEnable = state;
    }
}
