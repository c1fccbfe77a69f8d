package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;

import java.awt.Color;
import java.util.Queue;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * Interface describing OutputMessage for in PM3classes used to report messages
 * to the end user
 * 
 */
public interface PM3MessagesInterface {
    /**
     * outputs a string to the message window
     * 
     * @param Message string to send to window
     * @param PreceedingNewLine output an empty line first
     * @return
     */
    boolean OutputMessage(String Message, boolean PreceedingNewLine);
    /**
     * Single-argument form with no colour or window target; the returned flag carries no status.
     */
    boolean OutputMessage(String Message);

    /**
     * Sends each non-null string in queue order with the current colour, leaving the queue
     * unchanged.
     */
    boolean OutputMessages(Queue<String> MessageQueue);
    /**
     * Returns the text for a key in the current language bundle, or an empty string if the key is
     * missing.
     */
    String GetString(String StringKey);
    Logger GetPM3Logger();
    void SetPM3Logger(Logger logger);
  
    public void SetMessageMediator(MessageMediator MsgMediator);
    /**
     * Colour and action set by this and the other coloured variants remain in effect for later
     * plain calls.
     */
    public boolean OutputMessage(Color MsgColor,String Message, boolean PreceedingNewLine);
  public boolean OutputStandardMessage(String Message, boolean PreceedingNewLine);
  public boolean OutputErrorMessage(String Message, boolean PreceedingNewLine) ;
  public boolean OutputLinkMessage(String Message, boolean PreceedingNewLine);
  public boolean KeyOutputMessage(Color MsgColor,String StringKey, boolean PreceedingNewLine);
  public boolean KeyOutputStandardMessage(String StringKey, boolean PreceedingNewLine);
  public boolean KeyOutputErrorMessage(String StringKey, boolean PreceedingNewLine);
  public boolean KeyOutputLinkMessage(String StringKey, boolean PreceedingNewLine);
  public void RaiseToolWindow();
  /**
   * The return value is the user's response from the dialog.
   */
  public int RaiseDialog(int DialogType, String Title, String PropertyName, String Message1);
    ResourceBundle GetBundle();

}
