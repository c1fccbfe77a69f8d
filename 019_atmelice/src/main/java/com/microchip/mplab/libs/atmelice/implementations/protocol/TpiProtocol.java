/*
 * Sends TPI programming commands through an Mk3Transport and checks each reply. Each public method
 * builds a big-endian byte array whose first byte is a command id, passes it to execute, and then
 * calls assertResponse with that same id. A valid reply must be at least two bytes long, echo the
 * command id in its first byte and carry status 0 in its second byte; otherwise a FatalError
 * exception is thrown. The read method also returns the bytes that follow those two header bytes.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.implementations.transport.Mk3Transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Implementation of the Tpi protocol
 */
public class TpiProtocol {
    /**
     * The constructor always sets this to 20, and it is sent with every command so the transport
     * can route it.
     */
    private final byte handlerId;
    private final Mk3Transport transport;

    public TpiProtocol(Mk3Transport transport) {
        handlerId = 20;
        this.transport = transport;
    }

    /**
     * Every command in this class goes through this one call; it is protected, so a subclass can
     * intercept or replace the exchange.
     */
    protected byte[] execute(byte[] command) throws RI4ControllerException {
        return transport.execCommand(handlerId, command);
    }

    /**
     * This sends a one-byte command with no arguments, and the reply must echo id 1 with status 0.
     * leaveProgMode follows the same pattern with id 2.
     */
    public void enterProgMode() throws RI4ControllerException {
        byte[] command = new byte[] {1};
        byte[] response = execute(command);
        assertResponse(response, (byte) 1);
    }

    public void leaveProgMode() throws RI4ControllerException {
        byte[] command = new byte[] {2};
        byte[] response = execute(command);
        assertResponse(response, (byte) 2);
    }

    /**
     *
     * @param paramId     -- parameter Id
     * @param paramValue  -- parameter value. up to 4 bytes size
     * @throws RI4ControllerException
     */
    public void setParameter(byte paramId, byte[] paramValue) throws RI4ControllerException {
        // Values may be 0 to 4 bytes long. The buffer is always 6 bytes, so a shorter value is
        // padded with zeros: a 2-byte value gives 7, paramId, the two value bytes and then two
        // zero bytes.
        if (paramValue.length > 4)
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.SetParameter_ParameterValueLessThan4());
        byte[] command = ByteBuffer.allocate(6).order(ByteOrder.BIG_ENDIAN)
                .put((byte) 7)
                .put(paramId)
                .put(paramValue)
                .array();
        byte[] response = execute(command);
        assertResponse(response, (byte) 7);
    }

    public void erase(byte eraseMode, int address) throws RI4ControllerException {
        // The command fills its 6 bytes exactly: id 3, the erase mode, then the 4-byte big-endian
        // address.
        byte[] command = ByteBuffer.allocate(6)
                .order(ByteOrder.BIG_ENDIAN)
                .put((byte) 3)
                .put(eraseMode)
                .putInt(address)
                .array();
        byte[] response = execute(command);
        assertResponse(response, (byte) 3);
    }

    /**
     * write_memory
     *
     * @param memType    - memory type
     * @param address    - target address for writing to
     * @param length     - number of bytes to write
     * @param data       - bytes to write
     * @throws RI4ControllerException
     */
    public void write(byte memType, int address, short length, byte[] data) throws RI4ControllerException {
        // Only length is range-checked. The data array is copied in full whatever its size, which
        // is why the buffer is sized from data.length.
        if (length < 1 || length > 512)
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.NumberOfBytesToWriteMustBeBetween1and512());

        byte pageMode = 0;
        // The 9-byte header is made of the id, memType, pageMode, a 4-byte address and a 2-byte
        // length. For example, 4 data bytes give a 13-byte command.
        byte[] command = ByteBuffer.allocate(9 + data.length ).order(ByteOrder.BIG_ENDIAN)
                .put((byte) 4)
                .put(memType)
                .put(pageMode)
                .putInt(address)
                .putShort(length)
                .put(data)
                .array();
        byte[] response = execute(command);
        assertResponse(response, (byte) 4);
    }

    /**
     * read_memory
     * @param memType    - memory type
     * @param address    - source address for reading from
     * @param length     - number of bytes to read
     * @return      bytes that was read
     * @throws RI4ControllerException
     */
    public byte[] read(byte memType, int address, short length) throws RI4ControllerException {
        // Reads are limited to 256 bytes per call, half the limit that write allows.
        if (length < 1 || length > 256)
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.NumberOfBytesToReadMustBeBetween1and256());
        byte[] command = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN)
                .put((byte) 5)
                .put(memType)
                .putInt(address)
                .putShort(length)
                .array();
        byte[] response = execute(command);
        assertResponse(response, (byte) 5);
        // The payload starts at offset 2, after the id and status bytes. For length 16, this
        // copies response[2] through response[17]. If the reply holds fewer than length + 2 bytes,
        // System.arraycopy throws IndexOutOfBoundsException.
        byte[] dataBuf = new byte[length];
        System.arraycopy(response, 2, dataBuf, 0, length);
        return dataBuf;
    }

    /**
     * The checks run in a fixed order: length first, so that response[0] and response[1] can then
     * be read safely; then the id; then the status.
     */
    protected void assertResponse(byte[] response, byte expectedResponseId) throws RI4ControllerException {
        if (response.length < 2){
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.EmptyTpiResponseReceived());
        }
        byte responseId = response[0];
        if (responseId != expectedResponseId) {
            throw new UnexpectedTpiProtocolResponseException(expectedResponseId, responseId);
        }
        byte statusId = response[1];
        if (statusId != 0) {
            throw new UnexpectedTpiProtocolStatusException(statusId);
        }
    }

    /**
     * The expected and actual ids are kept as public fields, so callers can inspect the mismatch
     * without parsing the message.
     */
    public static class UnexpectedTpiProtocolResponseException extends RI4ControllerException
    {
        public final byte expected;
        public final byte actual;
        private UnexpectedTpiProtocolResponseException(byte expectedResponseId, byte responseId) {
            super(RI4EnumExceptions.FatalError,Bundle.UnexpectedResponseReceived(expectedResponseId,responseId));
            this.expected = expectedResponseId;
            this.actual = responseId;

        }
    }

    public static class UnexpectedTpiProtocolStatusException extends RI4ControllerException
    {
        public final byte actual;

        public UnexpectedTpiProtocolStatusException(byte statusId) {
            // The message passes 0 as the expected status, together with the actual code and its
            // readable name from statusToString.
            super(RI4EnumExceptions.FatalError,Bundle.UnexpectedStatusReceived(0,statusId,statusToString(statusId)));
            this.actual = statusId;
        }

        /**
         * This maps known status codes to localized names. Any other code is passed to
         * Mk3ProtocolException.unknownError along with 20, the same value the constructor stores
         * in handlerId.
         */
        public static String statusToString(byte status)
        {
            switch (status)
            {
                case 0:
                    return Bundle.EXC_XPRG_ERR_OK();
                case 1:
                    return Bundle.EXC_XPRG_ERR_FAILED();
                case 2:
                    return Bundle.EXC_XPRG_ERR_COLLISION();
                case 3:
                    return Bundle.EXC_XPRG_ERR_TIMEOUT();
                case 4:
                    return Bundle.EXC_XPRG_ERR_ILLEGAL_PARAM();
                case 16:
                    return Bundle.EXC_XPRG_ERR_UNKNOWN_COMMAND();
                default:
                    return Mk3ProtocolException.unknownError(status, 20);
            }
        }
    }

}
