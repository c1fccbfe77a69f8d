package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;

import java.awt.Color;
import java.util.Queue;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * Contract for message output; the implementation above returns false from plain outputs and true
 * from progress outputs.
 */
public interface PM3MessagesInterface
{
  public boolean OutputMessage(String Message, boolean PreceedingNewLine); // displays on normal message. (writes text to output window)
  /**
   * Prints a string message to standard output.
   *
   * @param	Message		String Message to be printed.
   * @return		    Boolean result of the output.
   */
  public boolean OutputMessage(String Message);
  public boolean OutputMessages(Queue<String> MessageQueue);

  // Looks up a message string by its key
  public String GetString(String stringKey);

  public Logger GetPM3Logger();
  public void SetPM3Logger( Logger logger );
  public void SetMessageMediator(MessageMediator msgMediator);
  /**
   * The color stays in effect for later calls that do not pass a color.
   */
  public boolean OutputMessage(Color msgColor, String message, boolean precedingNewLine);
  public boolean OutputStandardMessage(String message, boolean precedingNewLine);
  public boolean OutputProgressMessage(String message);
  public boolean OutputFWMessage(String message);
  public boolean OutputErrorMessage(String message, boolean precedingNewLine);
  public boolean OutputLinkMessage(String message, boolean precedingNewLine);
  public boolean KeyOutputMessage(Color msgColor, String stringKey, boolean precedingNewLine);
  public boolean KeyOutputStandardMessage(String stringKey, boolean precedingNewLine);
  public boolean KeyOutputErrorMessage(String stringKey, boolean precedingNewLine);
  public boolean KeyOutputLinkMessage(String stringKey, boolean precedingNewLine);
  public void RaiseToolWindow();
  public int RaiseDialog(int dialogType, String title, String propertyName, String message);
  public ResourceBundle GetBundle();
}
