/*
 * Wraps each command in a frame holding a start mark, protocol version, 16-bit sequence number and
 * handler id, sends it over an AvrDapTransport and reads back one reply. The reply is checked for
 * minimum size, start mark and a sequence number equal to the one just sent. Only then does the
 * counter advance, wrapping from 65535 to 0. The bytes after the four-byte reply prefix are
 * returned to the caller.
 */
package com.microchip.mplab.comm.avr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Mk3Transport {
	static final int START_OF_FRAME = 0x0E;
	static final int PROTOCOL_VERSION = 0x00;
	static final int COMMAND_HEADERSIZE = 4;
	static final int EVENT_HEADERSIZE = 4;
	static final int RESPONSE_HEADERSIZE = 3;
	static final int EVENT_HANDLER_SIZE = 1;
	protected static final int MAX_MESSAGESIZE = 64 * 1024;
	protected static final int LAST_SEQUENCENUMBER = (64 * 1024) - 1;

	/**
	 * Shared by every call on this instance; it must match the sequence number echoed in each
	 * reply.
	 */
	protected int sequenceNumber = 0;

	private final AvrDapTransport avrDapTransport;

	public Mk3Transport(AvrDapTransport avrDapTransport) {
		this.avrDapTransport = avrDapTransport;
	}

	public byte[] execCommand(byte handlerId, byte[] command) {

		// Four header bytes plus one handler byte, so a three-byte query becomes an eight-byte
		// frame.
		byte[] framedCommand = new byte[COMMAND_HEADERSIZE + 1 + command.length];
		int i = 0;

		framedCommand[i++] = START_OF_FRAME;
		framedCommand[i++] = PROTOCOL_VERSION;
		// High byte first, so sequence 0x0102 is sent as 0x01, 0x02.
		framedCommand[i++] = (byte) (sequenceNumber >>> Byte.SIZE);
		framedCommand[i++] = (byte) (sequenceNumber & 0xFF);
		framedCommand[i++] = handlerId;
		System.arraycopy(command, 0, framedCommand, i, command.length);

		avrDapTransport.write(framedCommand);
		byte[] framedResponse = avrDapTransport.read();
		// Checking before updateSequenceNumber compares the reply with the number that was sent;
		// if a check throws, the counter is not advanced.
		checkResponseFraming(framedResponse);
		updateSequenceNumber();
		if (framedResponse.length <= RESPONSE_HEADERSIZE) {
			// nothing follows the response header
			return new byte[0];
		} else {
			// Skips the three header bytes and one more, so a 10-byte frame returns 6 bytes
			// starting at index 4, and a 4-byte frame gives an empty array.
			int dataLength = framedResponse.length - (RESPONSE_HEADERSIZE + 1);
			byte[] response = new byte[dataLength];
			System.arraycopy(framedResponse, RESPONSE_HEADERSIZE + 1, response, 0, dataLength);
			return response;
		}
	}

	void updateSequenceNumber() {
		if (sequenceNumber == LAST_SEQUENCENUMBER) {
			sequenceNumber = 0;
		} else {
			sequenceNumber++;
		}
	}

	void checkResponseFraming(byte[] frame) {
		checkFrameSize(frame);
		checkStartOfFrameMark(frame);
		checkSequenceNumber(frame);
	}

	/**
	 * No sequence number is compared here, unlike checkResponseFraming.
	 */
	void checkEventFraming(byte[] frame) {
		checkFrameSize(frame);
		checkStartOfFrameMark(frame);
	}

	private void checkSequenceNumber(byte[] framedMessage) {
		int seqno = getUnsignedShort(framedMessage, 1);
		if (seqno != sequenceNumber) {
			throw new RuntimeException(Bundle.UnexpectedSequenceNumber());
		}
	}

	private int getUnsignedShort(byte[] framedMessage, int index) {
		// Reads indexes 1 and 2 big-endian and masks to 0..65535, so bytes 0xFF 0xFF give 65535
		// instead of -1 and can match sequenceNumber.
		return ByteBuffer.wrap(framedMessage).order(ByteOrder.BIG_ENDIAN).getShort(index) & 0xFFFF;
	}

	private static void checkStartOfFrameMark(byte[] framedMessage) {
		if (framedMessage[0] != START_OF_FRAME) {
			throw new RuntimeException(Bundle.BadMessageStart());
		}
	}

	private static void checkFrameSize(byte[] framedMessage) {
		int size = framedMessage.length;
		// Ensures indexes 0 to 2 exist for the start-mark and sequence checks that follow.
		if (size < RESPONSE_HEADERSIZE) {
			throw new RuntimeException(Bundle.ShortPacketReceived());
		}
	}
}
