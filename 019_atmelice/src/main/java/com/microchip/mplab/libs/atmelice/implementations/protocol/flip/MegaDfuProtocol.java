/*
 * Drives a MegaDfu bootloader over a DFU transport. Each operation builds a big-endian command
 * packet, sends it with download and then queries the DFU status, throwing MegaDfuException when
 * the status is not ok. Reads upload their expected byte count only after that status check, so
 * the order download, status, upload must be kept. A blank-check failure carries the first
 * non-blank address in a MegaDfuBlankCheckException. signOn calls abort when the device is not
 * idle.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol.flip;

import com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuCommands.EnumValue;
import com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuCommands.FieldCommand;
import com.microchip.mplab.libs.atmelice.interfaces.DFU;
import com.microchip.mplab.libs.atmelice.interfaces.DFUStatus;
import com.microchip.mplab.libs.atmelice.utilities.ArrayUtilities;

import java.nio.ByteBuffer;

import static com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuCommands.BaseAddress.CHANGE_BASE_ADDRESS;
import static com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuCommands.DisplayDataType.BLANK_CHECK;
import static com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuCommands.Read.BOOTLOADER_VERSION;
import static com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuCommands.Read.DEVICE_BOOT_1;
import static com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuCommands.Read.DEVICE_BOOT_2;
import static com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuCommands.Read.FAMILY_CODE;
import static com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuCommands.Read.MANUFACTURER_CODE;
import static com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuCommands.Read.PRODUCT_NAME;
import static com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuCommands.Read.PRODUCT_REVISION;
import static com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuCommands.Write.CHIP_ERASE;
import static com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuCommands.Write.HARDWARE_RESET;
import static com.microchip.mplab.libs.atmelice.implementations.protocol.flip.MegaDfuCommands.Write.LJMP;
import static java.nio.ByteOrder.BIG_ENDIAN;

public class MegaDfuProtocol {

    private final DFU dfu;

    /**
     * Only progStart pads its 6-byte header out to this size; every other command sends just the
     * 6-byte header array.
     */
    private final static int MEGADFU_COMMAND_SIZE = 32;
    private final static int MEGADFU_COMMAND_HEADER_SIZE = 6;
    /**
     * Also the modulus for the zero padding that progStart puts before the data, and the value
     * pageSize returns.
     */
    private final static int MEGADFU_PAGE_SIZE = 128;

    private final static byte ID_PROG_START = 0x01; //Program Start Command
    private final static byte ID_DISPLAY_DATA = 0x03; //Display Data Commands
    private final static byte ID_WRITE_COMMAND = 0x04; //Executes a Write Command
    private final static byte ID_READ_COMMAND = 0x05; //Executes a Read Command
    private final static byte ID_CHANGE_BASE_ADDRESS = 0x06; //Executes a Change Address Command

    private final static int FIELD_LENGTH = 1;

    public MegaDfuProtocol(DFU dfu) {
        this.dfu = dfu;
    }

    public void abort() {
        dfu.abort();
        DFUStatus status = status();
        if (!status.ok()) throw new MegaDfuException(status);
    }

    /**
     * Sends a display-data header with the blank-check selector over the inclusive range
     * start..end. On success nothing is uploaded and only the status is checked.
     */
    public void blankCheck(short start, short end) {
        ByteBuffer command = createDisplayDataCommandBuffer(BLANK_CHECK, start, end);
        dfu.download(command.array());
        blankCheckStatus();
    }

    private void blankCheckStatus() {
        // Status byte 0x05 is the value FlipProtocolStatus maps to BLANK_FAILURE. It is tested
        // before the general ok check so that the failing address can be uploaded first.
        DFUStatus status = status();
        if (status.status() == 0x05)
            throwBlankCheckError(status);
        else if (!status.ok()) throw new MegaDfuException(status);
    }

    public void changePage(byte page) {
        // The page byte goes at offset 3, right after identifier, command and sub-command; the
        // last two header bytes stay zero.
        ByteBuffer command = createCommandBuffer(ID_CHANGE_BASE_ADDRESS, CHANGE_BASE_ADDRESS).put(page);
        dfu.download(command.array());
        throwIfError();
    }

    private ByteBuffer createAlignmentBuffer(short start) {
        // Masks start to unsigned so high addresses stay positive. For example, start 0x0150 (336)
        // gives 336 % 128 = 80 zero bytes, and a page-aligned start gives an empty buffer.
        int size = (start & 0xFFFF) % MEGADFU_PAGE_SIZE;
        return ByteBuffer.allocate(size);
    }

    private ByteBuffer createDisplayDataCommandBuffer(EnumValue memoryType, short start, short end) {
        return createCommandBuffer(ID_DISPLAY_DATA, memoryType, start, end);
    }

    private ByteBuffer createProgStartCommandBuffer(EnumValue memoryType, short start, short end) {
        return createCommandBuffer(ID_PROG_START, memoryType, start, end);
    }

    private ByteBuffer createCommandBuffer(byte commandIdentifier, EnumValue value, short start, short end) {
        return ByteBuffer.allocate(MEGADFU_COMMAND_HEADER_SIZE)
                         .order(BIG_ENDIAN)
                         .put(commandIdentifier)
                         .put(value.value())
                         .putShort(start)
                         .putShort(end);
    }

    /**
     * Writes only three of the six bytes, so callers can append up to three more. Because array()
     * returns the whole backing array, unused tail bytes are sent as zeros.
     */
    private ByteBuffer createCommandBuffer(byte commandIdentifier, FieldCommand command) {
        return ByteBuffer.allocate(MEGADFU_COMMAND_HEADER_SIZE)
                         .order(BIG_ENDIAN)
                         .put(commandIdentifier)
                         .put(command.command())
                         .put(command.subCommand());
    }

    public byte[] displayData(EnumValue memoryType, short start, short end) {
        // The range is inclusive: start 0x0000 and end 0x007F request 128 bytes.
        int size = end - start + 1;
        ByteBuffer command = createDisplayDataCommandBuffer(memoryType, start, end);
        dfu.download(command.array());
        throwIfError();
        return dfu.upload(size);
    }

    private void emptyDownload() {
        dfu.download(new byte[0]);
    }

    public void erase() {
        // write has already checked the status once; this queries it again after the erase and
        // throws if it is not ok.
        write(CHIP_ERASE);
        throwIfError();
    }

    public void jump(short address) {
        // The long-jump command carries the 16-bit address big-endian at offset 3. The zero-length
        // download that follows is sent without another status check.
        write(LJMP, address);
        emptyDownload();
    }

    /**
     * Idle means status 0x00 with state 0x02, the first pair that FlipProtocolStatus counts as OK;
     * any other pair counts as not idle.
     */
    private static boolean notIdle(DFUStatus status) {
        return status.status() != 0x00 || status.state() != 0x02;
    }

    public int pageSize() {
        return MEGADFU_PAGE_SIZE;
    }

    public void progStart(EnumValue memoryType, short start, short end, byte[] data) {
        ByteBuffer command = createProgStartCommandBuffer(memoryType, start, end);
        // Zero padding after the 6-byte header makes the command part 32 bytes, so the data starts
        // at offset 32 plus the alignment padding.
        ByteBuffer commandAlignment = ByteBuffer.allocate(MEGADFU_COMMAND_SIZE - MEGADFU_COMMAND_HEADER_SIZE);
        ByteBuffer dataAlignment = createAlignmentBuffer(start);
        ByteBuffer dataBlock = ByteBuffer.wrap(data);
        ByteBuffer suffix = ByteBuffer.wrap(DfuSuffix.suffix());

        // Packet layout is the 32-byte command block, then start % 128 zero bytes, then the data,
        // then the DFU suffix. With start 0x0150 and 16 data bytes, the part before the suffix is
        // 32 + 80 + 16 = 128 bytes.
        ByteBuffer commandAndData = ArrayUtilities.join(command, commandAlignment, dataAlignment, dataBlock, suffix);
        dfu.download(commandAndData.array());
        throwIfError();
    }

    public MegaDfuConfiguration readConfiguration() {
        // Makes three separate read round trips; a bad status on any of them throws before the
        // configuration is built.
        byte bootloaderVersion = read(BOOTLOADER_VERSION);
        byte deviceBootId1 = read(DEVICE_BOOT_1);
        byte deviceBootId2 = read(DEVICE_BOOT_2);
        return new MegaDfuConfiguration(bootloaderVersion, deviceBootId1, deviceBootId2);
    }

    public MegaDfuManufacturer readManufacturer() {
        byte manufacturerCode = read(MANUFACTURER_CODE);
        byte familyCode = read(FAMILY_CODE);
        byte productName = read(PRODUCT_NAME);
        byte productRevision = read(PRODUCT_REVISION);
        return new MegaDfuManufacturer(manufacturerCode, familyCode, productName, productRevision);
    }

    private byte read(FieldCommand field) {
        ByteBuffer command = createCommandBuffer(ID_READ_COMMAND, field);
        dfu.download(command.array());
        throwIfError();
        byte[] data = dfu.upload(FIELD_LENGTH);
        return data[0];
    }

    public void reset() {
        // Same sequence as jump: the write is status-checked and the trailing zero-length download
        // is not.
        write(HARDWARE_RESET);
        emptyDownload();
    }

    public void signOn() {
        DFUStatus status = status();
        if (notIdle(status)) abort();
    }

    public DFUStatus status() {
        return dfu.status();
    }

    private void throwBlankCheckError(DFUStatus status) {
        // Uploads two bytes and decodes them, in ByteBuffer's default big-endian order, as the
        // first non-blank address; this method then always throws.
        byte[] data = dfu.upload(Short.BYTES);
        short firstAddressWithAddress = ByteBuffer.wrap(data).getShort();
        throw new MegaDfuBlankCheckException(status, firstAddressWithAddress);
    }

    private void write(FieldCommand field) {
        ByteBuffer command = createCommandBuffer(ID_WRITE_COMMAND, field);
        dfu.download(command.array());
        throwIfError();
    }

    private void write(FieldCommand field, short address) {
        ByteBuffer command = createCommandBuffer(ID_WRITE_COMMAND, field).putShort(address);
        dfu.download(command.array());
        throwIfError();
    }

    private void throwIfError() {
        DFUStatus status = status();
        if (!status.ok()) throw new MegaDfuException(status);
    }

    public static class MegaDfuBlankCheckException extends MegaDfuException {
        private final short firstAddress;
        public MegaDfuBlankCheckException(DFUStatus status, short firstAddress) {
            super(status);
            this.firstAddress = firstAddress;
        }


        /**
         * The address decoded in throwBlankCheckError from the two bytes uploaded after a
         * blank-check failure.
         */
        public short firstAddressThatAreNotBlank() {
            return firstAddress;
        }
    }

    public static class MegaDfuException extends RuntimeException {

        private final DFUStatus status;

        public MegaDfuException(DFUStatus status) {
            // The exception message comes from the status, and the status itself stays available
            // to catch blocks through status().
            super(status.getStatusMessage());
            this.status = status;
        }

        public DFUStatus status() {
            return status;
        }
    }
}
