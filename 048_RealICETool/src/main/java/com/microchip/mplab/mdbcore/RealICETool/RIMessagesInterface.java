/*
 * Declares the operations for sending plain, colored, keyed and queued text to the tool's output
 * window, for looking up localized strings, and for raising dialogs. It also covers setting up the
 * logger, the message mediator and the message memos, so callers can depend on the contract
 * instead of a concrete class.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageMemo;

import java.awt.Color;
import java.util.Queue;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * <p>Interface for the RIMessage class
 **/
public interface RIMessagesInterface  {

   /**
    * PreceedingNewLine asks for an empty line to be sent before the message itself.
    */
   boolean OutputMessage(String Message, boolean PreceedingNewLine);
   boolean OutputMessageDirect(String Message);
   boolean OutputMessages(Queue<String> MessageQueue);

   /**
    * Key-based output methods rely on this lookup to turn a key into text.
    */
   String GetString(String StringKey);
   Logger GetRILogger();
   void SetRILogger(Logger _logger);

   void SetMessageMediator(MessageMediator MsgMediator);
   void SetMemos(SuppressibleMessageMemo Global, SuppressibleMessageMemo Project);

   /**
    * Each queued entry goes out as its own line in the error color.
    */
   boolean OutputErrorMessages(Queue<String> MessageQueue);
   boolean OutputMessage(Color MsgColor, String Message, boolean PreceedingNewLine);
   boolean OutputStandardMessage(String Message, boolean PreceedingNewLine);
   boolean OutputErrorMessage(String Message, boolean PreceedingNewLine);
   boolean OutputLinkMessage(String Message, boolean PreceedingNewLine);
   
   /**
    * The Key variants take a bundle key rather than literal text.
    */
   boolean KeyOutputMessage(Color MsgColor, String StringKey, boolean PreceedingNewLine);
   boolean KeyOutputStandardMessage(String StringKey, boolean PreceedingNewLine);
   boolean KeyOutputErrorMessage(String StringKey, boolean PreceedingNewLine);
   boolean KeyOutputLinkMessage(String StringKey, boolean PreceedingNewLine);
   void RaiseToolWindow();
   /**
    * The returned int is whatever the mediator reports for the dialog.
    */
   int RaiseDialog(int DialogType, String Title, String PropertyName, String Message);
   
   ResourceBundle GetBundle();
}
