/*
 * Sends commands to the coprocessor handler, id 33, through the inherited execute and checks each
 * reply with the assert hooks that this class overrides. Every command starts with a command byte,
 * a zero byte and the coprocessor number. Read and write commands add a little-endian 32-bit start
 * address and a 16-bit size, and a write then appends its payload. Replies are checked with
 * assertResponse against tag -128 for a plain OK, -127 for a list and -124 for data, and failure
 * codes become Mk3CoprocessorProtocolException through getException. readVersion wraps its two
 * data bytes in a CoprocessorVersion.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.implementations.transport.Mk3Transport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class Mk3CoprocessorProtocol extends Mk3Protocol {

    /**
     * Immutable pair of raw version bytes; the private constructor means that only readVersion
     * creates instances. The fields are signed, so a byte above 127 comes back negative from the
     * getters, and callers mask it with 0xFF to read it as unsigned.
     */
    public static class CoprocessorVersion {
        private final byte major;
        private final byte minor;

        private CoprocessorVersion(byte major, byte minor) {
            this.major = major;
            this.minor = minor;
        }

        public byte getMajor() {
            return major;
        }

        public byte getMinor() {
            return minor;
        }
    }

    public Mk3CoprocessorProtocol(Mk3Transport transport) {
        // 33 is the coprocessor protocol handler
        super((byte) 33, transport);
    }

    @Override
    protected void assertOkResponse(byte[] response) throws Mk3ProtocolException, RI4ControllerException {
        // As unsigned bytes the tags -128, -127 and -124 are 0x80, 0x81 and 0x84.
        assertResponse(response, (byte) -128);
    }

    @Override
    protected byte[] assertAndPeelListResponse(byte[] response) throws Mk3ProtocolException, RI4ControllerException {
        assertResponse(response, (byte) -127);
        return peelListResponse(response);
    }

    @Override
    protected byte[] assertAndPeelDataResponse(byte[] response) throws Mk3ProtocolException, RI4ControllerException {
        assertResponse(response, (byte) -124);
        // A data reply must pass the tag check first and then the trailing status check; only
        // after both are its bytes peeled.
        assertTrailingStatus(response);
        return peelDataResponse(response);
    }

    @Override
    protected void assertTrailingStatus(byte[] response) throws Mk3ProtocolException {
        // The last byte is read as unsigned, so 0xFF becomes 255 and selects the UnknownError
        // message rather than the default branch. An empty array gives index -1 and throws
        // ArrayIndexOutOfBoundsException.
        final int trailingStatus = response[response.length - 1] & 0xFF;
        if (trailingStatus != 0) {
            throw getException(trailingStatus);
        }
    }

    @Override
    protected Mk3ProtocolException getException(int failureCode) {
        return new Mk3CoprocessorProtocolException(failureCode);
    }

    public void signOn(byte coprocessor) throws Mk3ProtocolException, RI4ControllerException {
        final byte[] command = new byte[]{
                                          16,
                                          0,
                                          coprocessor
        };
        final byte[] response = execute(command);
        assertOkResponse(response);
    }

    public void signOff(byte coprocessor) throws Mk3ProtocolException, RI4ControllerException {
        final byte[] command = new byte[]{
                                          31,
                                          0,
                                          coprocessor
        };
        final byte[] response = execute(command);
        assertOkResponse(response);
    }

    public boolean isBusy(byte coprocessor) throws Mk3ProtocolException, RI4ControllerException {
        // Only status 1 counts as busy; 0 and every other value give false.
        return getStatus(coprocessor) == 1;
    }

    private byte getStatus(byte coprocessor) throws Mk3ProtocolException, RI4ControllerException {
        final byte[] command = new byte[]{
                                          17,
                                          0,
                                          coprocessor
        };
        final byte[] response = execute(command);
        return assertResponseAndPeelStatus(response);
    }

    private byte assertResponseAndPeelStatus(byte[] response) throws RI4ControllerException {
        // The length is checked before the tag, so a reply that is not exactly 4 bytes fails with
        // FatalError whatever its tag.
        if (response.length != 4) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.Mk3CoprocessorProtocol_UnexpectedStatusResponseLength());
        }
        assertResponse(response, (byte) -124);
        // The status is the third byte, and the trailing status byte is not checked here, unlike
        // in assertAndPeelDataResponse.
        return response[2];
    }

    public CoprocessorVersion readVersion(byte coprocessor) throws Mk3ProtocolException, RI4ControllerException {
        final byte[] command = new byte[]{
                                          18,
                                          0,
                                          coprocessor
        };
        final byte[] response = execute(command);
        final byte[] versions = assertAndPeelDataResponse(response);
        // The peeled data must be exactly two bytes, major first and minor second; any other
        // length throws before a CoprocessorVersion is built.
        if (versions.length != 2) {
            throw new RI4ControllerException(RI4EnumExceptions.TODO);
        }
        final byte major = versions[0];
        final byte minor = versions[1];
        return new CoprocessorVersion(major, minor);
    }

    public void eraseApp(byte coprocessor) throws Mk3ProtocolException, RI4ControllerException {
        final byte[] command = new byte[]{
                                          20,
                                          0,
                                          coprocessor
        };
        final byte[] response = execute(command);
        assertOkResponse(response);
    }

    public void eraseConfig(byte coprocessor) throws Mk3ProtocolException, RI4ControllerException {
        final byte[] command = new byte[]{
                                          25,
                                          0,
                                          coprocessor
        };
        final byte[] response = execute(command);
        assertOkResponse(response);
    }

    public void writeApp(byte coprocessor, int startAddress, short size, byte[] data) throws Mk3ProtocolException, RI4ControllerException {
        write((byte) 21, coprocessor, startAddress, size, data);
    }

    public byte[] readApp(byte coprocessor, int startAddress, short size) throws Mk3ProtocolException, RI4ControllerException {
        final byte[] data = read((byte) 22, coprocessor, startAddress, size);
        // Trims the data to the requested size when the device returns more: asking for 16 bytes
        // and receiving 20 returns the first 16, while a shorter reply is returned whole.
        return Arrays.copyOf(data, Math.min(size, data.length));
    }

    public void writeConfig(byte coprocessor, int startAddress, short size, byte[] data) throws Mk3ProtocolException, RI4ControllerException {
        write((byte) 26, coprocessor, startAddress, size, data);
    }

    public byte[] readConfig(byte coprocessor, int startAddress, short size) throws Mk3ProtocolException, RI4ControllerException {
        final byte[] data = read((byte) 27, coprocessor, startAddress, size);
        return Arrays.copyOf(data, Math.min(size, data.length));
    }

    private void write(byte command, byte coprocessor, int startAddress, short size, byte[] data) throws Mk3ProtocolException, RI4ControllerException {
        // The header is 9 bytes (command, 0, coprocessor, 4 address bytes, 2 size bytes) followed
        // by the data. For example, address 0x100 and size 4 give 21, 0, cp, 00 01 00 00, 04 00
        // for writeApp. The size is sent as given and is not taken from data.length, so callers
        // must keep the two consistent.
        final byte[] cmd = ByteBuffer.allocate(9 + data.length)
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(command)
                .put((byte) 0)
                .put(coprocessor)
                .putInt(startAddress)
                .putShort(size)
                .put(data)
                .array();
        final byte[] response = execute(cmd);
        assertOkResponse(response);
    }

    private byte[] read(byte command, byte coprocessor, int startAddress, short size) throws Mk3ProtocolException, RI4ControllerException {
        // Uses the same 9-byte header without a payload, and the reply goes through the data
        // checks, so a nonzero trailing status throws before any bytes are returned.
        final byte[] cmd = ByteBuffer.allocate(9)
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(command)
                .put((byte) 0)
                .put(coprocessor)
                .putInt(startAddress)
                .putShort(size)
                .array();
        final byte[] response = execute(cmd);
        return assertAndPeelDataResponse(response);
    }

}
