/*
 * Frames commands for an Atmel Mk3 tool, exchanges them over an EventLink, and unwraps replies and
 * polled events. execCommand prefixes the payload with a start byte, protocol version, big-endian
 * 16-bit sequence number and handler id. It writes the frame, reads one reply, checks its size,
 * start byte and echoed sequence number, then advances the counter. getEvent polls for an event
 * frame and turns it into an Mk3Event holding the handler id and payload. The sequence number is
 * the only mutable state, and it advances only after a reply passes every check.
 */
package com.microchip.mplab.libs.atmelice.implementations.transport;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.interfaces.EventLink;
import com.microchip.mplab.logger.logqueue.LogQueue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/** the Mk3Transport class is responsible for serializing/deserializing
 *  commands/responses for/from the Atmel Mk3 protocol. All commands that are
 *  sent to an Atmel Mk3 tool pass through this class via execCommand. Events
 *  are gathered via getEvent */

public class Mk3Transport {
  // Constants used by the Mk3Transport for framing
  static final int START_OF_FRAME       = 0x0E;
  static final int PROTOCOL_VERSION     = 0x00;
  static final int COMMAND_HEADERSIZE   = 4;
  static final int EVENT_HEADERSIZE     = 4;
  static final int RESPONSE_HEADERSIZE  = 3;
  static final int EVENT_HANDLER_SIZE   = 1;

  protected static final int MAX_MESSAGESIZE = 0x10000;
  /**
   * The counter wraps from 0xFFFF back to 0, matching the two-byte sequence field.
   */
  protected static final int LAST_SEQUENCENUMBER = 0xFFFF;

  protected int sequenceNumber = 0;

    // The interface used to move the bytes from/to the Atmel Mk3 tool
  protected EventLink com;
  private final Mk3TransportLogger logger;

  public Mk3Transport(EventLink com, LogQueue<String> logQueue) {
    this.com = com;
    this.logger = new Mk3TransportLogger(logQueue);
  }

  public Mk3Transport(EventLink com) {
    this.com = com;
    this.logger = new Mk3TransportLogger();
  }

  public byte[] execCommand(byte handlerId, byte[] command) throws RI4ControllerException {
    logger.log(handlerId, command, Mk3TransportLogger.LogDirection.OUT);
    // For sequence 0x0102, handler 0x12 and payload {0xAA}, the frame is 0E 00 01 02 12 AA.
    byte[] framedCommand = new byte[COMMAND_HEADERSIZE+EVENT_HANDLER_SIZE+command.length];
    framedCommand[0] = (byte)START_OF_FRAME;
    framedCommand[1] = (byte)PROTOCOL_VERSION;
    framedCommand[2] = (byte)(sequenceNumber >>> 8);
    framedCommand[3] = (byte)(sequenceNumber & 0xFF);
    framedCommand[4] = handlerId;

    System.arraycopy(command, 0, framedCommand, 5, command.length);

    com.write(framedCommand);
    byte[] framedResponse = com.read();
    // A failed check throws before updateSequenceNumber, so the counter keeps its value.
    checkResponseFraming(framedResponse);

    updateSequenceNumber();

    // A reply's header is the start byte plus two sequence bytes, followed by one handler byte. A
    // 6-byte reply yields 2 payload bytes, a 4-byte one an empty array. Replies of 3 bytes or
    // fewer return empty and are not logged.
    if (framedResponse.length <= RESPONSE_HEADERSIZE) {
      return new byte[0];           // empty response
    } else {
      int dataLength = framedResponse.length-RESPONSE_HEADERSIZE-EVENT_HANDLER_SIZE;
      byte[] response = new byte[dataLength];
      System.arraycopy(framedResponse, RESPONSE_HEADERSIZE+EVENT_HANDLER_SIZE,
        response, 0, dataLength);
      logger.log(handlerId, response, Mk3TransportLogger.LogDirection.IN);
      return response;
    }
  }

  void updateSequenceNumber() {
    if (sequenceNumber == LAST_SEQUENCENUMBER) {
      sequenceNumber = 0;
    } else {
      ++sequenceNumber;
    }
  }

  public Optional<Mk3Event> getEvent() throws RI4ControllerException {
    byte[] framedEvent = com.receiveAvrEvent();
    // A null frame, or one too short to hold the 4-byte header and handler byte, yields an empty
    // Optional rather than an error.
    if (framedEvent != null && framedEvent.length >= EVENT_HEADERSIZE + 1) {
      checkEventFraming(framedEvent);
      logger.log(framedEvent, Mk3TransportLogger.LogDirection.EVENT);
      // The handler id sits at index 4; everything after it is the payload.
      byte handlerId = framedEvent[EVENT_HEADERSIZE];
      int payloadSize = framedEvent.length-EVENT_HEADERSIZE-1;
      if(payloadSize == 0) {
        return Optional.of( new Mk3Event(handlerId));
      } else {
        byte[] evt = new byte[payloadSize];
        System.arraycopy(framedEvent, EVENT_HEADERSIZE+1,
          evt, 0, evt.length);
        return Optional.of(
          new Mk3Event(handlerId, evt));
      }
    } else {
        return Optional.empty();
    }
  }

  void checkResponseFraming(byte[] framedMessage) throws RI4ControllerException {
    checkFrameSize(framedMessage);
    checkStartOfFrameMark(framedMessage);
    checkSequenceNumber(framedMessage);
  }

  void checkEventFraming(byte[] framedMessage) throws RI4ControllerException {
    checkFrameSize(framedMessage);
    checkStartOfFrameMark(framedMessage);
  }

  private void checkSequenceNumber(byte[] framedMessage) throws RI4ControllerException {
      // Bytes 1 and 2 are read big-endian and masked to 0..65535 so they compare with the unsigned
      // counter.
      int seqno = getUnsignedShort(framedMessage, 1);
      if (seqno != this.sequenceNumber) {
          throw new RI4ControllerException(RI4EnumExceptions.ProtocolError,
                  Bundle.UnexpectedSequenceNumber());
      }
  }

  private int getUnsignedShort(byte[] framedMessage, int index) {
      return ByteBuffer.wrap(framedMessage).order(ByteOrder.BIG_ENDIAN)
                             .getShort(index) & 0xffff;
      }

  private static void checkStartOfFrameMark(byte[] framedMessage) throws RI4ControllerException {
    if (framedMessage[0] != START_OF_FRAME) {
      throw new RI4ControllerException(RI4EnumExceptions.ProtocolError,
        Bundle.BadMessageStart());
    }
  }

  private static void checkFrameSize(byte[] framedMessage) throws RI4ControllerException {
    int size = framedMessage.length;
    // Three bytes are enough for the start mark and the two sequence bytes read by the later
    // checks.
    if (size < (RESPONSE_HEADERSIZE)) {
      throw new RI4ControllerException(RI4EnumExceptions.ProtocolError,
        Bundle.ShortPacketReceived());
    }
  }
}
