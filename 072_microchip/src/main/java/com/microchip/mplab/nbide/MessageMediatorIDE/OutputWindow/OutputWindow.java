/*
 * Writes a Message to a titled output tab as error text, plain text or coloured text, or as an
 * error line whose click listener is chosen by number.
 */
package com.microchip.mplab.nbide.MessageMediatorIDE.OutputWindow;

import com.microchip.mplab.mdbcore.MessageMediator.Message;

public interface OutputWindow {

  public void DisplayError(Message objMessage);
  
  public void DisplayMessage(Message objMessage);
  
  public void DisplayColor(Message objMessage);
  
  public void DisplayErrorLink(Message objMessage,int typeOfOutputListener);
  
}
