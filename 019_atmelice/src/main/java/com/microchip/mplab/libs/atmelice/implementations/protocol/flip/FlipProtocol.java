package com.microchip.mplab.libs.atmelice.implementations.protocol.flip;

import com.microchip.mplab.libs.atmelice.interfaces.DFU;
import com.microchip.mplab.libs.atmelice.interfaces.DFUStatus;
import com.microchip.mplab.libs.atmelice.utilities.ArrayUtilities;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Flip commands.
 *
 * Each command is sent to the device as a DFU download; reads additionally use a DFU upload.
 */
public class FlipProtocol {
    /**
     * DFU implementation
     */
    private final DFU dfu;
    /**
     * The pageSize of the device
     */
    private final int pageSize;
    /**
     * If we need to pad write (or other calls) with dfuSuffix
     */
    private byte[] dfuSuffix = {};

    /**
     * Creates a new FlipProtocol on top of a DFU implementation
     *
     * @param dfu          DFU implementation
     * @param pageSize     The page size of the device
     * @param insertDfuSuffix Insert DFU Suffix in writes
     */
    public FlipProtocol(DFU dfu, int pageSize, boolean insertDfuSuffix) {
        // The suffix is built once here and then appended to every write. If it is left empty,
        // ByteBuffer.wrap adds nothing to the download.
        this.dfu = dfu;
        this.pageSize = pageSize;
        if (insertDfuSuffix) {
            this.dfuSuffix = DfuSuffix.suffix();
        }
    }

    /**
     * Abort whatever is going on, then clear what's left
     */
    private void abortAndClearStatus() {
        // Abort comes first so the device leaves any transfer in progress before its error status
        // is cleared.
        dfu.abort();
        dfu.clearStatus();
    }

    /**
     * @param startAddress included
     * @param endAddress   included
     * @return Status
     */
    public FlipProtocolStatus blankCheck(int startAddress, int endAddress) {
        // Only the low 16 bits are sent, and validateAddresses rejects anything outside 0 to
        // 0xFFFF before the truncation happens.
        validateAddresses(startAddress, endAddress);
        byte[] command = createCommandBuffer()
            .put(FlipCommandGroup.UPLOAD.value())
            .put(FlipCommandIdentifier.BLANK_CHECK.value())
            .putShort((short) (startAddress & 0xffff))
            .putShort((short) (endAddress & 0xffff))
            .array();
        dfu.download(command);
        return status();
    }

    /**
     * Erases all flash, EEPROM, IDS and CONFIG blocks available in the parts that are the most likely to be change by a
     * user.
     *
     * Erases only the user blocks and keep the manufacturer blocks intact.
     *
     * @return Status
     */
    public FlipProtocolStatus chipErase() {
        // Command layout: EXEC group, ERASE identifier 0x00, then 0xFF for the whole chip. The
        // trailing bytes of the six byte buffer stay zero.
        byte[] command = createCommandBuffer()
            .put(FlipCommandGroup.EXEC.value())
            .put(FlipCommandIdentifier.ERASE.value())
            .put(FlipCommandIdentifier.CHIP_ERASE.value())
            .array();
        dfu.download(command);
        return status();
    }

    /**
     * The buffer size is the offset of startAddress within its page. For example, with a page size
     * of 64 and address 70, six zero bytes are written before the data. A pageSize of 0 throws
     * ArithmeticException.
     */
    private ByteBuffer createPageAlignmentBuffer(int startAddress) {
        return ByteBuffer
            .allocate(
                startAddress % pageSize
            );
    }

