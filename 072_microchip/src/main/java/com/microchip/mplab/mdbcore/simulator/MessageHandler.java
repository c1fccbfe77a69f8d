/*
 * Sends simulator text to the IDE output window through a MessageMediator found with the default
 * NetBeans Lookup. Every message carries the "Simulator" window id and a colour picked by kind:
 * black for messages, magenta for warnings, red for errors. Each output method takes the same
 * steps: echo the text to standard output when the data store's debug flag is on, pass a Message
 * with a trailing newline to handleMessage with a second argument of 5, then log the text at fine
 * level. Enum-keyed texts come from the package resource bundle, and any exception in these steps
 * is caught and dropped, so callers never see a failure.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;

import java.awt.Color;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.openide.util.Lookup;

public class MessageHandler
{
    /**
     * Window id passed in every Message, so all output of this class goes to the same destination.
     */
    protected static final String WINDOW_ID = "Simulator"; //NOI18N
    /**
     * Set once in the constructor; if the lookup finds no mediator it stays null, and the
     * resulting exception in each output call is swallowed by that call's catch.
     */
    protected MessageMediator messageMediator = null;
    /**
     * Only its debug flag is read here; a null store makes every output call fail at the echo test
     * inside the try, so nothing is sent or logged.
     */
    protected SimulatorDataStore dataStore = null;

    /**
     * Informational texts; each constant's name is its resource bundle key.
     */
    public static enum MESSAGE
    {
        MSG_RUNNING,
        MSG_STEPPING;
        
        public String getMessage()
        {
            String retVal = null;

            try {
                // Looks the bundle up on every call and uses toString(), which for an enum is the
                // constant name, as the key; a missing key leaves retVal null, and callers that
                // append a newline then send the text "null".
                retVal = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/simulator/Bundle").getString(this.toString());
            } catch(MissingResourceException e)
            {
                ;
            }
            
            return retVal;
        }
    }



    /**
     * Warning keys grouped by a prefix per area; each name must match a key in the same bundle or
     * getMessage returns null.
     */
    public static enum WARNING 
    {
        SIM32_W001_ODD_WORDACCESS,
        SIM32_W002_UNIMPLEMENTED_RAMACCESS,
        SIM32_W003_UNIMPLEMENTED_PROMACCESS,
        
        ADC_W001_NO_STIMULUS_FILE,
        ADC_W002_GO_DONE_BIT,
        ADC_W003_MINIMUM_2_TAD,
        ADC_W004_TAD_TOO_SMALL,
        ADC_W005_UNEXPECTED_TRANSITION,
        ADC_W006_SAMP_TIME_TOO_SHORT,
        ADC_W007_NO_PINS_SCANNED,
        ADC_W008_UNSUPPORTED_CLOCK_SOURCE,
        ADC_W101_PIN_DIGITAL_IO,
        ADC_W102_PIN_OUPUT,
        ADC_W103_PIN_INVALID_CHANNEL,
        ADC_W104_BAND_GAP_NOT_SUPPORTED,
        ADC_W105_RESERVED_SSRC,
        
        WARN001_FAILED_TO_INIT_TOOL,
	WARN002_UPDATE_FAILED,
	WARN003_PERIPH_MISSING,
	WARN004_PERIPH_FAILED,
        
        UART_W001_TX_OVERFLOW,
        UART_W002_TX_CAPTUREFILE,
        UART_W003_TX_INVALIDINTERRUPTMODE,
        UART_W004_RX_EMPTY_QUEUE,
        
        TIMER_W001_GATE_AND_EXTCLOCK_ENABLED,
        TIMER_W002_NO_PIN_AVAILABLE,
        TIMER_W003_INVALID_CLOCK_SOURCE,
        
        CORE_DO_LOOP_STACK_OVERFLOW,
        CORE_DO_LOOP_STACK_UNDERFLOW,
        
        INPUTCAPTURE_W001_TMR3_UNAVAILABLE,
        INPUTCAPTURE_W002_CAPTURE_EMPTY,
        
        DMA_W001_PERIPH_NOT_AVAIL,
        DMA_W002_INVALID_IRQ,
        DMA_W003_INVALID_SFR,
        DMA_W004_INVALID_DMA_ADDR,
        DMA_W005_IRQ_DIR_MISMATCH,
        
        PPS_MISSING_SFR,
        PPS_MISSING_PPS,
        PPS_MISSING_VIRT_PIN;

	/**
	 * Same lookup as MESSAGE.getMessage: the bundle is read on each call and null comes back when
	 * the key is absent.
	 */
	public String getMessage()
	{
		String retVal = null;

		try {
			retVal = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/simulator/Bundle").getString(this.toString());
		} catch(MissingResourceException e)
		{
			;
		}

		return retVal;
	}
        
    };
    
    /**
     * Colours handed to each Message so the window can tell the kinds apart: outputWarning uses
     * WARNING_COLOR, outputError ERROR_COLOR, and outputMessage and forceFocus MESSAGE_COLOR.
     */
    public static final Color WARNING_COLOR = Color.MAGENTA;
    public static final Color MESSAGE_COLOR = Color.BLACK;
    public static final Color ERROR_COLOR = Color.RED;
    
    public MessageHandler(SimulatorDataStore dataStore)
    {
        this.dataStore = dataStore;
        
        messageMediator = Lookup.getDefault().lookup(MessageMediator.class);
    }

    /**
     * Sends an empty message whose sixth constructor argument is true, the only call here that
     * passes one; there is no newline, no echo and no log entry.
     */
    public void forceFocus()
    {
        try
        {
            messageMediator.handleMessage(new Message("", //NOI18N
                    WINDOW_ID, 
                    MESSAGE_COLOR,
                    false,
                    false,
                    true), 5);
        } catch(Exception e)
        {
            ;
        }
    }
    
    /**
     * Sends the bundle text for message; getMessage runs up to three times, once for the echo,
     * once for the window and once for the log.
     */
    public void outputMessage(MESSAGE message)
    {
        try
        {
            if(dataStore.getDebugOn()) System.out.println(message.getMessage());
            
            messageMediator.handleMessage(new Message(message.getMessage() + "\n", //NOI18N
                    WINDOW_ID, 
                    MESSAGE_COLOR,
                    false,
                    false), 5);
            
            MPLABLogger.mplog.fine(message.getMessage());
        } catch(Exception e)
        {
            ;
        }
    }
    /**
     * Same steps as the enum form but with caller text, so no bundle lookup takes place.
     */
    public void outputMessage(String message)
    {
        try
        {
            if(dataStore.getDebugOn()) System.out.println(message);
            
            messageMediator.handleMessage(new Message(message + "\n", //NOI18N
                    WINDOW_ID, 
                    MESSAGE_COLOR,
                    false,
                    false), 5);
            MPLABLogger.mplog.fine(message);
        } catch(Exception e)
        {
            ;
        }
    }
    
    /**
     * Same steps as outputMessage, but the window text is drawn in WARNING_COLOR.
     */
    public void outputWarning(WARNING warning)
    {
        try
        {
            if(dataStore.getDebugOn()) System.out.println(warning.getMessage());
            
            messageMediator.handleMessage(new Message(warning.getMessage() + "\n", //NOI18N
                    WINDOW_ID, 
                    WARNING_COLOR,
                    false,
                    false), 5);
            MPLABLogger.mplog.fine(warning.getMessage());
        } catch(Exception e)
        {
            ;
        }
    }
    
    /**
     * The window text is the warning followed directly by supplemental with no separator, so the
     * caller must supply any leading space; the echo and the log get only the warning text.
     */
    public void outputWarning(WARNING warning, String supplemental)
    {
        try
        {
            if(dataStore.getDebugOn()) System.out.println(warning.getMessage());
            
            messageMediator.handleMessage(new Message(warning.getMessage() + supplemental + "\n", //NOI18N
                    WINDOW_ID, 
                    WARNING_COLOR,
                    false,
                    false), 5);
            MPLABLogger.mplog.fine(warning.getMessage());
        } catch(Exception e)
        {
            ;
        }
    }
    
    
    public void outputWarning(String warning)
    {
        try
        {
            if(dataStore.getDebugOn()) System.out.println(warning);
            
            messageMediator.handleMessage(new Message(warning + "\n", //NOI18N
                    WINDOW_ID, 
                    WARNING_COLOR,
                    false,
                    false), 5);
            MPLABLogger.mplog.fine(warning);
        } catch(Exception e)
        {
            ;
        }
    }
    
    /**
     * Error counterpart of outputWarning(WARNING), taking its text from the fail type.
     */
    public void outputError(SimulatorException.FailType failType)
    {
        try
        {
            if(dataStore.getDebugOn()) System.out.println(failType.getMessage());
            
            messageMediator.handleMessage(new Message(failType.getMessage() + "\n", //NOI18N
                    WINDOW_ID, 
                    ERROR_COLOR,
                    false,
                    false), 5);
            MPLABLogger.mplog.fine(failType.getMessage());
        } catch(Exception e)
        {
            ;
        }
    }
    
    /**
     * Outputs the fail type's message followed by the exception's message.
     */
    public void outputError(SimulatorException.FailType failType, Exception exception)
    {
        // Goes through outputError(String), which adds the newline, echo and log; an exception
        // with no message adds the word null.
        outputError(failType.getMessage() + " " + exception.getMessage()); //NOI18N
    }

    /**
     * Sends the exception message, then one red line per stack frame indented by three spaces;
     * only the message goes to the log, and an exception while sending drops the remaining frames.
     */
    public void outputError(Exception exception)
    {
        try
        {
            if(dataStore.getDebugOn()) System.out.println(exception.getMessage());
            
            messageMediator.handleMessage(new Message(exception.getMessage() + "\n", //NOI18N
                    WINDOW_ID, 
                    ERROR_COLOR,
                    false,
                    false), 5);
            MPLABLogger.mplog.fine(exception.getMessage());
            
            for(StackTraceElement ste : exception.getStackTrace())
            {
                if(dataStore.getDebugOn()) System.out.println("   " + ste.toString()); //NOI18N
                
		messageMediator.handleMessage(new Message("   " + ste.toString() + "\n", //NOI18N
		                WINDOW_ID, 
		                ERROR_COLOR,
		                false,
		                false), 5);
            }
        } catch(Exception e)
        {
            ;
        }
    }
    
    /**
     * Plain-text error sink, also where outputError(FailType, Exception) ends up.
     */
    public void outputError(String error)
    {
	try
	{
	    if(dataStore.getDebugOn()) System.out.println(error);
	    
	    messageMediator.handleMessage(new Message(error + "\n", //NOI18N
                    WINDOW_ID, 
                    ERROR_COLOR,
                    false,
                    false), 5);
	    MPLABLogger.mplog.fine(error);
	} catch(Exception e)
	{
	    ;
	}
    }
}
