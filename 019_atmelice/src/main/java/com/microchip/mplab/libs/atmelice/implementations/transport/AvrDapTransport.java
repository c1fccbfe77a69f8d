/*
 * Carries AVR command, response and event traffic over a packet link as small request packets
 * tagged 0x80, 0x81 or 0x82. write splits data into fragments of the packet size minus a 4-byte
 * header and sends each fragment through avrCmd, pausing and resending whenever a fragment is
 * refused. read polls avrRsp and appends fragment payloads until the last fragment arrives, empty
 * polls run out, or 64 KiB is filled. Every exchange goes through execDapCommand, which holds the
 * com object's monitor across send and receive so that two threads cannot interleave their
 * requests and replies on one link.
 */
package com.microchip.mplab.libs.atmelice.implementations.transport;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.interfaces.AIceNativeComInterface;
import com.microchip.mplab.libs.atmelice.interfaces.DapProtocol;
import com.microchip.mplab.libs.atmelice.interfaces.EventLink;

import java.nio.ByteBuffer;

@SuppressWarnings("WeakerAccess")
public class AvrDapTransport implements EventLink, DapProtocol {
  private final AIceNativeComInterface com;

  protected static final int DAP_AVR_CMD_GIVE_ME_MORE = 0x00;
  protected static final int DAP_AVR_CMD_EXECUTING = 0x01;

  /**
   * Cap on the response that read assembles: 65536 bytes.
   */
  protected static final int DAP_AVR_RSP_MAX_RESPONSE_SIZE = 0x1_0000;
  protected static final int DAP_EMPTY_PACKET_RETRY = 200;
  /**
   * Number of consecutive empty polls read allows before it throws; the count resets whenever a
   * fragment arrives.
   */
  protected static final int DAP_AVR_RSP_EMPTY_READ_MAX = 15;
  protected static final int DAP_AVR_RSP_BLOCKED_WRITES_MAX = 100;
  /**
   * The bytes before the payload in an outgoing command: the id, the fragment byte and a 16-bit
   * length.
   */
  protected static final int DAP_PACKET_HEADER_SIZE = 4;
  /**
   * write refuses data that would need this many fragments or more, so at most 14 go out, because
   * each fragment number must fit in a nibble.
   */
  protected static final int DAP_MAX_FRAGMENTS = 15;

  private final int AVR_CMD_RESPONSE_HEADER_LENGTH = 2;
  private final int AVR_RSP_HEADER_SIZE = 4;
  /**
   * A fragment-info byte of zero in a response poll means the device had no data pending.
   */
  private final int FRAGMENT_0_OF_0 = 0;
  /**
   * Only three header bytes precede an event payload, which is why receiveAvrEvent subtracts one
   * when it uses this value.
   */
  private final int AVR_EVT_HEADER_SIZE = 4;

  public AvrDapTransport(AIceNativeComInterface com) {
    this.com = com;
  }

