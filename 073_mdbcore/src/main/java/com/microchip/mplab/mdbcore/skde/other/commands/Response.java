package com.microchip.mplab.mdbcore.skde.other.commands;

import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;

/**
 * General Response (see Command) 
 * 
 */

public class Response extends ByteDataClass {
      
  /**
   * Every response is read as a fixed 16-byte block, even when fewer bytes carry meaning.
   */
  private static final byte RESP_SIZE=16;
  
 
  protected byte cmd;
  protected byte status;
  protected byte [] responseBuffer=new byte[RESP_SIZE];
  
/*********************************************************************************************************************/
  public Response(Command.CommandVal cmdVal) {
    cmd= cmdVal.getValue();
 }
 
/*********************************************************************************************************************/
    // Low level response
    //byte 0 == echo of the cmd for which the Response pertains
    //byte 1 == status, bool: 0 ==failed, anything else == success
   // byte 2,... (extra status specific to the cmd) 
 
/*********************************************************************************************************************/
    public boolean isCmdEchoOK() {
      // A mismatch means the reply belongs to another command, so the caller treats it as failed
      // even if the status byte is nonzero.
      return responseBuffer[0]==cmd; 
    }
    
/*********************************************************************************************************************/
    public byte getStatus() {
      return responseBuffer[1];
    }
 
/*********************************************************************************************************************/
    public boolean isOk() {
       // Any nonzero status is success, negative bytes included.
       return getStatus()!=0;
     }

/*********************************************************************************************************************/
    public byte [] getResponseBuffer() {
      return responseBuffer;
    }
}