    /**
     * Reads from the device from startAddress to endAddress into host memory
     *
     * @param startAddress included
     * @param endAddress   included
     * @return byte[] of requested memory
     */
    public byte[] read(int startAddress, int endAddress) {
        validateAddresses(startAddress, endAddress);
        // Both ends are inclusive, so reading addresses 0 to 15 fetches 16 bytes.
        int size = (endAddress - startAddress) + 1;
        ByteBuffer command = createCommandBuffer()
            .put(FlipCommandGroup.UPLOAD.value())
            .put(FlipCommandIdentifier.READ_MEMORY.value())
            .putShort((short) (startAddress & 0xffff))
            .putShort((short) (endAddress & 0xffff));
        dfu.download(command.array());
        // The device has to receive the upload request before its status is read, otherwise the
        // status does not describe this read.
        byte[] data = dfu.upload(size);
        // A read that fails throws instead of returning a status, so the data from upload() is
        // never handed back on error.
        FlipProtocolStatus status = status();
        if (!status.isOk()) {
            throw new IllegalStateException(
                String.format(
                    "Error during read (%d-%d): %s",
                    startAddress, endAddress, status
                )
            );
        }
        return data;
    }

    /**
     * Selects the memory unit that will be used in the next download or upload command. This command needs to be
     * executed in order to indicate to the bootloader which memory type we refer to when executing a download or upload
     * command.
     *
     * @param unit {@link FlipMemoryUnit} to select
     * @return Status
     */
    public FlipProtocolStatus selectMemory(FlipMemoryUnit unit) {
        // Sends SELECT_MEMORY followed by the unit sub-identifier 0x00 and the unit byte, which
        // means the general select command is used here and not a separate unit command.
        byte[] command = createCommandBuffer()
            .put(FlipCommandGroup.SELECT.value())
            .put(FlipCommandIdentifier.SELECT_MEMORY.value())
            .put(FlipCommandIdentifier.SELECT_MEMORY_UNIT.value())
            .put(unit.value())
            .array();
        dfu.download(command);
        return status();
    }

    /**
     * Selects page of memory
     *
     * @param page to select
     * @return Status
     */
    public FlipProtocolStatus selectMemoryPage(int page) {
        // The page goes out as an unsigned 16 bit value, so anything outside 0 to 0xFFFF is
        // rejected rather than truncated.
        if (page > 0xFFFF || page < 0) {
            throw new IllegalArgumentException(
                String.format("Invalid page number selected: %d", page)
            );
        }
        byte[] command = createCommandBuffer()
            .put(FlipCommandGroup.SELECT.value())
            .put(FlipCommandIdentifier.SELECT_MEMORY.value())
            .put(FlipCommandIdentifier.SELECT_MEMORY_PAGE.value())
            .putShort((short) (page & 0xffff))
            .array();
        dfu.download(command);
        return status();
    }

    /**
     * Checks if the status is OK, and if not aborts the current operation hoping to get
     * things OK again
     *
     * @return If Dfu is not in error, we return true, else false
     */
    public boolean signOn() {
        // A second status check after the abort and clear tells whether the recovery worked. Only
        // one retry is made.
        if (status().isOk()) {
            return true;
        } else {
            abortAndClearStatus();
            return status().isOk();
        }
    }

    /**
     * This command starts the application located in device code memory starting from the zero address.
     *
     * The application must be already written with {@link FlipCommandIdentifier#PROGRAM_START}.
     *
     * If the host has set the watchdog then the watchdog is left on and the application must pet it.
     *
     * If the bootloader disabled interrupts and user needs them, it is the responsibility of the host to turn them on
     *
     * @return Status
     */
    public FlipProtocolStatus startApplication() {
        byte[] command = createCommandBuffer()
            .put(FlipCommandGroup.EXEC.value())
            .put(FlipCommandIdentifier.START_APPLICATION.value())
            .put(FlipCommandIdentifier.HARDWARE_RESET.value())
            .array();
        dfu.download(command);
        // The empty download follows the reset request, and its result becomes the return value.
        // An exception raised there is reported as OK.
        return sendEmptyCommand();
    }

    private void validateUnisgned16bit(int value) {
        if (value < 0) {
            throw new IllegalArgumentException(String.format("value is negative: %d", value));
        }

        if (value > 0xFFFF) {
            throw new IllegalArgumentException(String.format("value is bigger than 2 bytes: %d", value));
        }
    }

