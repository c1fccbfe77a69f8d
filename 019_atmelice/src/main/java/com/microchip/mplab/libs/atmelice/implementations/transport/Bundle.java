package com.microchip.mplab.libs.atmelice.implementations.transport;

import org.openide.util.NbBundle;

/**
 * Localized messages read through NbBundle from the package's Bundle properties; each method name
 * is also the key it looks up.
 */
class Bundle {
  /**
   * @return Bad start of message
   */
  static String BadMessageStart() {
    return NbBundle.getMessage(Bundle.class, "BadMessageStart");
  }
  /**
   * @return Bootloader failed to load device
   */
  static String BootloaderFailed() {
    return NbBundle.getMessage(Bundle.class, "BootloaderFailed");
  }
  /**
   * @return Bootloader is not in sync
   */
  static String BootloaderNotInSync() {
    return NbBundle.getMessage(Bundle.class, "BootloaderNotInSync");
  }
  /**
   * @return ActivateMessage handler was not accepting data
   */
  static String CmdDoesNotAcceptData() {
    return NbBundle.getMessage(Bundle.class, "CmdDoesNotAcceptData");
  }
  /**
   * @return ActivateMessage response has unexpected id
   */
  static String CmdResponseHasUnexpectedId() {
    return NbBundle.getMessage(Bundle.class, "CmdResponseHasUnexpectedId");
  }
  /**
   * @return ActivateMessage response has unexpected length
   */
  static String CmdResponseHasUnexpectedLength() {
    return NbBundle.getMessage(Bundle.class, "CmdResponseHasUnexpectedLength");
  }
  /**
   * @return Integrity error on response for ActivateMessage - bad data
   */
  static String CmdResponseIntegrityError() {
    return NbBundle.getMessage(Bundle.class, "CmdResponseIntegrityError");
  }
  /**
   * @return Data too large to send DAP
   */
  static String DataTooLargeToSendOverDAP() {
    return NbBundle.getMessage(Bundle.class, "DataTooLargeToSendOverDAP");
  }
  /**
   * @return EVT Response has unexpected length
   */
  static String EvtHasUnexpectedLength() {
    return NbBundle.getMessage(Bundle.class, "EvtHasUnexpectedLength");
  }
  /**
   * @return EVT Response returned unexpected payload length
   */
  static String EvtHasUnexpectedPayloadLength() {
    return NbBundle.getMessage(Bundle.class, "EvtHasUnexpectedPayloadLength");
  }
  /**
   * @return EVT Response has wrong header
   */
  static String EvtHasWrongHeader() {
    return NbBundle.getMessage(Bundle.class, "EvtHasWrongHeader");
  }
  /**
   * @param Return_value_of_receive ExecError receiving response return value.
   */
  static String ExecErrorReceivingResponse(Object Return_value_of_receive) {
    return NbBundle.getMessage(Bundle.class, "ExecErrorReceivingResponse", Return_value_of_receive);
  }
  /**
   * @param Return_value_of_send Exec Command Send return value. 
   */
  static String ExecErrorSendingCommand(Object Return_value_of_send) {
    return NbBundle.getMessage(Bundle.class, "ExecErrorSendingCommand", Return_value_of_send);
  }
  /**
   * @param Number_of_bytes_expected debug message expecting X bytes got Y
   * @param Number_of_bytes_received debug message expecting X bytes got Y
   */
  static String ExpectedXBytesGotY(Object Number_of_bytes_expected, Object Number_of_bytes_received) {
    return NbBundle.getMessage(Bundle.class, "ExpectedXBytesGotY", Number_of_bytes_expected, Number_of_bytes_received);
  }
  /**
   * @return Failed to send a command to the emulator
   */
  static String FailedToSendCommand() {
    return NbBundle.getMessage(Bundle.class, "FailedToSendCommand");
  }
  /**
   * @return Packet number was 0, but header doesn't say single packet
   */
  static String FrameHeaderNotMultiPacket() {
    return NbBundle.getMessage(Bundle.class, "FrameHeaderNotMultiPacket");
  }
  /**
   * @return No space in packet for data
   */
  static String NoSpaceInPacketForData() {
    return NbBundle.getMessage(Bundle.class, "NoSpaceInPacketForData");
  }
  /**
   * @return Number does not fit in a nibble
   */
  static String NumberDoesNotFitInNibble() {
    return NbBundle.getMessage(Bundle.class, "NumberDoesNotFitInNibble");
  }
  /**
   * @return Number of packets changed when more data is received
   */
  static String NumberOfPacketsChanged() {
    return NbBundle.getMessage(Bundle.class, "NumberOfPacketsChanged");
  }
  /**
   * @return Packet is 0 bytes long
   */
  static String PacketIs0BytesLong() {
    return NbBundle.getMessage(Bundle.class, "PacketIs0BytesLong");
  }
  /**
   * @return Packet Length Field invalid
   */
  static String PacketLengthFieldInvalid() {
    return NbBundle.getMessage(Bundle.class, "PacketLengthFieldInvalid");
  }
  /**
   * @return Packet length invalid
   */
  static String PacketLengthInvalid() {
    return NbBundle.getMessage(Bundle.class, "PacketLengthInvalid");
  }
  /**
   * @return Packet out of sequence
   */
  static String PacketOutOfSequence() {
    return NbBundle.getMessage(Bundle.class, "PacketOutOfSequence");
  }
  /**
   * @return RSP Response has unexpected fragment length
   */
  static String RspHasUnexpectedFragmentLength() {
    return NbBundle.getMessage(Bundle.class, "RspHasUnexpectedFragmentLength");
  }
  /**
   * @return RSP Response has unexpected id
   */
  static String RspHasUnexpectedId() {
    return NbBundle.getMessage(Bundle.class, "RspHasUnexpectedId");
  }
  /**
   * @return RSP Reponse has unexpected length
   */
  static String RspHasUnexpectedLength() {
    return NbBundle.getMessage(Bundle.class, "RspHasUnexpectedLength");
  }
  /**
   * @return RSP returns no data even after retries
   */
  static String RspReturnsNoData() {
    return NbBundle.getMessage(Bundle.class, "RspReturnsNoData");
  }
  /**
   * @return Short packet received
   */
  static String ShortPacketReceived() {
    return NbBundle.getMessage(Bundle.class, "ShortPacketReceived");
  }
  /**
   * @return Unexpected sequence number
   */
  static String UnexpectedSequenceNumber() {
    return NbBundle.getMessage(Bundle.class, "UnexpectedSequenceNumber");
  }
  /**
   * @param Start_of_header_token Unexpected start of header token %02X
   */
  static String UnexpectedStartOfHeader(Object Start_of_header_token) {
    return NbBundle.getMessage(Bundle.class, "UnexpectedStartOfHeader", Start_of_header_token);
  }
  /**
   * A method named like the class, not a constructor; the class still has its default constructor.
   */
  private void Bundle() {}
}
