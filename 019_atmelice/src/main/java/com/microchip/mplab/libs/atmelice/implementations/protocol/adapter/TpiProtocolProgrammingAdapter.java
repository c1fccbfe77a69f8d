/*
 * Programs a target over TPI. Each memory type maps to a protocol type code and a base offset, and
 * the offset is added to the caller's address, so callers pass addresses relative to each memory.
 * The entered flag makes entering and leaving do nothing when repeated. Entering waits 64 ms and
 * then checks three signature bytes against the device file. Fuse writes erase the fuse section
 * first and then write a padded eight-byte block, with waits between the steps.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol.adapter;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.device.DeviceQuery;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.implementations.MemoryType;
import com.microchip.mplab.libs.atmelice.implementations.protocol.TpiProtocol;

import java.util.Arrays;
import java.util.Objects;

public class TpiProtocolProgrammingAdapter implements ProgrammingAdapter {

    private final TpiProtocol protocol;
    /**
     * Built once from the device file and reused for every signature check.
     */
    private final DeviceQuery deviceQuery;

    private static final int SUT64 = 64;
    private static final short NUMBER_OF_FUSE_BYTES_IN_WRITE = 8;

    private static final short TPI_FLASH_OFFSET = 0x4000;
    private static final short TPI_FUSE_OFFSET = 0x3f40;
    private static final short TPI_LOCKBIT_OFFSET = 0x3F00;
    private static final short TPI_DEVICE_SIGNATURE_OFFSET = 0x3fc0;
    private static final short TPI_DEVICE_CALIBRATION_OFFSET = 0x3F80;
    private static final int TPI_USERSIG_OFFSET = 0x8E0400;
    private static final int TPI_EEPROM_OFFSET = 0x8C0000;

    private boolean entered = false;

    public TpiProtocolProgrammingAdapter(TpiProtocol tpiProtocol, AvrToolsDeviceFileType atdf) {
        this.protocol = Objects.requireNonNull(tpiProtocol, Bundle.NeedTPIProtocol());
        this.deviceQuery = new DeviceQuery(atdf);
    }

    @Override
    public void progModeEnter() throws RI4ControllerException {
        if (!entered) {
            protocol.enterProgMode();
            sleep(SUT64);
            // The flag is set before the signature check. After a mismatch the adapter still
            // counts as entered, so progModeLeave will still leave, and a later progModeEnter
            // returns without checking again.
            entered = true;
            // Goes through read(SIGNATURE, 0, 3), which reads three bytes at 0x3FC0 with type
            // 0x05.
            byte[] signatures = readSignature();
            // Unlike the generic AVR8 adapter, this check uses checkSignature and has no revision
            // or JTAG id alternative.
            if (!deviceQuery.checkSignature(signatures)) {
                byte[] expected = deviceQuery.getSignatures();
                throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                        String.format("Wrong signature, expected 0x%02X 0x%02X 0x%02X, got 0x%02X 0x%02X 0x%02X",
                                expected[0], expected[1], expected[2], signatures[0], signatures[1], signatures[2]));
            }
        }
    }

    @Override
    public void progModeEnterAndChiperase() throws RI4ControllerException {
        // If programming mode was already entered, this call only erases.
        progModeEnter();
        chipErase();
    }

    @Override
    public void progModeLeave() throws RI4ControllerException {
        if (entered) {
            protocol.leaveProgMode();
            entered = false;
        }
    }

    @Override
    public void chipErase() throws RI4ControllerException {
        byte page_erase_command = 0x01;
        // Erase mode 0x01 is sent to 0x4001, one past the flash base. The fuse erase likewise
        // targets its base plus one.
        erase(page_erase_command, TPI_FLASH_OFFSET + 1);
    }

    private void erase(byte eraseMode, int address) throws RI4ControllerException {
        protocol.erase(eraseMode, address);
    }

    public byte[] readSignature() throws RI4ControllerException {
        return readSignature(0, 3);
    }

    public byte[] readSignature(int startAddress, int numBytes) throws RI4ControllerException {
        return read(MemoryType.SIGNATURE, startAddress, numBytes);
    }

    @Override
    public void write(MemoryType memoryType, int startAddress, int numBytes, byte[] data) throws RI4ControllerException {
        if (memoryType.equals(MemoryType.FUSE)) {
            writeFuse(memoryType, startAddress, numBytes, data);
        } else {
            // For example, write(EEPROM, 0x10, 4, d) sends type 0x03 at 0x8C0010 with a count of
            // 4. The count is narrowed to a short, so values above 32767 change sign.
            protocol.write(xprogMemoryType(memoryType), startAddress + memoryOffset(memoryType), (short) numBytes, data);
        }
    }

    // Fuses are always written as a block of 8 bytes, padded with zeros
    private void writeFuse(MemoryType memoryType, int startAddress, int numBytes, byte[] data) throws RI4ControllerException {
        // Exactly eight bytes is allowed; anything more throws before the target is touched.
        if (numBytes > NUMBER_OF_FUSE_BYTES_IN_WRITE) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                    Bundle.TooManyBytesInFuseWrite(numBytes, NUMBER_OF_FUSE_BYTES_IN_WRITE));
        }
        // Erase the fuse section before writing.
        protocol.erase((byte) 0x09, memoryOffset(memoryType) + 1);
        sleep(50);
        // Copying to length eight either truncates or zero-pads. For example, a single byte 0xFE
        // becomes 0xFE followed by seven zeros.
        byte[] extendedData = Arrays.copyOf(data, NUMBER_OF_FUSE_BYTES_IN_WRITE);
        // The write always starts at startAddress plus 0x3F40 and covers eight bytes, whatever
        // numBytes was.
        protocol.write(xprogMemoryType(memoryType), startAddress + memoryOffset(memoryType), NUMBER_OF_FUSE_BYTES_IN_WRITE, extendedData);
        sleep(25);
    }
    
    private void sleep(long millis) throws RI4ControllerException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            // An interrupt ends the wait early without an error. The interrupt flag is set again
            // so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public byte[] read(MemoryType memoryType, int startAddress, int numBytes) throws RI4ControllerException {
        // xprogMemoryType is evaluated first, so an unsupported type throws before memoryOffset is
        // consulted.
        return protocol.read(xprogMemoryType(memoryType), startAddress + memoryOffset(memoryType), (short) numBytes);
    }

    private byte xprogMemoryType(MemoryType memoryType) {
        // Flash and calibration share a code, as do lock and signature. They are told apart only
        // by memoryOffset.
        switch (memoryType) {
            case FLASH:
            case CALIBRATION:
                return 0x01;
            case EEPROM:
                return 0x03;
            case FUSE:
                return 0x04;
            case USER_SIGNATURE:
                return 0x06;
            case LOCK:
            case SIGNATURE:
                return 0x05;
            default:
                throw new UnsupportedOperationException(Bundle.MemoryTypeNotSupported(memoryType.toString()));
        }
    }

    private int memoryOffset(MemoryType memoryType) {
        switch (memoryType) {
            case FLASH:
                return TPI_FLASH_OFFSET;
            case CALIBRATION:
                return TPI_DEVICE_CALIBRATION_OFFSET;
            case EEPROM:
                return TPI_EEPROM_OFFSET;
            case FUSE:
                return TPI_FUSE_OFFSET;
            case USER_SIGNATURE:
                return TPI_USERSIG_OFFSET;
            case LOCK:
                return TPI_LOCKBIT_OFFSET;
            case SIGNATURE:
                return TPI_DEVICE_SIGNATURE_OFFSET;
            default:
                return 0;
        }
    }

}
