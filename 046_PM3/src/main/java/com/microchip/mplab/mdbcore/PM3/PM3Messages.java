package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Queue;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 *  class offering functions for reporting Messages to the user
 *  for in PM3
 * 
 */
public class PM3Messages implements PM3MessagesInterface {
  protected Logger PM3Logger = Logger.getLogger("PM3TestLogger");
  protected ResourceBundle OutputStringsBundle; //the bundle we get strings from

  /**
   * create a instance of this class
   * 
   * @param ResourceBundleName the name of the string resource table for this object (language-specific)
   * @exception FileNotFoundException - if the resource name or bundle are not valid for any reason
   */
  public PM3Messages(String ResourceBundleName) throws FileNotFoundException {
    // A null or empty name falls back to the default PM3 output string bundle.
    if(ResourceBundleName != null && (ResourceBundleName.length() != 0)) {
      OutputStringsBundle = ResourceBundle.getBundle(ResourceBundleName); // throws MissingResourceExeption
    } else {
      OutputStringsBundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/PM3/PM3OutputMsgStrings");
    }
    if(OutputStringsBundle == null) {
      throw new FileNotFoundException();
    }

    // The title is read before any message is sent because every Message carries it; a missing key
    // throws out of the constructor.
    WindowTitle = OutputStringsBundle.getString("OUTPUTWIN_TITLE");
    // This first message goes only to the logger, since no mediator is set yet.
    OutputMessage("",false);
  }

  protected MessageMediator MsgMed = null;
  /**
   * Action 5 sends ordinary text; the link variants switch it to 6.
   */
  protected int MessageAction = 5;
  protected Color OutputWinMsgColor = Color.BLACK;
  protected String WindowTitle = "Uninitialized";
  /**
   * outputs a string to the message window with the current color
   * 
   * @param Message string to send to window
   * @return always false
   */
  public boolean OutputMessage(String Message, boolean PreceedingNewLine) {
    boolean RetVal = false;

    if(Message != null) {
      if(PreceedingNewLine) {
        // The preceding blank line is the recursive call with an empty message, which still emits
        // a newline.
        OutputMessage("",false);
      }
      // A newline is appended before logging and sending, so callers pass text without one.
      Message = Message + "\n";
      PM3Logger.info(Message);
      if(MsgMed != null){
        MsgMed.handleMessage(new Message(Message,WindowTitle,OutputWinMsgColor,false,false),MessageAction);
      }
    }
    return RetVal;
  }

  public boolean OutputMessage(Color MsgColor,String Message, boolean PreceedingNewLine) {
    // Colour and action are stored in fields and persist into later plain OutputMessage calls.
    OutputWinMsgColor = MsgColor;
    MessageAction = 5;
    return OutputMessage(Message, PreceedingNewLine);
  }

  /**
   * this is a convenience function use to place a standard black message into
   * the MPLAB MessageWindow
   *
   * @param Message
   * @return
   */
  public boolean OutputStandardMessage(String Message, boolean PreceedingNewLine) {
    OutputWinMsgColor = Color.BLACK;
    MessageAction = 5;
    return OutputMessage(Message, PreceedingNewLine);
  }

  /**
   * this is a convenience function use to place a standard Red message into
   * the MPLAB MessageWindow
   *
   * @param Message
   * @return
   */
  public boolean OutputErrorMessage(String Message, boolean PreceedingNewLine) {
    OutputWinMsgColor = Color.RED;
    MessageAction = 5;
    return OutputMessage(Message, PreceedingNewLine);
  }

  /**
   * this is a convenience function use to place a Blue link message into
   * the MPLAB MessageWindow
   *
   * @param Message
   * @return
   */
  public boolean OutputLinkMessage(String Message, boolean PreceedingNewLine) {
    OutputWinMsgColor = Color.BLUE;
    MessageAction = 6;
    return OutputMessage(Message, PreceedingNewLine);
  }

  /**
   * outputs a string key with a specific color to the connected message
   * mediator
   *
   * @param MsgColor
   * @param StringKey
   * @return
   */
  public boolean KeyOutputMessage(Color MsgColor,String StringKey, boolean PreceedingNewLine) {
    OutputWinMsgColor = MsgColor;
    MessageAction = 5;
    return OutputMessage(GetString(StringKey), PreceedingNewLine);
  }

