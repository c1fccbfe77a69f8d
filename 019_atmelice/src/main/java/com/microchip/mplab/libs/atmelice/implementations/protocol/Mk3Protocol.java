package com.microchip.mplab.libs.atmelice.implementations.protocol;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.implementations.event.Mk3EventListenerBase;
import com.microchip.mplab.libs.atmelice.implementations.transport.Mk3Transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base of the clients for one Mk3 protocol handler: every command goes through the transport to
 * the handler id given at construction. Commands start with the command id and a version byte;
 * responses start with the response id and a version byte. The generic QUERY/SET/GET commands and
 * the response checks shared by all handlers live here; a handler overrides getException to turn
 * its failure codes into its own exception type. A client can be added to the event dispatcher to
 * receive the events of its handler; by default it ignores them.
 */
public abstract class Mk3Protocol extends Mk3EventListenerBase {
    protected final byte handlerId;
    protected final Mk3Transport transport;

    /**
     * Every command here sends version 0. A DATA response with any other version is read as
     * carrying a trailing status byte.
     */
    protected static final byte VERSION0 = 0x00;
    protected static final byte VERSION1 = 0x01;

    // Command IDs
    public static final int CMD_QUERY = 0x00;
    public static final int CMD_SET = 0x01;
    public static final int CMD_GET = 0x02;

    // Response IDs
    public static final int RSP_OK = 0x80;
    public static final int RSP_LIST = 0x81;
    public static final int RSP_DATA = 0x84;
    public static final int RSP_FAILED = 0xA0;

    public Mk3Protocol(byte handlerId, Mk3Transport transport) {
        this.handlerId = handlerId;
        this.transport = transport;
    }

    /**
     * Handlers without their own codes report SET/GET codes. The mask keeps a handler id above
     * 0x7F from turning negative.
     */
    protected Mk3ProtocolException getException(int failureCode) {
        return new Mk3ProtocolException(failureCode, handlerId & 0xFF);
    }

    /**
     * QUERY sends [0x00, 0, context] and returns the LIST payload after its id and version bytes.
     */
    public byte[] query(byte context) throws Mk3ProtocolException, RI4ControllerException {
        byte[] command = new byte[]{CMD_QUERY, VERSION0, context};
        byte[] response = execute(command);
        return assertAndPeelListResponse(response);
    }

    /**
     * The command is [0x02, 0, context, address, size]. The returned bytes are what the DATA
     * response holds; their count is not checked against size.
     */
    public byte[] get(byte context, byte address, byte size) throws Mk3ProtocolException, RI4ControllerException {
        byte[] command = new byte[]{CMD_GET, VERSION0, context, address, size};
        byte[] response = execute(command);
        return assertAndPeelDataResponse(response);
    }

    public void set(byte context, byte address, byte[] data) throws Mk3ProtocolException, RI4ControllerException {
        byte[] command = new byte[5 + data.length];
        int i = 0;
        command[i++] = CMD_SET;
        command[i++] = VERSION0;
        command[i++] = context;
        command[i++] = address;
        // The length travels in one byte, so data must be at most 255 bytes.
        command[i++] = (byte) data.length;
        System.arraycopy(data, 0, command, i, data.length);
        byte[] response = execute(command);
        assertOkResponse(response);
    }

    public void set(byte context, byte address, byte data) throws Mk3ProtocolException, RI4ControllerException {
        set(context, address, new byte[]{data});
    }

    /**
     * Multi-byte values go little-endian, as every value of the Mk3 protocols does.
     */
    public void set(byte context, byte address, short data) throws Mk3ProtocolException, RI4ControllerException {
        set(context, address, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(data).array());
    }

