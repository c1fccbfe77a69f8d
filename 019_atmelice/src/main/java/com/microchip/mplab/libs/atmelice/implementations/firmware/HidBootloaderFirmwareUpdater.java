/*
 * Programs an encrypted image through Mk3SecureBootloaderProtocol, using a Base64 license that
 * carries a key and a checksum. The constructor decodes the license into a 16-byte key and a
 * 32-byte checksum, each reversed in byte order. update then signs on, loads the key, sends the
 * image record by record, asks the bootloader to verify against the checksum, and signs off. An
 * optional Observer is notified once per record, and any exception skips the later steps,
 * including signOff.
 */
package com.microchip.mplab.libs.atmelice.implementations.firmware;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3SecureBootloaderProtocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Base64;
import java.util.Observer;
import java.util.Optional;

public class HidBootloaderFirmwareUpdater implements FirmwareUpdater
{

    private static final int CHECKSUM_SIZE = 32;
    private static final int KEY_SIZE = 16;
    private final byte[] image;
    private final Mk3SecureBootloaderProtocol bootProtocol;
    private final byte[] checksum;
    private final byte[] key;
    private final Optional<Observer> observer;

    public HidBootloaderFirmwareUpdater(byte[] image, Mk3SecureBootloaderProtocol bootProtocol, String license, Observer observer)
    {
        this.bootProtocol = bootProtocol;
        this.image = Arrays.copyOf(image, image.length);
        this.observer = Optional.ofNullable(observer);
        // A license that is not valid Base64 throws IllegalArgumentException, and one that decodes
        // to fewer than 48 bytes fails in the ByteBuffer put; both happen before any device call.
        this.checksum = getChecksum(license);
        this.key = getKey(license);
    }

    public HidBootloaderFirmwareUpdater(byte[] image, Mk3SecureBootloaderProtocol bootProtocol, String license)
    {
        this(image, bootProtocol, license, null);
    }

    @Override
    public void update() throws RI4ControllerException
    {
        signOn();

        setKey();

        write(image);

        verify();

        signOff();
    }

    private void signOff() throws RI4ControllerException
    {
        bootProtocol.leaveProgMode();
    }

    private void verify() throws RI4ControllerException
    {
        bootProtocol.encryptedVerify(checksum);
    }

    private void write(byte[] image) throws RI4ControllerException
    {
        ByteBuffer imageBuffer = ByteBuffer.wrap(image).order(ByteOrder.BIG_ENDIAN);
        // the image has an embedded 16b length and 16b crc in BIG ENDIAN order per chunk; a chunk is sent only if its length fits in the image
        do {
            // Example: bytes 00 04 a b c d 12 34 give a 4-byte record with crc 0x1234. After the
            // length read the position is 2, six bytes remain, and 4 + 2 fits. An empty image or a
            // single leftover byte makes getShort throw BufferUnderflowException, and records
            // before a bad one have already been sent.
            int recordlength = Short.toUnsignedInt(imageBuffer.getShort());
            if ((recordlength + 2) > image.length - imageBuffer.position()) {
                // do not send image if compare fails
                throw new IndexOutOfBoundsException("Error in image file");
            }
            byte[] datatowrite = new byte[recordlength];
            imageBuffer.get(datatowrite);
            short crcsum = imageBuffer.getShort();
            bootProtocol.encryptedProgram(datatowrite, crcsum);
            observer.ifPresent(o -> {
                o.update(null, null);
            });
        } while (imageBuffer.position() < imageBuffer.limit());
    }

    private void setKey() throws RI4ControllerException
    {
        bootProtocol.loadFirmwareKey(key);
    }

    static byte[] getChecksum(String license)
    {
        Base64.Decoder decoder = Base64.getDecoder();

        byte[] keyAndChecksum = decoder.decode(license);

        // Bytes 16 to 47 of the decoded license, following the 16 key bytes.
        byte[] checksum = ByteBuffer.allocate(CHECKSUM_SIZE).put(keyAndChecksum, KEY_SIZE, CHECKSUM_SIZE).array();
        return reverse(checksum);
    }

    static byte[] getKey(String license)
    {
        Base64.Decoder decoder = Base64.getDecoder();

        byte[] keyAndChecksum = decoder.decode(license);
        byte[] key = ByteBuffer.allocate(KEY_SIZE).put(keyAndChecksum, 0, KEY_SIZE).array();
        return reverse(key);
    }

    private void signOn() throws RI4ControllerException
    {
        bootProtocol.signOn();
    }

    static byte[] reverse(byte[] input)
    {
        byte[] out = Arrays.copyOf(input, input.length);
        // Swaps each index in the first half with its mirror, leaving the middle byte of an odd
        // length in place; for example, {1, 2, 3} becomes {3, 2, 1}.
        for (int i = 0; i < (input.length / 2); i++) {
            swapPositions(out, i, input);
        }

        return out;
    }

    static void swapPositions(byte[] out, int i, byte[] input)
    {
        // Takes the mirror index from input.length, so out must be the same length as input.
        byte temp = out[i];
        out[i] = out[input.length - 1 - i];
        out[input.length - 1 - i] = temp;
    }
}