  /**
   * this is a convenience function use to place a standard black message into
   * the MPLAB MessageWindow
   *
   * @param StringKey
   * @return
   */
  public boolean KeyOutputStandardMessage(String StringKey, boolean PreceedingNewLine) {
    OutputWinMsgColor = Color.BLACK;
    MessageAction = 5;
    return OutputMessage(GetString(StringKey), PreceedingNewLine);
  }

  /**
   * this is a convenience function use to place a standard Red message into
   * the MPLAB MessageWindow
   *
   * @param StringKey
   * @return
   */
  public boolean KeyOutputErrorMessage(String StringKey, boolean PreceedingNewLine) {
    OutputWinMsgColor = Color.RED;
    MessageAction = 5;
    return OutputMessage(GetString(StringKey), PreceedingNewLine);
  }

  /**
   * this is a convenience function use to place a Blue link message into
   * the MPLAB MessageWindow
   *
   * @param StringKey
   * @return
   */
  public boolean KeyOutputLinkMessage(String StringKey, boolean PreceedingNewLine) {
    OutputWinMsgColor = Color.BLUE;
    MessageAction = 6;
    return OutputMessage(GetString(StringKey), PreceedingNewLine);
  }

  /**
   * outputs a set of strings to the message window
   *
   * @param MessageQueue array of strings to send to window
   * @return
   */
  public boolean OutputMessages(Queue<String> MessageQueue) {
    boolean RetVal = false;
    String OutStr = null;
    Iterator<String> iter;

    if(MessageQueue != null) {
      iter = MessageQueue.iterator();
      // The queue is only iterated, never drained, and the string is logged before the newline is
      // added.
      while (MessageQueue != null && iter.hasNext()) {
        OutStr = iter.next();
        if(OutStr != null ) {
          PM3Logger.info(OutStr);
          OutStr = OutStr + "\n";
          if(MsgMed != null) {
            MsgMed.handleMessage(new Message(OutStr,WindowTitle,OutputWinMsgColor,false,false),MessageAction);
          }
        }
      }
    }
    return RetVal;
  }

  /**
   * Raise/Open the output widow (Tool Window)
   *
   */
  public void RaiseToolWindow() {
    if(MsgMed != null){
      MsgMed.handleMessage(new Message("",WindowTitle,OutputWinMsgColor,false,false,true),MessageAction);
    }
  }

  /**
   * retrieves string in current language
   *
   * @param StringKey
   * @return
   */
  public String GetString(String StringKey) {
    String RetStr = null;

    try {
      RetStr = OutputStringsBundle.getString(StringKey);
    }
    catch (Exception Ex) {
      // A missing key yields an empty string rather than an exception, so key-based output then
      // prints a blank line.
      RetStr = "";
    }

    return RetStr;
  }

  /**
   * function to call MPLAB dialog boxes
   * 
   * @param DialogType  type of dialog box
   * @param Title for Dialog
   * @param PropertyName property name passed to the dialog
   * @param Message1 to show in dialog
   * @return int response from the dialog
   */
  public int RaiseDialog(int DialogType, String Title, String PropertyName, String Message1) {
    // Needs a mediator set first, unlike the other outputs which skip a null MsgMed; action 12
    // raises the dialog and Title is not passed on.
    return MsgMed.handleMessage(new Message(Message1, "", PropertyName, DialogType),12);
  }


  public ResourceBundle GetBundle() {
    return OutputStringsBundle;
  }

  public void SetMessageMediator(MessageMediator MsgMediator) {
    MsgMed = MsgMediator;
  }
    /**
     * Prints to standard output only, bypassing the logger and the mediator.
     */
    public boolean OutputMessage(String Message) {
    boolean RetVal = false;

    System.out.print(Message);
    System.out.print("\n");
    return RetVal;
  }

  /**
   * @param logger the PM3Logger to set
   */
  public void SetPM3Logger(Logger logger) {
    PM3Logger = logger;
  }

  /**
   * @return the PM3Logger
   */
  public Logger GetPM3Logger() {
    return PM3Logger;
  }

  
}