  /**
   * Example: with a 64-byte packet, FRAG_SIZE is 60, so 150 bytes become ceil(150/60) = 3
   * fragments of 60, 60 and 30 bytes, numbered 1 to 3 out of 3.
   */
  @Override
  public void write(byte[] data) throws AvrDapTransportException {
    int bytesLeft = data.length;
    int currFragment = 1;
    int bytesSent = 0;
    int FRAG_SIZE = com.GetPacketSize() - DAP_PACKET_HEADER_SIZE;
    if (FRAG_SIZE <= 0) {
      throw new AvrDapTransportException(RI4EnumExceptions.CouldNotSend, Bundle.NoSpaceInPacketForData());
    }
    // Empty data gives zero fragments, so the loop never runs and nothing is sent.
    int noOfFragments = (int) Math.ceil((double) data.length / FRAG_SIZE);
    byte[] frag;
    int dataRefusedCount = 0;
    if (noOfFragments >= DAP_MAX_FRAGMENTS) {
      throw new AvrDapTransportException(RI4EnumExceptions.CouldNotSend, Bundle.DataTooLargeToSendOverDAP());
    }

    while (currFragment <= noOfFragments) {

      int fragSize = Math.min(bytesLeft, FRAG_SIZE);
      frag = new byte[fragSize];
      System.arraycopy(data, bytesSent, frag, 0, fragSize);

      // The counters advance only when the fragment is accepted; otherwise the same fragment is
      // resent after the pause.
      if (avrCmd(frag, currFragment, noOfFragments)) {
        bytesLeft -= fragSize;
        bytesSent += fragSize;
        currFragment += 1;
        dataRefusedCount = 0;
      } else {
        dataRefusedCount = 1;
        if (dataRefusedCount < DAP_AVR_RSP_BLOCKED_WRITES_MAX) {
          // Back off before retrying.
          try {
            Thread.sleep(20 * dataRefusedCount);
          } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
          }
        } else {
          throw new AvrDapTransportException(Bundle.CmdDoesNotAcceptData());
        }
      }
    }
  }

  /**
   * An empty poll triggers a growing pause: 30 ms after the first, 50 ms after the second, and so
   * on. The fifteenth consecutive empty poll throws. The result is trimmed to exactly the bytes
   * received.
   */
  @Override
  public byte[] read() throws AvrDapTransportException {
    byte[] response = new byte[DAP_AVR_RSP_MAX_RESPONSE_SIZE];
    int bytesReceived = 0;
    int emptyReads = 0;
    while (bytesReceived < DAP_AVR_RSP_MAX_RESPONSE_SIZE && emptyReads < DAP_EMPTY_PACKET_RETRY) {
      // Still space in response and not too many empty reads
      int bytesRemaining = DAP_AVR_RSP_MAX_RESPONSE_SIZE - bytesReceived;
      AvrRspResult result = avrRsp();
      if (result == null) {
        // Got no data
        emptyReads += 1;
        if (emptyReads < DAP_AVR_RSP_EMPTY_READ_MAX) {
          // Slowly back off if too many empty reads
          try {
            Thread.sleep(10 + 20 * emptyReads);
          } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
          }
        } else {
          throw new AvrDapTransportException(Bundle.RspReturnsNoData());
        }
      } else {
        // Got some data!
        int bytesToCopy = Math.min(bytesRemaining, result.size());
        result.copyTo(response, bytesReceived, bytesToCopy);
        bytesReceived += bytesToCopy;
        emptyReads = 0;
        // Ends the read when the fragment index equals the fragment count, for example fragment 3
        // of 3.
        if (result.isLastFragment()) {
          break;
        }
      }
    }

    byte[] data = new byte[bytesReceived];
    System.arraycopy(response, 0, data, 0, bytesReceived);

    return data;
  }

  /**
   * Packet layout: 0x80, then the fragment number in the high nibble and the total in the low
   * nibble, then the payload length big-endian, then the payload. Fragment 2 of 3 gives 0x23, and
   * a 300-byte payload gives length bytes 0x01, 0x2C.
   */
  protected boolean avrCmd(byte[] data, int currFragment, int noOfFragments) throws AvrDapTransportException {
    int bufLen = DAP_PACKET_HEADER_SIZE + data.length;
    int fragmentNumber = (currFragment << 4) + noOfFragments;

    byte[] request = new byte[bufLen];
    request[0] = (byte) 0x80;
    request[1] = (byte) fragmentNumber;
    request[2] = (byte) (data.length >>> 8);
    request[3] = (byte) (data.length & 0x00FF);
    // AVR_CMD_RESPONSE_HEADER_LENGTH + 2 equals DAP_PACKET_HEADER_SIZE, so the payload starts
    // right after the four header bytes.
    System.arraycopy(data, 0, request, AVR_CMD_RESPONSE_HEADER_LENGTH + 2, data.length);

    byte[] response = execDapCommand(request);

    if (response.length < AVR_CMD_RESPONSE_HEADER_LENGTH) {
      throw new AvrDapTransportException(Bundle.CmdResponseHasUnexpectedLength());
    } else if (response[0] != (byte) 0x80) {
      throw new AvrDapTransportException(Bundle.CmdResponseHasUnexpectedId());
    }

    // The byte is sign-extended, so only the status values 0x00 and 0x01 get past the next check.
    int status = response[1];
    if (status != DAP_AVR_CMD_EXECUTING && status != DAP_AVR_CMD_GIVE_ME_MORE) {
      throw new AvrDapTransportException(Bundle.CmdResponseIntegrityError());
    }

    return status == DAP_AVR_CMD_EXECUTING || status == DAP_AVR_CMD_GIVE_ME_MORE;
  }

  /**
   * Polls with the single byte 0x81 and returns null when no data is pending; otherwise it returns
   * the payload along with its fragment position.
   */
  private AvrRspResult avrRsp() throws AvrDapTransportException {
    byte[] request = new byte[1];
    request[0] = (byte) 0x81;
    byte[] response = execDapCommand(request);

    // Unmarshall AvrRspResult from response.
    if (response.length < AVR_RSP_HEADER_SIZE) {
      throw new AvrDapTransportException(Bundle.RspHasUnexpectedLength());
    } else if (response[0] != (byte) 0x81) {
      throw new AvrDapTransportException(Bundle.RspHasUnexpectedId());
    }

    byte fragmentInfo = response[1];
    if (fragmentInfo == FRAGMENT_0_OF_0) {
      return null;
    }
    // The size field is a signed big-endian short at bytes 2 and 3, and it must fit in the packet
    // after the 4-byte header.
    int size = ByteBuffer.wrap(response).getShort(2);
    if (size < 0 || size > response.length - AVR_RSP_HEADER_SIZE) {
      throw new AvrDapTransportException(Bundle.RspHasUnexpectedFragmentLength());
    }
    byte[] data = new byte[size];
    System.arraycopy(response, AVR_RSP_HEADER_SIZE, data, 0, size);

    // The mask discards any sign-extended bits, so fragment byte 0x33 gives index 3 of 3.
    int fragmentIndex = (fragmentInfo >>> 4) & 0xF;
    int numFragments = fragmentInfo & 0xF;
    return AvrRspResult.from(
            data,
            fragmentIndex,
            numFragments
    );
  }

  /**
   * The returned array is always the full packet size, whatever count Receive reported, so callers
   * rely on the length fields inside it; a short send or a negative receive count throws.
   */
  protected byte[] execDapCommand(byte[] command) throws AvrDapTransportException {
    byte[] response;
    // Send and receive as one exchange on the link
    synchronized (com) {
      int ok = com.Send(command, command.length);
      if (ok < command.length) {
        throw new AvrDapTransportException(Bundle.ExecErrorSendingCommand(ok));
      }
      response = new byte[com.GetPacketSize()];
      ok = com.Receive(response, response.length);
      if (ok < 0) {
        throw new AvrDapTransportException(Bundle.ExecErrorReceivingResponse(ok));
      }
    }
    return response;
  }

  /**
   * Receives a single AVR event over DAP.
   *
   * @throws AvrDapTransportException if the event cannot be obtained from the debugger. Either
   *                                  communications or protocol errors are to blame.
   */
  @Override
  public byte[] receiveAvrEvent() throws AvrDapTransportException {
    byte[] request = new byte[1];
    request[0] = (byte) 0x82;
    byte[] response = execDapCommand(request);

    // Unmarshall AvrEvent from response
    if (response.length < AVR_EVT_HEADER_SIZE) {
      throw new AvrDapTransportException(Bundle.EvtHasUnexpectedLength());
    } else if (response[0] != (byte) 0x82) {
      throw new AvrDapTransportException(Bundle.EvtHasWrongHeader());
    }
    // The size is a signed big-endian short at bytes 1 and 2. With a 64-byte packet the largest
    // size accepted is 64 - 4 + 1 = 61.
    final int size = ByteBuffer.wrap(response).getShort(1);
    // Negative size is bad, weird implementation is smaller response than size,
    // off by one for missing header
    if (size < 0 || size > response.length - AVR_EVT_HEADER_SIZE + 1) {
      throw new AvrDapTransportException(Bundle.EvtHasUnexpectedPayloadLength());
    }

    // Repack response to remove header
    if (size == 0) { // optimize small packets
      return new byte[]{};
    }

    byte[] data = new byte[size];
    System.arraycopy(response, AVR_EVT_HEADER_SIZE - 1, data, 0, size);
    return data;
  }

  @Override
  public byte[] sendPacket(byte[] data) {
    try {
      return execDapCommand(data);
    } catch (AvrDapTransportException ex) {
      return new byte[0];
    }
  }

  /**
   * The one-argument constructor tags errors as ProtocolError, whereas the size checks in write
   * pass CouldNotSend.
   */
  public static class AvrDapTransportException extends RI4ControllerException {
    public AvrDapTransportException(String message) {
      super(RI4EnumExceptions.ProtocolError, message);
    }

    public AvrDapTransportException(RI4EnumExceptions e, String message) {
      super(e, message);
    }

    public AvrDapTransportException(RI4EnumExceptions e, String message, Throwable cause) {
      super(e, message, cause);
    }
  }

}