    /**
     * Computes the CRC based on data (32 bits)
     *
     * @return Status
     */
    public FlipProtocolStatus writeCrc() {
        byte[] command = createCommandBuffer()
            .put(FlipCommandGroup.EXEC.value())
            .put(FlipCommandIdentifier.CRC_WRITE.value())
            .array();
        dfu.download(command);
        return status();
    }

    /**
     * Every command uses a fixed six byte big endian buffer. Unused trailing bytes stay zero and
     * are sent as part of the command.
     */
    private ByteBuffer createCommandBuffer() {
        return
            ByteBuffer.allocate(6).order(ByteOrder.BIG_ENDIAN);
    }

    /**
     *
     * For commands in FlipCommandGroup.EXEC, FlipCommandGroup.DOWNLOAD, FlipCommandGroup.SELECT it is Important to still send an empty download command
     *
     * @return Status
     */
    private FlipProtocolStatus sendEmptyCommand() {
        // The status is read before the empty download, so the value returned does not reflect
        // that download.
        try {
            FlipProtocolStatus status = status();
            // Empty download command
            dfu.download(new byte[0]);
            return status;
        } catch (Exception e) {
            // This is our "send status command", we expect errors here
            return FlipProtocolStatus.create(DfuStatus.OK_STATUS);
        }
    }


    /**
     * This command will write data to the internal/external
     * memory specified (have to be set by the {@link FlipCommandIdentifier#SELECT_MEMORY_UNIT}) or
     * {@link FlipCommandIdentifier#SELECT_MEMORY} command.
     *
     * @param startAddress included, must be on the page size boundary
     * @param endAddress included
     * @param data Data, must be (endAddress - startAddress) to include
     * @return Status
     */
    public FlipProtocolStatus write(int startAddress, int endAddress, byte[] data) {
        validateAddresses(startAddress, endAddress);

        ByteBuffer command = createCommandBuffer()
            .put(FlipCommandGroup.DOWNLOAD.value())
            .put(FlipCommandIdentifier.PROGRAM_START.value())
            .putShort((short) (startAddress & 0xffff))
            .putShort((short) (endAddress & 0xffff));
        ByteBuffer commandPadding =
            // Pads the command up to a full DFU block
            ByteBuffer.allocate(
               dfu.blockSize() - command.capacity()
            );
        ByteBuffer pageAlignment =
            // To make write alignment page boundary
            // we pad before of the data
            createPageAlignmentBuffer(startAddress);

        ByteBuffer dataBuffer = ByteBuffer.wrap(data);

        // Order of the payload: command, zero padding to a block, zeros up to the page offset,
        // data, then the optional suffix. The device is given the true start and end addresses
        // while the data sits at its page offset.
        ByteBuffer suffix = ByteBuffer.wrap(dfuSuffix);

        // Command, padding, alignment, data and suffix are sent in one download
        byte[] dataPaddingCommandAndSuffix = ArrayUtilities.join(command, commandPadding, pageAlignment, dataBuffer, suffix).array();
        dfu.download(dataPaddingCommandAndSuffix);
        return status();
    }

    /**
     * Returns DFU status
     *
     * @return status from device
     */
    public FlipProtocolStatus status() {
        // Every public command finishes with this query, and the value returned reflects the
        // device state after the download.
        DFUStatus status = dfu.status();
        return FlipProtocolStatus.create(status);
    }

    private void validateAddresses(int startAddress, int endAddress) {
        validateUnisgned16bit(startAddress);
        validateUnisgned16bit(endAddress);
        // An equal start and end is allowed and means a single byte.
        if (endAddress < startAddress) {
            throw new IllegalArgumentException(
                String.format("startAddress comes after endAddress: start=%d end=%d", startAddress, endAddress));
        }
    }
}
