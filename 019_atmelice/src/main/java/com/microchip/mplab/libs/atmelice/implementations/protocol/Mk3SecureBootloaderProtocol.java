package com.microchip.mplab.libs.atmelice.implementations.protocol;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VersionDesc;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.implementations.transport.HidBootTransport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Command set of the secure (encrypting) bootloader reached over the HID boot transport. Like the
 * plain bootloader, each response carries its data followed by one trailing response id byte.
 * Firmware goes in as encrypted records after the firmware key is loaded, and is checked against an
 * encrypted checksum.
 */
public class Mk3SecureBootloaderProtocol {
    // command id's
    private static final byte CMND_BLDR_GET_SIGN_ON = (byte) 0x31;
    private static final byte CMND_BLDR_GET_SW_VER = (byte) 0x32;
    private static final byte CMND_BLDR_LEAVE_PROGMODE = (byte) 0x51;
    private static final byte CMND_BLDR_LOAD_FW_KEY = (byte) 0x57;
    private static final byte CMND_BLDR_ENC_PROG = (byte) 0x65;
    private static final byte CMND_BLDR_ENC_CHK = (byte) 0x66;

    // response id's
    private static final byte RSP_BLDR_OK = (byte) 0x10;
    private static final byte RSP_BLDR_FAILED = (byte) 0x11;

    private static final int KEY_SIZE = 16;
    private static final int CHECKSUM_SIZE = 32;

    /**
     * Compared byte for byte with the sign-on data, so the reply must be exactly these 5 ASCII
     * bytes followed by the response id.
     */
    private static final byte[] SIGNATURE = "SBLDR".getBytes(StandardCharsets.US_ASCII);

    private final HidBootTransport transport;

    public Mk3SecureBootloaderProtocol(HidBootTransport transport) {
        this.transport = transport;
    }

    /**
     * Signs on and verifies the bootloader signature.
     */
    public void signOn() throws RI4ControllerException {
        byte[] response = transport.execCommand(new byte[]{CMND_BLDR_GET_SIGN_ON});
        assertOkResponse(response);
        // Everything before the trailing response id.
        byte[] signature = Arrays.copyOfRange(response, 0, response.length - 1);
        if (!Arrays.equals(SIGNATURE, signature)) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.InvalidSignonSignature());
        }
    }

    /**
     * Get software version of the bootloader.
     */
    public Version getVersion() throws RI4ControllerException {
        byte[] response = transport.execCommand(new byte[]{CMND_BLDR_GET_SW_VER});
        // Exactly 3 bytes: two version bytes and the response id.
        assertOkResponseWithData(response, 2);
        // Minor comes before major on the wire.
        return new Version(response[1], response[0]);
    }

    /**
     * Leave programming mode; the tool starts its application.
     */
    public void leaveProgMode() throws RI4ControllerException {
        byte[] response = transport.execCommand(new byte[]{CMND_BLDR_LEAVE_PROGMODE});
        assertOkResponse(response);
    }

    /**
     * Load the key the following encrypted records are decrypted with.
     */
    public void loadFirmwareKey(byte[] key) throws RI4ControllerException {
        // Rejected before sending. The command carries exactly 16 key bytes, 17 bytes in all.
        if (key.length != KEY_SIZE) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.WrongKeySize(KEY_SIZE, key.length));
        }
        byte[] command = ByteBuffer.allocate(1 + key.length)
                .put(CMND_BLDR_LOAD_FW_KEY)
                .put(key)
                .array();
        assertOkResponse(transport.execCommand(command));
    }

    /**
     * Program one encrypted record of the image.
     *
     * @param data the encrypted record
     * @param crc  the 16-bit crc the image holds for the record
     */
    public void encryptedProgram(byte[] data, short crc) throws RI4ControllerException {
        // Layout, with multi-byte fields little-endian: [0x65][record length, 16
        // bits][record][crc, 16 bits]. A 256-byte record gives a 261-byte command with length
        // bytes 00 01.
        byte[] command = ByteBuffer.allocate(1 + 2 + data.length + 2).order(ByteOrder.LITTLE_ENDIAN)
                .put(CMND_BLDR_ENC_PROG)
                .putShort((short) data.length)
                .put(data)
                .putShort(crc)
                .array();
        assertOkResponse(transport.execCommand(command));
    }

    /**
     * Verify the programmed image against its encrypted checksum.
     */
    public void encryptedVerify(byte[] checksum) throws RI4ControllerException {
        // Must be exactly 32 bytes, giving a 33-byte command.
        if (checksum.length != CHECKSUM_SIZE) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.WrongChecksumSize(CHECKSUM_SIZE, checksum.length));
        }
        byte[] command = ByteBuffer.allocate(1 + checksum.length)
                .put(CMND_BLDR_ENC_CHK)
                .put(checksum)
                .array();
        assertOkResponse(transport.execCommand(command));
    }

    private void assertOkResponseWithData(byte[] response, int expectedLength) throws RI4ControllerException {
        if (response.length == 0) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.EmptyResponseWhenSendingCommand());
        } else if (response.length != expectedLength + 1) { // data plus trailing response id
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.WrongResponseLengthWhenSendingCommand());
        }
        assertOkResponse(response);
    }

    private void assertOkResponse(byte[] response) throws RI4ControllerException {
        if (response.length == 0) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.EmptyResponseWhenSendingCommand());
        }
        // Unlike the Mk3 handlers, this protocol puts the response id last, after any data.
        byte responseId = response[response.length - 1];
        if (responseId == RSP_BLDR_OK) {
            return;
        }
        if (responseId == RSP_BLDR_FAILED) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.CommandExecutionFailed());
        }
        // Any other trailing byte is reported as an unknown error.
        throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.UnknownError());
    }

    public static class Version {
        private final byte major;
        private final byte minor;

        /**
         * Private, so versions come only from getVersion.
         */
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
            // The bootloader reports no third version part, so it is set to zero.
            return new VersionDesc(getMajor(), getMinor(), (byte) 0x00);
        }
    }
}
