/*
 * Formats error and trace text and sends it to up to three places: standard output, the IDE
 * message window through MessageMediator, and a java.util.logging Logger. Each public static
 * method builds a caller location from the current thread's stack plus the message text. It then
 * hands the result to one lazily created shared instance, whose private methods do the output.
 * Console and message window output happen only when Java assertions are enabled, or when
 * showAlways is set for trace messages. The message window also requires the level to be ALL or
 * equal to the logger's own level. The logger call runs every time.
 */
package com.microchip.mplab.mdbcore.common.debug.exceptions;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public class MDBCommonExceptionTrapLogger {

	/**
	 * Resolved once, when LazyHolder first creates the shared instance, so the lookup does not
	 * happen until the first log call.
	 */
	final MessageMediator m_MsgMediator = Lookup
		.getDefault().lookup(MessageMediator.class);

	/**
	 * Under the mplab_backend branding, compared ignoring case, a plain JDK logger is used;
	 * otherwise MPLABLogger supplies it.
	 */
	static final Logger             logger =  "mplab_backend".equalsIgnoreCase(NbBundle.getBranding())
        ? Logger.getLogger(MDBCommonExceptionTrapLogger.class.getName())
        : MPLABLogger.getLogger(MDBCommonExceptionTrapLogger.class.getName());
    
	/**
	 * Each overload without forceOutputTabFocus passes true.
	 */
	public static void LogException(String originalMsg, Level logLevel) {
		LogException(originalMsg,logLevel,true);
	}
    public static void LogException(String originalMsg, Level logLevel, boolean forceOutputTabFocus) {
    	// In the stack trace, frame 0 is Thread.getStackTrace and frame 1 is this method, so frame
    	// 2 is the direct caller. When this method is reached through the two-argument overload,
    	// frame 2 is that overload in this class.
    	String callerID = Bundle.EXCEPTION_CALLER_LOCATION(
		    Thread.currentThread().getStackTrace()[2].getClassName(),
		    Thread.currentThread().getStackTrace()[2].getMethodName(),
		    Thread.currentThread().getStackTrace()[2].getLineNumber());
    			LazyHolder.INSTANCE.LogExceptionStackTrace(
			    				callerID+Bundle.CALLER_FORMATTED_MESSAGE(originalMsg), logLevel,forceOutputTabFocus);
    }
    
    public static void LogException(String originalMsg, int internalExceptionCode, Level logLevel) {
    	LogException(originalMsg,internalExceptionCode,logLevel,true);
    }
    public static void LogException(String originalMsg, int internalExceptionCode, Level logLevel, boolean forceOutputTabFocus) {
    	String callerID = Bundle.EXCEPTION_CALLER_LOCATION(
		    Thread.currentThread().getStackTrace()[2].getClassName(),
		    Thread.currentThread().getStackTrace()[2].getMethodName(),
		    Thread.currentThread().getStackTrace()[2].getLineNumber());
    	LazyHolder.INSTANCE.LogExceptionStackTrace(callerID+Bundle.CALLER_FORMATTED_MESSAGE(originalMsg)+Bundle.MSG_EXCEPTION_INTERNAL_CODE(internalExceptionCode), logLevel,forceOutputTabFocus);
    }

    public static void LogException(String originalMsg, Throwable cause, Level logLevel) {
    	LogException(originalMsg, cause,logLevel,true);
    }
    public static void LogException(String originalMsg, Throwable cause, Level logLevel, boolean forceOutputTabFocus) {
    	// Counts the leading frames that are getStackTrace or belong to this class, so depth lands
    	// on the first outside caller. For example, the frames getStackTrace, this method, the
    	// three-argument overload and then user code give depth 3.
    	int depth=0;
    	for(StackTraceElement ste : Thread.currentThread().getStackTrace()){
    		if(ste.getMethodName().contains("getStackTrace") ||  ste.getClassName().contains(MDBCommonExceptionTrapLogger.class.getName()))
    			depth++;
    		else
    			break;
    	}
    	String callerID = Bundle.EXCEPTION_CALLER_LOCATION(
		    Thread.currentThread().getStackTrace()[3].getClassName(),
		    Thread.currentThread().getStackTrace()[depth].getMethodName(),
		    Thread.currentThread().getStackTrace()[depth].getLineNumber());
    	// The cause must not be null, because getClass is called on it directly.
    	String ThrowableName = cause.getClass().getCanonicalName();
		// For the two MDB exception types, the code appended is the ordinal of
		// getInternalErrValue; any other throwable gets no code line.
		if (cause instanceof MDBCommonDebugException) 
			LazyHolder.INSTANCE.LogExceptionStackTrace(cause, callerID + Bundle.ORIGIN_EXCEPTION_NAME()+ThrowableName+"\n"+Bundle.CALLER_FORMATTED_MESSAGE(originalMsg)+"\n"+Bundle.MSG_EXCEPTION_INTERNAL_CODE(((MDBCommonDebugException) cause).getInternalErrValue().ordinal()), logLevel, forceOutputTabFocus);
		else if (cause instanceof MDBCommonToolException)
			LazyHolder.INSTANCE.LogExceptionStackTrace(cause, callerID + Bundle.ORIGIN_EXCEPTION_NAME()+ThrowableName+"\n"+Bundle.CALLER_FORMATTED_MESSAGE(originalMsg)+"\n"+Bundle.MSG_EXCEPTION_INTERNAL_CODE(((MDBCommonToolException) cause).getInternalErrValue().ordinal()), logLevel, forceOutputTabFocus);
        else
        	LazyHolder.INSTANCE.LogExceptionStackTrace(cause, callerID + Bundle.ORIGIN_EXCEPTION_NAME()+ThrowableName+"\n"+Bundle.CALLER_FORMATTED_MESSAGE(originalMsg), logLevel, forceOutputTabFocus);
    }
    
    
    public static void LogException(Throwable cause, Level logLevel) {
    	LogException(cause,logLevel,true);
    }
    public static void LogException(Throwable cause, Level logLevel, boolean forceOutputTabFocus) {
    	String callerID = Bundle.EXCEPTION_CALLER_LOCATION(
		    Thread.currentThread().getStackTrace()[2].getClassName(),
		    Thread.currentThread().getStackTrace()[2].getMethodName(),
		    Thread.currentThread().getStackTrace()[2].getLineNumber());
        // A null cause is accepted here. The name and message fall back to fixed text, and
        // instanceof is false for null, so a null cause takes the last branch.
        String ThrowableName = Optional.ofNullable(cause).isPresent()?  cause.getClass().getCanonicalName() : "Unknown Throwable Name!";
        
        if (cause instanceof MDBCommonDebugException) 
        	LazyHolder.INSTANCE.LogExceptionStackTrace(cause, callerID + Bundle.ORIGIN_EXCEPTION_NAME()+ThrowableName+"\n"+ Bundle.MSG_ORIGIN_EXCEPTION()+cause.getMessage()+"\n"+Bundle.MSG_EXCEPTION_INTERNAL_CODE(((MDBCommonDebugException) cause).getInternalErrValue().ordinal()), logLevel,forceOutputTabFocus);
        else if (cause instanceof MDBCommonToolException) 
        	LazyHolder.INSTANCE.LogExceptionStackTrace(cause, callerID + Bundle.ORIGIN_EXCEPTION_NAME()+ThrowableName+"\n"+ Bundle.MSG_ORIGIN_EXCEPTION()+cause.getMessage()+"\n"+Bundle.MSG_EXCEPTION_INTERNAL_CODE(((MDBCommonToolException) cause).getInternalErrValue().ordinal()), logLevel,forceOutputTabFocus);
        else {
        	String causeMsg = Optional.ofNullable(cause).map(Throwable::getMessage).orElse("Cause message was null...");

        	LazyHolder.INSTANCE.LogExceptionStackTrace(cause, callerID + Bundle.ORIGIN_EXCEPTION_NAME()+ThrowableName+"\n\n"+ Bundle.MSG_ORIGIN_EXCEPTION()+causeMsg+"\n\n",  logLevel,forceOutputTabFocus);
           }
	}     

    
   
	/**
	 * Used by the overloads that have no throwable; the text is written as is, with no stack
	 * trace.
	 */
	private
	void LogExceptionStackTrace(String originalMsg, Level logLevel, boolean forceOutputTabFocus) {
		boolean debugActive=false;
		// The assignment sits inside the assert expression, so it runs only when assertions are
		// enabled. That is what turns on the console and message window output.
		assert debugActive = true;
		if (debugActive ) {
			// spit out the message for debugging
			System.out.println(Bundle.MSG_EXCEPTION_TRAP_LOG(getClass().getName(), originalMsg));
			try {
				// Logger.getLevel returns null unless a level was set on this logger itself, in
				// which case only Level.ALL reaches the message window.
				if (logLevel == Level.ALL || logger.getLevel() == logLevel) {
					Message msg = new Message(Bundle.MSG_EXCEPTION_TRAP_LOG(getClass().getName(), originalMsg),
							                      Bundle.MSG_EXCEPTION_STACK_TRACE_TITLE(),
							                       Color.red, true, false,forceOutputTabFocus);
					m_MsgMediator.handleMessage(msg, 5);
				}
			}catch(java.lang.NoClassDefFoundError e) {}
		}
		logger.log(logLevel, Bundle.MSG_EXCEPTION_TRAP_LOG(getClass().getName(), originalMsg));

	}
    
    private 
    void LogExceptionStackTrace(Throwable cause, String originalMsg, Level logLevel, boolean forceOutputTabFocus) {
    	// The throwable's printed stack trace is appended to the message. The PrintStream writes
    	// into memory with autoflush on, and bos.toString decodes with the platform default
    	// charset.
    	String dump = originalMsg;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos, true);
        // A null cause leaves only the message text in the dump.
        if(Optional.ofNullable(cause).isPresent())
        	cause.printStackTrace(ps);
        dump = dump.concat(bos.toString());

    	boolean debugActive=false;
		assert debugActive = true;
		if (debugActive) {
			System.out.println(Bundle.MSG_EXCEPTION_STACK_TRACE(getClass().getName(), dump));
			
			if (logLevel == Level.ALL || logger.getLevel() == logLevel) {
				// The two booleans before forceOutputTabFocus are the reverse of those in the
				// message-only method. Only handleMessage is inside the try here.
				Message msg = new Message(Bundle.MSG_EXCEPTION_STACK_TRACE(getClass().getName(), dump),
						                      Bundle.MSG_EXCEPTION_STACK_TRACE_TITLE(),
						                       Color.red, false, true,forceOutputTabFocus);
				try {
					m_MsgMediator.handleMessage(msg, 5);
				}catch(java.lang.NoClassDefFoundError e) {}
			}
		}
		logger.log(logLevel, Bundle.MSG_EXCEPTION_STACK_TRACE(getClass().getName(), dump));
    }
    
    
    /**
     * Trace messages sent through this method reach the console and message window only when
     * assertions are enabled; AlwaysLogTraceMessage sets showAlways to go around that.
     */
    public static void LogDebugTraceMessage(String message, Optional<Color> textColor, Level logLevel, boolean forceOutputFocus) {
    	LazyHolder.INSTANCE.LogMessage(message,textColor,logLevel,false,false,forceOutputFocus);
    }

    public static void LogDebugTraceMessage(String message, Optional<Color> textColor, Level logLevel, boolean clearDisplay, boolean forceOutputFocus) {
    	LazyHolder.INSTANCE.LogMessage(message,textColor,logLevel,false,clearDisplay,forceOutputFocus);
    }
    
    public static void AlwaysLogTraceMessage(String message, Optional<Color> textColor, Level logLevel,boolean clearDisplay, boolean forceOutputFocus) {
    	LazyHolder.INSTANCE.LogMessage(message,textColor,logLevel,true,clearDisplay,forceOutputFocus);
    }
    
    /**
     * The message window title is always LogDebugMessages, and the text color falls back to black
     * when textColor is empty.
     */
    private
    void LogMessage(String message, Optional<Color> textColor, Level logLevel, boolean showAlways,boolean clearDisplay, boolean forceOutputTabFocus) {
    	boolean debugActive=false;
		assert debugActive = true;
		if (debugActive || showAlways) {
			System.out.println(message);				
			if (logLevel == Level.ALL || logger.getLevel() == logLevel) {
				Message msg = new Message(message,
					                        "LogDebugMessages",
					                        textColor.orElse(Color.black), clearDisplay,true,forceOutputTabFocus);
				try {
					m_MsgMediator.handleMessage(msg, 5);
				}catch(java.lang.NoClassDefFoundError e) {}
			}
		}
		logger.log(logLevel, message);
    }
    
    /**
     * The JVM creates INSTANCE on the first use of LazyHolder, under class initialization's own
     * locking, so every static method shares this one instance.
     */
    private static class LazyHolder {
        private static final MDBCommonExceptionTrapLogger INSTANCE = new MDBCommonExceptionTrapLogger();
    }
}
