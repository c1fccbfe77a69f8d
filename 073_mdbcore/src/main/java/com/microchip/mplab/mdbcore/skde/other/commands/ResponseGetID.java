/*
 * Overrides isOk to always report success, so callers rely only on the echo; the id is read as an
 * int starting at byte 1, where the base class keeps status.
 */
package com.microchip.mplab.mdbcore.skde.other.commands;

/**
 * Response to the Get ID command 
 * 
 */

public class ResponseGetID extends Response {
  
  @SuppressWarnings("empty-statement")
  public ResponseGetID() {
      super(Command.CommandVal.MYSTAMP_CMD_GET_DEV_ID);
  }
  
  @Override
  public boolean isOk() {
      return true;
  }
/*********************************************************************************************************************/
  public int getID() {
       return ExtractIntFromBuffer(responseBuffer, 1, true);
   }
  
  
}
