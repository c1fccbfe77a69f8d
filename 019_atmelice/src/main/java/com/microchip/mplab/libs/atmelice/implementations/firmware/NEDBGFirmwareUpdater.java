/*
 * Flashes a firmware image onto the debugger over the FLIP protocol as one fixed sequence: sign
 * on, chip erase, blank check, write, read-back verify, CRC commit and application start. Write
 * and verify walk the image in chunks from address 0. For each chunk they select a 64 KiB memory
 * page from the upper address bits and send only the low 16 bits as the in-page range. The
 * selected memory and page are cached in two fields that persist across steps, so a command is
 * sent only when the value changes. A failed sign-on, erase, blank check, verify, CRC commit or
 * start throws NEDBGFirmwareUpgradeException and stops the sequence.
 */
package com.microchip.mplab.libs.atmelice.implementations.firmware;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.atmelice.implementations.protocol.flip.FlipMemoryUnit;
import com.microchip.mplab.libs.atmelice.implementations.protocol.flip.FlipProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.flip.FlipProtocolStatus;
import com.microchip.mplab.libs.atmelice.utilities.ArrayUtilities;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class NEDBGFirmwareUpdater implements FirmwareUpdater {

    private final FlipProtocol flip;
    /**
     * Holds a private copy of the caller's array, so later changes by the caller do not alter what
     * is flashed.
     */
    private final byte[] image;

    /**
     * 65536 is a multiple of both buffer sizes, so a full-sized write or read chunk never crosses
     * a page boundary.
     */
    private final static int WRITE_BUFFER_SIZE = 2048;
    private final static int READ_BUFFER_SIZE = 1024;
    private final static int APP_START = 0x0;
    /**
     * Inclusive last application address, 0x3CFFF; only the blank check uses it.
     */
    private final static int APP_END = 0x3D000 - 1;

    public NEDBGFirmwareUpdater(byte[] image, FlipProtocol flip) {
        this.flip = flip;
        this.image = Arrays.copyOf(image, image.length);
    }

    @Override
    public void update() throws RI4ControllerException {
        // Order matters: blank check is only meaningful after erase, verify reads back what write
        // sent, and CRC commit and start come only after a successful verify.
        signOn();
        erase();
        blankCheck();
        write();
        verify();
        writeCRC();
        startApplication();
    }


    private void write() throws RI4ControllerException {
        setMemory(FlipMemoryUnit.FLASH);
        int startAddress = APP_START;
        // The address advances by each chunk's own length, so a shorter final chunk still lands
        // right after the previous one.
        List<byte[]> packets = ArrayUtilities.chunk(image, WRITE_BUFFER_SIZE);
        for (byte[] packet : packets) {
            setPage(startAddress);
            // The end address is inclusive; a 2048-byte chunk at 0x10800 ends at 0x10FFF, selects
            // page 1 and is sent as 0x0800..0x0FFF.
            int endAddress = (startAddress + (packet.length - 1));
            flip.write(startAddress & 0xFFFF, endAddress & 0xFFFF, packet);
            startAddress += packet.length;

        }
    }

    private void verify() throws RI4ControllerException {
        setMemory(FlipMemoryUnit.FLASH);
        int startAddress = APP_START;
        List<byte[]> packets = ArrayUtilities.chunk(image, READ_BUFFER_SIZE);
        for (byte[] packet : packets) {
            setPage(startAddress);
            int endAddress = (startAddress + (packet.length - 1));
            byte[] data = flip.read(startAddress & 0xFFFF, endAddress & 0xFFFF);
            if (!Arrays.equals(data, packet)) {
                // The message carries the full unmasked addresses, not the in-page values sent to
                // the device.
                throw new NEDBGFirmwareUpgradeException(Bundle.NEDBGFirmwareUpdate_VerifyFailed(startAddress, endAddress));
            }
            startAddress += packet.length;
        }
    }

    private void startApplication() throws RI4ControllerException {
        if (!flip.startApplication().isOk()) {
            throw new NEDBGFirmwareUpgradeException(Bundle.NEDBGFirmwareUpdate_FailedToStartApplication());
        }
    }

    private void writeCRC() throws RI4ControllerException {
        if (!flip.writeCrc().isOk()) {
            throw new NEDBGFirmwareUpgradeException(Bundle.NEDBGFirmwareUpdate_FailedToCommitCRC());
        }
    }

    private void erase() throws RI4ControllerException {
        if (!flip.chipErase().isOk()) {
            throw new NEDBGFirmwareUpgradeException(Bundle.NEDBGFirmwareUpdate_FailedToEraseApplication());
        }
    }

    private void signOn() throws RI4ControllerException {
        if (!flip.signOn()) {
            throw new NEDBGFirmwareUpgradeException(Bundle.NEDBGFirmwareUpdate_FailedToSignOn());
        }
    }

    private void blankCheck() throws RI4ControllerException {
        // With increment 0xFFFF, the loop checks 0..0xFFFF on pages 0, 1 and 2; at 0x30000 the end
        // becomes 0x3CFFF % 0x10000 = 0xCFFF; then address 0x40000 ends the loop, giving four
        // checks.
        int blockIncrement = 0xFFFF;
        int address = APP_START;
        setMemory(FlipMemoryUnit.FLASH);
        do {
            setPage(address);
            int chunkEnd = nextChunkEnd(address, blockIncrement);
            if (!flip.blankCheck(APP_START, chunkEnd).isOk()) {
                throw new NEDBGFirmwareUpgradeException(Bundle.NEDBGFirmwareUpdate_BlankCheckFailed());
            }
            address += blockIncrement + 1;
        } while (address < APP_END);
    }

    /**
     * Returns an in-page end offset: a full page (0xFFFF) while the application extends past this
     * block, otherwise the application's last offset within its final page.
     */
    private int nextChunkEnd(int address, int increment) {
        int chunkEnd;
        if (APP_END > address + increment) {
            chunkEnd = increment;
        } else {
            chunkEnd = APP_END % (increment + 1);
        }
        return chunkEnd;
    }

    /**
     * Takes the bits above 16 as the page number, e.g. 0x3CFFF gives page 3.
     */
    private static int addressToPage(int address) {
        return address >>> 16;
    }

    /**
     * Empty until the first selection, so the first setPage always sends a command.
     */
    private Optional<Integer> currentPage = Optional.empty();

    /**
     * Returns the device status when a selection was sent and empty when it was skipped; the
     * callers here discard it.
     */
    private Optional<FlipProtocolStatus> setPage(int address) {
        int page = addressToPage(address);
        if (!currentPage.equals(Optional.of(page))) {
            currentPage = Optional.of(page);
            return Optional.of(flip.selectMemoryPage(page));
        }
        return Optional.empty();
    }

    private Optional<FlipMemoryUnit> currentMemory = Optional.empty();

    /**
     * Works like setPage; within one update only FLASH is requested, so the memory is selected
     * once.
     */
    private Optional<FlipProtocolStatus> setMemory(FlipMemoryUnit memory) {
        if (!currentMemory.equals(Optional.of(memory))) {
            currentMemory = Optional.of(memory);
            return Optional.of(flip.selectMemory(memory));
        }
        return Optional.empty();
    }

    /**
     * Unchecked, so it passes through methods declared to throw only RI4ControllerException.
     */
    public static class NEDBGFirmwareUpgradeException extends RuntimeException {

        public NEDBGFirmwareUpgradeException(String message) {
            super(message);
        }

    }
}