    /**
     * Example: 0x12345678 goes out as 78 56 34 12.
     */
    public void set(byte context, byte address, int data) throws Mk3ProtocolException, RI4ControllerException {
        set(context, address, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data).array());
    }

    /**
     * True is sent as the single byte 1, false as 0.
     */
    public void set(byte context, byte address, boolean data) throws Mk3ProtocolException, RI4ControllerException {
        set(context, address, (byte) (data ? 1 : 0));
    }

    protected byte[] execute(byte[] command) throws RI4ControllerException {
        return transport.execCommand(handlerId, command);
    }

    /**
     * Passes when the response has the expected id; a FAILED response throws the handler's
     * exception for its failure code; anything else is a protocol error.
     */
    protected void assertResponse(byte[] response, byte expectedResponseId) throws Mk3ProtocolException, RI4ControllerException {
        // Checked first so that reading response[0] below cannot fail.
        if (response.length == 0) {
            throw new RI4ControllerException(RI4EnumExceptions.ProtocolError, Bundle.EmptyMk3Response());
        }
        byte responseId = response[0];
        if (responseId == expectedResponseId) {
            return;
        }
        // The ids are int constants. The byte cast is needed because 0xA0 is negative as a signed
        // byte. A FAILED response must hold id, version and code; a shorter one is reported as
        // unexpected.
        if (responseId == (byte) RSP_FAILED && response.length > 2) {
            // Masked so that codes from 0x80 up stay positive and match the int constants.
            throw getException(response[2] & 0xFF);
        }
        throw new RI4ControllerException(RI4EnumExceptions.ProtocolError, Bundle.UnexpectedMk3Response(String.format("0x%02X", responseId & 0xFF)));
    }

    /**
     * Version 1 data responses end with a status byte that is 0 when the command succeeded.
     */
    protected void assertTrailingStatus(byte[] response) throws Mk3ProtocolException {
        // The caller has already checked that the response is non-empty; the status is its last
        // byte.
        int trailingStatus = response[response.length - 1] & 0xFF;
        if (trailingStatus != 0x00) {
            throw getException(trailingStatus);
        }
    }

    protected void assertOkResponse(byte[] response) throws Mk3ProtocolException, RI4ControllerException {
        assertResponse(response, (byte) RSP_OK);
    }

    /**
     * @return the failure code of a FAILED response
     */
    protected byte assertAndPeelFailedResponse(byte[] response) throws Mk3ProtocolException, RI4ControllerException {
        // At least id, version and failure code are needed.
        if (response.length < 3) {
            throw new RI4ControllerException(RI4EnumExceptions.ProtocolError, Bundle.EmptyMk3Response());
        }
        if (response[0] != (byte) RSP_FAILED) {
            throw new RI4ControllerException(RI4EnumExceptions.ProtocolError, Bundle.UnexpectedMk3Response(String.format("0x%02X", response[0] & 0xFF)));
        }
        // Returned unmasked, so codes from 0x80 up come out negative.
        return response[2];
    }

    protected byte[] assertAndPeelListResponse(byte[] response) throws Mk3ProtocolException, RI4ControllerException {
        assertResponse(response, (byte) RSP_LIST);
        return peelListResponse(response);
    }

    /**
     * Drops the id and version bytes, so the response must hold at least those two.
     */
    protected byte[] peelListResponse(byte[] response) {
        byte[] data = new byte[response.length - 2];
        System.arraycopy(response, 2, data, 0, data.length);
        return data;
    }

    protected byte[] assertAndPeelDataResponse(byte[] response) throws Mk3ProtocolException, RI4ControllerException {
        assertResponse(response, (byte) RSP_DATA);
        // The trailing status is checked before the data is peeled, so a non-zero status throws
        // instead of returning data.
        if (response[1] != VERSION0) {
            assertTrailingStatus(response);
        }
        return peelDataResponse(response);
    }

    /**
     * Data after the id and version bytes; a version 1 response drops its trailing status byte.
     */
    protected byte[] peelDataResponse(byte[] response) {
        // Example: a 6-byte version 1 response yields 3 data bytes once id, version and status are
        // removed.
        int dataLength = response[1] == VERSION0 ? response.length - 2 : response.length - 3;
        // Clamped so that a version 1 response holding only id and version yields an empty array
        // instead of a negative size.
        byte[] data = new byte[Math.max(dataLength, 0)];
        System.arraycopy(response, 2, data, 0, data.length);
        return data;
    }
}
