/*
 * Sends bootloader commands over the data channel of an RI4ComInterface and checks how each reply
 * is framed. execCommand appends SYNC_CRC_EOP to the command, sends it, and reads one reply into a
 * buffer of MAX_MESSAGE_SIZE bytes. It then passes the reply to validateFraming, which requires
 * RESP_BLDR_INSYNC as the first byte and RESP_BLDR_OK or RESP_BLDR_NOSLAVE as the last. The caller
 * gets the reply with only the leading sync byte removed, so the trailing status byte stays in the
 * returned array. A failed send or a framing mismatch is thrown as a FatalError
 * RI4ControllerException.
 */
package com.microchip.mplab.libs.atmelice.implementations.transport;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class AvrBldrTransport {
  public static final byte RESP_BLDR_OK = (byte) 0x10;
  public static final byte RESP_BLDR_FAILED = (byte) 0x11;
  public static final byte RESP_BLDR_UNKNOWN = (byte) 0x12;
  public static final byte RESP_BLDR_INSYNC = (byte) 0x14;
  public static final byte RESP_BLDR_NOSYNC = (byte) 0x15;
  public static final byte RESP_BLDR_NOSLAVE = (byte) 0x16;
  public static final byte SYNC_CRC_EOP = (byte) 0x20;

  private final RI4ComInterface com;
  
  /**
   * One byte serves both directions: the SYNC_CRC_EOP trailer added on send and the leading sync
   * byte stripped from the reply.
   */
  private static final byte HEADER_SIZE = 1;
  /**
   * Receive buffer size, one more than the largest unsigned 16-bit value.
   */
  private static final int MAX_MESSAGE_SIZE = 65535 + 1;

  public AvrBldrTransport(RI4ComInterface com) {
    this.com = com;
  }

  public byte[] execCommand(byte[] command) throws RI4ControllerException {
    // Frame the command sent
    byte[] framedCommand = ByteBuffer.allocate(command.length + HEADER_SIZE)
        .put(command)
        .put(SYNC_CRC_EOP)
        .array()   ;

    // Send reports failure as false, and the code throws before any receive is attempted.
    if (!com.Send(RI4ComInterface.ComChannel.data, framedCommand, framedCommand.length)) {
      throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.FailedToSendCommand());
    }
    
    byte[] fullResponse = new byte[MAX_MESSAGE_SIZE];
    int received = com.Receive(RI4ComInterface.ComChannel.data, fullResponse, fullResponse.length);
    // Only the received bytes are kept, so a five-byte reply gives a five-byte framedResponse.
    byte[] framedResponse = Arrays.copyOfRange(fullResponse, 0, received);
    
    validateFraming(framedResponse);
    
    // The header is stripped but the status trailer is kept: a reply of INSYNC, d, OK returns d,
    // OK.
    return Arrays.copyOfRange(framedResponse, HEADER_SIZE, framedResponse.length);
  }

  @SuppressWarnings("DuplicatedCode")
  private static void validateFraming(byte[] framedMessage) throws RI4ControllerException {
    if (framedMessage.length < 1) {
      throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.ShortPacketReceived());
    }
    if (framedMessage[0] != RESP_BLDR_INSYNC) {
      throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.BootloaderNotInSync());
    }
    if (framedMessage[framedMessage.length - 1] == RESP_BLDR_FAILED) {
      throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.BootloaderFailed());
    }
    // A one-byte INSYNC reply passes the first two checks but fails here, because its last byte is
    // not an accepted status.
    if (framedMessage[framedMessage.length - 1] != RESP_BLDR_OK && framedMessage[framedMessage.length - 1] != RESP_BLDR_NOSLAVE) {
      throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.BootloaderFailed());
    }
  }

}
