/*
 * Unchecked exception whose message is the text stored under the ErrorType constant's name in a
 * resource bundle, optionally followed by caller detail and a cause. Every constructor also logs
 * the base description at SEVERE with a fixed header; the extra detail goes only into the message.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.ResourceBundle;
import java.util.logging.Level;

public class StreamingDataException extends RuntimeException
{
   private static String LogErrorHeader = "StreamingDataModule Error: ";
   
   public enum ErrorType
   {
      OUT_OF_SEQUENCE,
      UNRECOGNIZED_TAG,
      TRACE_FILE_IO_ERROR,
      RESULT_ERROR;
      String getErrorDescription()
      {
         // The bundle is loaded on each call, twice per constructor; a constant with no bundle
         // entry makes getString throw MissingResourceException.
         ResourceBundle bundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/StreamingDataExceptionStrings");
         return bundle.getString(toString());
      }
   }
   
   public StreamingDataException(ErrorType eType)
   {
      super(eType.getErrorDescription());
      MPLABLogger.mplog.log(Level.SEVERE, LogErrorHeader+eType.getErrorDescription());  
   }
   
   public StreamingDataException(ErrorType eType, String moreDesc)
   {
      super(eType.getErrorDescription() + moreDesc);
      MPLABLogger.mplog.log(Level.SEVERE, LogErrorHeader+eType.getErrorDescription());  
   }
   
   public StreamingDataException(ErrorType eType, Exception e)
   {
      super(eType.getErrorDescription(), e);
      MPLABLogger.mplog.log(Level.SEVERE, LogErrorHeader+eType.getErrorDescription());  
   }
   
   public StreamingDataException(ErrorType eType, String moreDesc, Exception e)
   {
      super(eType.getErrorDescription() + moreDesc, e);
      MPLABLogger.mplog.log(Level.SEVERE, LogErrorHeader+eType.getErrorDescription());      
   }
}
