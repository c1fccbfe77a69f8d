/*
 * Builds and sends bootloader commands over an AvrBldrTransport and decodes some of the replies.
 * Each command is a byte array that starts with a one-byte command id, followed by any arguments
 * in little-endian order. The array is passed whole to transport.execCommand, and the raw reply is
 * either returned or parsed. signOn checks the reply length and compares it with a fixed
 * signature; the version and buffer-size replies are read into the small immutable Version and
 * Sizes holders. readBlock and progBlock carry no address field, so the target location comes from
 * an earlier loadAddress call.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VersionDesc;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.implementations.transport.AvrBldrTransport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class AvrBldrProtocol {
    // command id's
    private static final byte CMND_BLDR_GET_SYNC = (byte) 0x30;
    private static final byte CMND_BLDR_SING_ON = (byte) 0x31;
    private static final byte CMND_BLDR_GET_SW_VER = (byte) 0x32;
    private static final byte CMND_BLDR_GET_BUF_SIZES = (byte) 0x34;
    private static final byte CMND_BLDR_LEAVE_PROGMODE = (byte) 0x51;
    private static final byte CMND_BLDR_FLASH_ERASE = (byte) 0x52;
    private static final byte CMND_BLDR_EEPROM_ERASE = (byte) 0x53;
    private static final byte CMND_BLDR_LOAD_ADDRESS = (byte) 0x55;
    private static final byte CMND_BLDR_PROG_BLOCK = (byte) 0x61;
    private static final byte CMND_BLDR_PROG_LOCK = (byte) 0x63;
    private static final byte CMND_BLDR_READ_FUSE_LOCK = (byte) 0x72;
    private static final byte CMND_BLDR_READ_BLOCK = (byte) 0x73;
    private static final byte CMND_BLDR_READ_SIGN = (byte) 0x75;

    private static final byte CMND_BLDR_SET_UART_SPEED = (byte) 0x80;
    private static final byte CMND_BLDR_NOP = (byte) 0x81;
    private static final byte CMND_BLDR_UNIV_CMND = (byte) 0x82;
    private static final byte CMND_BLDR_DISABLE_DECRYPTION = (byte) 0x83;

    /**
     * Compared with all but the last byte of the sign-on reply; its length of 7 sets the expected
     * reply length to 8.
     */
    private static final byte[] SIGNATURE = new byte[]{0x41, 0x56, 0x52, 0x42, 0x4c, 0x44, 0x52}; // AVRBLDR
    private final AvrBldrTransport transport;

    public AvrBldrProtocol(AvrBldrTransport transport) {
        this.transport = transport;
    }

    /**
     * Signs on and verifies the bootloader signature.
     */
    public void signOn() throws RI4ControllerException {
        // ByteBuffer.array returns the whole backing array, so each allocate size must equal the
        // number of bytes put, here 1.
        byte[] command = ByteBuffer.allocate(1).put(CMND_BLDR_SING_ON).array();
        byte[] response = transport.execCommand(command);
        // Ensures the reply has exactly 8 bytes, so the copy below always yields 7 bytes to
        // compare.
        assertOkResponseWithData(response, SIGNATURE.length);

        // The last byte is the trailing response id and is excluded from the comparison.
        boolean validSignature = Arrays.equals(SIGNATURE, Arrays.copyOfRange(response, 0, response.length - 1));
        if (!validSignature) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.InvalidSignonSignature());
        }
    }

    /**
     * Sends the sync command.
     */
    public byte[] getSync() throws RI4ControllerException {
        // Byte order has no effect on a single byte; the reply is returned without any check.
        byte[] command = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN).put(CMND_BLDR_GET_SYNC).array();
        return transport.execCommand(command);
    }

    /**
     * Get software version of ICE.
     */
    public Version getSoftwareVersion() throws RI4ControllerException {
        byte[] command = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN).put(CMND_BLDR_GET_SW_VER).array();
        ByteBuffer response = ByteBuffer.wrap(transport.execCommand(command)).order(ByteOrder.LITTLE_ENDIAN);
        // The reply holds the minor byte first, then the major byte: {0x05,0x01} gives major 1 and
        // minor 5.
        byte minor = response.get();
        byte major = response.get();
        return new Version(major, minor);
    }

    /**
     * Get receive and transmit buffer size.
     */
    public Sizes getBufferSizes() throws RI4ControllerException {
        byte[] command = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN).put(CMND_BLDR_GET_BUF_SIZES).array();
        ByteBuffer response = ByteBuffer.wrap(transport.execCommand(command)).order(ByteOrder.LITTLE_ENDIAN);
        // Each size is a signed little-endian short widened to int: {0x00,0x02,0x40,0x00} gives
        // receive 512 and transmit 64, while a value of 0x8000 or more comes out negative.
        int receiveBufferSize = response.getShort();
        int transmitBufferSize = response.getShort();

        return new Sizes(receiveBufferSize, transmitBufferSize);
    }

    /**
     * Get device signature.
     */
    public void getSignature() throws RI4ControllerException {
        byte[] command = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN).put(CMND_BLDR_READ_SIGN).array();
        // The reply must hold at least three bytes, or indexing throws
        // ArrayIndexOutOfBoundsException.
        byte[] signatures = transport.execCommand(command);
        byte signatureByte1 = signatures[0];
        byte signatureByte2 = signatures[1];
        byte signatureByte3 = signatures[2];
    }

    /**
     * Leave programming mode.
     */
    public byte[] leaveProgMode() throws RI4ControllerException {
        byte[] command = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN).put(CMND_BLDR_LEAVE_PROGMODE).array();
        return transport.execCommand(command);
    }

    /**
     * Erase program memory.
     */
    public byte[] flashErase() throws RI4ControllerException {
        byte[] command = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN).put(CMND_BLDR_FLASH_ERASE).array();
        return transport.execCommand(command);
    }

    /**
     * Erase EEPROM memory.
     */
    public byte[] eepromErase() throws RI4ControllerException {
        byte[] command = ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN).put(CMND_BLDR_EEPROM_ERASE).array();
        return transport.execCommand(command);
    }

    /**
     * Loads a 24-bit address for subsequent read/write commands.
     */
    public byte[] loadAddress(int address) throws RI4ControllerException {
        // Sends the low 24 bits, low byte first; higher bits are dropped. For example, 0x012345
        // becomes 0x55, 0x45, 0x23, 0x01.
        byte[] command = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                .put(CMND_BLDR_LOAD_ADDRESS)
                .put((byte) (address & 0xff))
                .put((byte) ((address >>> 8) & 0xff))
                .put((byte) ((address >>> 16) & 0xff))
                .array();
        return transport.execCommand(command);
    }

    public byte[] progLock(byte lockBits) throws RI4ControllerException {
        // Two bytes: the command id, then the lock bits as given.
        byte[] command = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
                .put(CMND_BLDR_PROG_LOCK)
                .put(lockBits)
                .array();
        return transport.execCommand(command);
    }

    /**
     * Program block in address space.
     *
     * @param data   buffer with data to send
     * @param type   address space
     * @param modify modify flag sent with the block
     * @param verify verify flag sent with the block
     */
    public byte[] progBlock(byte[] data, byte type, boolean modify, boolean verify) throws RI4ControllerException {
        // A 6-byte header precedes the data: id, 16-bit length, type, modify flag, verify flag. A
        // 300-byte block encodes its length as 0x2C,0x01; only the low 16 bits of the length are
        // sent.
        byte[] command = ByteBuffer.allocate(6 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(CMND_BLDR_PROG_BLOCK)
                .putShort((short) data.length)
                .put(type)
                .put(modify ? (byte) 0x1 : 0x0)
                .put(verify ? (byte) 0x1 : 0x0)
                .put(data)
                .array();
        return transport.execCommand(command);
    }

    public byte[] readFuseLock(byte type) throws RI4ControllerException {
        // Two bytes: the command id, then the type selecting what to read.
        byte[] command = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN)
                .put(CMND_BLDR_READ_FUSE_LOCK)
                .put(type)
                .array();
        return transport.execCommand(command);
    }

    public byte[] readBlock(short size, byte type) throws RI4ControllerException {
        // Size precedes type: reading 256 bytes of a type sends 0x73, 0x00, 0x01, type.
        byte[] command = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                .put(CMND_BLDR_READ_BLOCK)
                .putShort(size)
                .put(type)
                .array();
        return transport.execCommand(command);
    }

    /**
     * Sends the disable decryption command.
     */
    public void disableDecryption() throws RI4ControllerException {
        // The reply is discarded, so a failure is only seen through an exception from the
        // transport.
        transport.execCommand(new byte[]{CMND_BLDR_DISABLE_DECRYPTION});
    }

    /**
     * Expects the data bytes plus one trailing response id; an empty reply and a wrong length
     * raise different FatalError messages.
     */
    private void assertOkResponseWithData(byte[] response, int expectedLength) throws RI4ControllerException {
        if (response.length == 0) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.EmptyResponseWhenSendingCommand());
        } else if (response.length != expectedLength + 1) { // data plus trailing response id
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.WrongResponseLengthWhenSendingCommand());
        }
    }

    private void assertResponseId(byte[] response, byte expectedResponseId) throws RI4ControllerException {
        // The response id is the last byte; an empty array would make this index -1 and throw.
        byte responseId = response[response.length - 1];
        if (responseId == expectedResponseId) {
            return;
        }

        switch (responseId) {
            // 0x11 maps to the command-failed message; any other mismatching id maps to the
            // unknown-error message.
            case 0x11:
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.CommandExecutionFailed());
            default:
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.UnknownError());
        }
    }

    /**
     * Created only by getSoftwareVersion through the private constructor.
     */
    public static class Version {
        private final byte major;
        private final byte minor;

        private Version(byte major, byte minor) {
            this.major = major;
            this.minor = minor;
        }

        public byte getMajor() {
            return major;
        }

        public byte getMinor() {
            return minor;
        }

        public VersionDesc toVersionDesc() {
            // The bootloader reports only major and minor, so the third component is always 0.
            return new VersionDesc(getMajor(), getMinor(), (byte) 0x00);
        }
    }

    /**
     * Holds the two buffer sizes exactly as decoded, including any negative values.
     */
    public static class Sizes {
        private final int receiveBufferSize;
        private final int transmitBufferSize;

        private Sizes(int receiveBufferSize, int transmitBufferSize) {
            this.receiveBufferSize = receiveBufferSize;
            this.transmitBufferSize = transmitBufferSize;
        }

        public int getReceiveBufferSize() {
            return receiveBufferSize;
        }

        public int getTransmitBufferSize() {
            return transmitBufferSize;
        }
    }
}
