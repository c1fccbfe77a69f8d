/*
 * Base for handler-specific protocols that exchange small command arrays with a device through a
 * shared Mk3Transport. Each command starts with a command id and a version byte. execute hands the
 * command to the transport with this object's handler id, and the reply is checked by its first
 * byte before the payload is cut out. A reply whose first byte is RSP_FAILED becomes the exception
 * returned by getException, which subclasses can override to use their own code table.
 */
package com.microchip.mplab.comm.avr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class Mk3Protocol {
	protected final byte handlerId;
	protected final Mk3Transport transport;

	protected final static byte VERSION0 = 0x00;
	protected final static byte VERSION1 = 0x01;

	// Command IDs
	public final static int CMD_QUERY = 0x00;
	public final static int CMD_SET = 0x01;
	public final static int CMD_GET = 0x02;

	// Response IDs
	public final static int RSP_OK = 0x80;
	public final static int RSP_LIST = 0x81;
	public final static int RSP_DATA = 0x84;
	public final static int RSP_FAILED = 0xA0;

	// General Failure Codes
	public final static int FAILURE_OK = 0x00;
	public final static int FAILURE_USB_PREVIOUS_UNDERRUN = 0xE0;
	public final static int FAILURE_UNKNOWN = 0xFF;

	public Mk3Protocol(byte handlerId, Mk3Transport transport) {
		this.handlerId = handlerId;
		this.transport = transport;
	}

	protected Mk3ProtocolException getException(int errorCode) {
		return new Mk3ProtocolException(errorCode);
	}

	public byte[] query(byte context) throws Mk3ProtocolException {
		// The three-byte query carries no address; the list reply is returned without its first
		// two bytes.
		byte[] command = new byte[] { CMD_QUERY, VERSION0, context };
		byte[] response = execute(command);
		return assertAndPeelListResponse(response);
	}

	public byte[] get(byte context, byte address, byte size) throws Mk3ProtocolException {
		byte[] command = new byte[] { CMD_GET, VERSION0, context, address, size };
		byte[] response = execute(command);
		return assertAndPeelDataResponse(response);
	}

	public void set(byte context, byte address, byte[] data) throws Mk3ProtocolException {
		// Five header bytes precede the payload: command id, version, context, address and payload
		// length.
		byte[] command = new byte[5 + data.length];
		int i = 0;
		command[i++] = CMD_SET;
		command[i++] = VERSION0;
		command[i++] = context;
		command[i++] = address;
		command[i++] = (byte) data.length;
		System.arraycopy(data, 0, command, i, data.length);
		byte[] response = execute(command);
		assertOkResponse(response);
	}

	public void set(byte context, byte address, byte data) throws Mk3ProtocolException {
		set(context, address, new byte[] { data });
	}

	/**
	 * Little-endian, so 0x1234 is sent as {0x34, 0x12}; the int overload below sends 1 as {0x01,
	 * 0x00, 0x00, 0x00}.
	 */
	public void set(byte context, byte address, short data) throws Mk3ProtocolException {
		set(context, address, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(data).array());
	}

	public void set(byte context, byte address, int data) throws Mk3ProtocolException {
		set(context, address, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data).array());
	}

	public void set(byte context, byte address, boolean data) throws Mk3ProtocolException {
		set(context, address, (byte) (data ? 1 : 0));
	}

	protected byte[] execute(byte[] command) throws Mk3ProtocolException {
		return transport.execCommand(handlerId, command);
	}

	protected void assertResponse(byte[] response, byte expectedResponseId) throws Mk3ProtocolException {
		// An empty reply is not a protocol failure code, so it raises an unchecked exception
		// rather than Mk3ProtocolException.
		if (response.length == 0) {
			throw new RuntimeException(Bundle.EmptyMk3Response());
		}

		byte responseId = response[0];
		if (responseId == expectedResponseId) {
			return;
		}
		// The cast matters: 0xA0 as an int is 160, while a byte holding the same bits is -96, so
		// comparing without it would never match. A failed reply must hold at least three bytes,
		// since its code is read from index 2 and masked back to 0..255 before getException sees
		// it.
		if (responseId == (byte) RSP_FAILED) {
			byte failureCode = response[2];
			throw getException(failureCode & 0xFF);
		}
		throw new RuntimeException(Bundle.UnexpectedMk3Response(responseId));
	}

	protected void assertTrailingStatus(byte[] response) throws Mk3ProtocolException {
		// Runs only after assertResponse has rejected an empty reply, so the last index exists. A
		// nonzero status is reported with the set/get message table and this protocol's handler
		// id.
		byte trailingStatus = response[response.length - 1];
		if (trailingStatus != 0x00) {
			throw new Mk3ProtocolException(trailingStatus & 0xFF, handlerId);
		}
	}

	protected void assertOkResponse(byte[] response) throws Mk3ProtocolException {
		assertResponse(response, (byte) RSP_OK);
	}

	protected byte assertAndPeelFailedResponse(byte[] response) throws Mk3ProtocolException {
		// When the reply is RSP_FAILED, assertResponse returns early instead of throwing, so the
		// raw code comes back as a signed byte; any other reply id throws.
		assertResponse(response, (byte) RSP_FAILED);
		return response[2];
	}

	protected byte[] assertAndPeelListResponse(byte[] response) throws Mk3ProtocolException {
		assertResponse(response, (byte) RSP_LIST);
		return peelListResponse(response);
	}

	protected byte[] peelListResponse(byte[] response) {
		// Drops the response id and version byte, so {0x81, 0x00, 0x05, 0x06} gives {0x05, 0x06};
		// a reply shorter than two bytes makes the array size negative.
		byte[] data = new byte[response.length - 2];
		System.arraycopy(response, 2, data, 0, data.length);
		return data;
	}

	protected byte[] assertAndPeelDataResponse(byte[] response) throws Mk3ProtocolException {
		assertResponse(response, (byte) RSP_DATA);
		byte version = response[1];
		// Only version 0 replies lack a trailing status byte; version 1 and any unknown version
		// are checked for one.
		switch (version) {
			case VERSION0:
				break;
			case VERSION1:
			default:
				assertTrailingStatus(response);
		}
		return peelDataResponse(response);
	}

	protected byte[] peelDataResponse(byte[] response) {
		int dataLength;
		byte version = response[1];
		switch (version) {
			case VERSION0:
				dataLength = response.length - 2;
				break;
			case VERSION1:
			default:
				// Excludes the trailing status byte, so {0x84, 0x01, 0xAA, 0xBB, 0x00} yields
				// {0xAA, 0xBB}. The same bytes tagged version 0 would also return the final 0x00.
				dataLength = response.length - 3;
		}
		byte[] data = new byte[dataLength];
		System.arraycopy(response, 2, data, 0, dataLength);
		return data;
	}
}
