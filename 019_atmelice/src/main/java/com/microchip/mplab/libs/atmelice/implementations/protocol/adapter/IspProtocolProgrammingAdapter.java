/*
 * Drives programming of AVR8 devices over the ISP protocol by turning erase, programming-mode and
 * memory-type read/write requests into calls on an IspProtocol. Every delay, poll and block-size
 * parameter comes from the device file's ISP_INTERFACE property group as a string and is converted
 * to an unsigned byte or short before it is sent. Flash and EEPROM move in blocks sized by those
 * properties, while fuses, lock and signature go one byte per command. progModeEnter activates the
 * physical interface in a programming session and checks the device signature; progModeLeave exits
 * programming mode and then deactivates the interface.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol.adapter;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.device.DeviceQuery;
import com.microchip.mplab.libs.atmelice.device.atdf.AddressSpaceNameType;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.device.atdf.MemorySegmentType;
import com.microchip.mplab.libs.atmelice.device.atdf.MemorySegmentTypeType;
import com.microchip.mplab.libs.atmelice.device.atdf.PropertyType;
import com.microchip.mplab.libs.atmelice.implementations.MemoryType;
import com.microchip.mplab.libs.atmelice.implementations.physical.Mk3PhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.protocol.IspProtocol;
import com.microchip.mplab.libs.atmelice.utilities.ArrayUtilities;
import com.microchip.mplab.logger.MPLABLogger;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;

/**
 * uses the ISP protocol to implement the programming adapter
 */
public class IspProtocolProgrammingAdapter implements ProgrammingAdapter {

    /**
     * Sends every ISP command built here; all memory access goes through it.
     */
    private final IspProtocol protocol;
    /**
     * Answers every property, signature, architecture and memory-segment lookup from the device
     * file given to the constructor.
     */
    private final DeviceQuery deviceQuery;
    // Used for activating and deactivating the physical interface.
    private final Mk3PhysicalInterface physical;

    public IspProtocolProgrammingAdapter(Mk3PhysicalInterface physical, IspProtocol ispProtocol, AvrToolsDeviceFileType atdf) {
        this.physical = physical;
        // A null ispProtocol fails here with the bundle message rather than on the first command.
        this.protocol = Objects.requireNonNull(ispProtocol, Bundle.NeedISPProtocol());
        this.deviceQuery = new DeviceQuery(atdf);
    }

    @Override
    public void progModeEnterAndChiperase() throws RI4ControllerException {
        // Erase runs only after programming mode is entered and the signature has matched, because
        // progModeEnter throws before reaching chipErase otherwise.
        progModeEnter();
        chipErase();
    }

    @Override
    public void chipErase() throws RI4ControllerException {
        // Both values are device-file properties; a missing one, or one outside 0..255, aborts
        // before any command is sent.
        byte eraseDelay = toByteUnsigned(getIspProperty("IspChipErase_eraseDelay"));
        byte pollMethod = toByteUnsigned(getIspProperty("IspChipErase_pollMethod"));
        int spiCmd = 0xAC800000;
        this.protocol.ispChipErase(eraseDelay, pollMethod, spiCmd);
    }

    /**
     * @param type The memory type
     * @return The numerical memory type value, or throws an exception if not supported
     */
    private byte getMemtype(MemoryType type) {
        // A device file with no device yields an empty architecture, which fails the AVR8 check
        // below like any other architecture.
        final String architecture = deviceQuery.getDevice().map(dt->dt.getArchitecture()).orElse("");
        byte ret = 0b00;
        if (!"AVR8".equalsIgnoreCase(architecture)) {
            throw new UnsupportedOperationException(Bundle.IspMemoryTypeNotSupported(architecture, type.toString()));
        }
        // USER_SIGNATURE maps to 0x07, but neither read nor write has a case for 0x07, so such
        // requests end in their default RI4ControllerException.
        switch (type) {
            case FLASH:
                ret = 0x01;
                break;
            case EEPROM:
                ret = 0x02;
                break;
            case FUSE:
                ret = 0x03;
                break;
            case LOCK:
                ret = 0x04;
                break;
            case SIGNATURE:
                ret = 0x05;
                break;
            case USER_SIGNATURE:
                ret = 0x07;
                break;
            default:
                throw new UnsupportedOperationException(Bundle.MemoryTypeNotSupported(type.toString()));
        }
        return ret;
    }

    @Override
    public void progModeEnter() throws RI4ControllerException {
        // Order matters: the interface must be in a programming session before the ISP enter
        // command, and the signature can only be read once programming mode is on.
        activate();
        ispEnterProgMode();
        // Reads signature addresses 0, 1 and 2; checkSignatureWithRevision decides the match, and
        // on failure the message shows the three expected and three read bytes in hex.
        byte[] signatures = readSignature(0, 3);
        if (!deviceQuery.checkSignatureWithRevision(signatures)) {
            byte[] expected = deviceQuery.getSignatures();
            throw new RI4ControllerException(RI4EnumExceptions.FatalError,
                    String.format("Wrong signature, expected 0x%02X 0x%02X 0x%02X, got 0x%02X 0x%02X 0x%02X",
                            expected[0], expected[1], expected[2], signatures[0], signatures[1], signatures[2]));
        }
    }

    private void ispEnterProgMode() throws RI4ControllerException {
        byte timeout = toByteUnsigned(getIspProperty("IspEnterProgMode_timeout"));
        byte stabDelay = toByteUnsigned(getIspProperty("IspEnterProgMode_stabDelay"));
        byte cmdexeDelay = toByteUnsigned(getIspProperty("IspEnterProgMode_cmdexeDelay"));
        byte synchLoops = toByteUnsigned(getIspProperty("IspEnterProgMode_synchLoops"));
        byte byteDelay = toByteUnsigned(getIspProperty("IspEnterProgMode_byteDelay"));
        byte pollIndex = toByteUnsigned(getIspProperty("IspEnterProgMode_pollIndex"));
        byte pollValue = toByteUnsigned(getIspProperty("IspEnterProgMode_pollValue"));
        int spiCmd = 0xAC530000;
        // pollValue is passed ahead of pollIndex, the reverse of the order in which they are
        // fetched.
        this.protocol.ispEnterProgMode(timeout, stabDelay, cmdexeDelay, synchLoops, byteDelay, pollValue, pollIndex, spiCmd);
    }

    @Override
    public void progModeLeave() throws RI4ControllerException {
        byte preDelay = toByteUnsigned(getIspProperty("IspLeaveProgMode_preDelay"));
        byte postDelay = toByteUnsigned(getIspProperty("IspLeaveProgMode_postDelay"));
        // Programming mode is left before the physical interface is deactivated, so the leave
        // command still has a live session.
        this.protocol.ispLeaveProgMode(preDelay, postDelay);
        physical.deactivate();
    }

    private Optional<Long> activate() throws RI4ControllerException {
        return this.physical.activate(Mk3PhysicalInterface.SessionMode.PROGRAMMING);
    }

    @Override
    public byte[] read(MemoryType memoryType, int startAddress, int numBytes) throws RI4ControllerException {
        // The count is later cast to short; values up to 0xFFFF keep their 16-bit pattern even
        // when they read as negative shorts, so larger counts are refused here.
        if (numBytes > 0xFFFF) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.IspTooManyBytesToRead(numBytes));
        }
        final byte memType = getMemtype(memoryType);
        // Dispatch on the numeric code from getMemtype, so an unsupported architecture or type has
        // already thrown UnsupportedOperationException before reaching here.
        switch (memType) {
            case 0x01:
                return readFlash(startAddress, numBytes);
            case 0x02:
                return readEeprom(startAddress, numBytes);
            case 0x03:
                return readFuse(startAddress, numBytes);
            case 0x04:
                return readLock(startAddress, numBytes);
            case 0x05:
                return readSignature(startAddress, numBytes);
            default:
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.IspNotHandlingMemoryType(memType));
        }
    }

    public byte[] readEeprom(int startAddress, int numBytes) throws RI4ControllerException {
        byte spiCmd = (byte) 0xA0;
        // EEPROM uses the byte address as given, unlike flash, which loads half the address.
        this.protocol.ispLoadAddress(startAddress);
        return this.protocol.ispReadMem((byte) 0x02, (short) numBytes, spiCmd);
    }

    public byte[] readFlash(int startAddress, int numBytes) throws RI4ControllerException {
        byte spiCmd = (byte) 0x20;
        final List<MemorySegmentType> flashSegments = deviceQuery.getMemorySegment(AddressSpaceNameType.PROG, MemorySegmentTypeType.FLASH);
        if (flashSegments == null || flashSegments.isEmpty()) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.IspMemoryReadFlashFailedToFindFlashSegment());
        }
        // Integer.decode accepts the size in decimal, hex (0x or #) or octal form as written in
        // the device file.
        final int flashSize = Integer.decode(flashSegments.get(0).getSize());
        // Devices with more than 128 KiB of flash get bit 31 set in the loaded address. Example:
        // size 0x40000 (262144) and startAddress 0x100 load 0x80 | 0x80000000 = 0x80000080; a 32
        // KiB device would load just 0x80.
        final int extAddr = (flashSize > 128 * 1024) ? 0x80000000 : 0;
        this.protocol.ispLoadAddress((startAddress / 2) | extAddr);
        return this.protocol.ispReadMem((byte) 0x01, (short) numBytes, spiCmd);
    }

    byte readFuse(int address) throws RI4ControllerException {
        int spiCmd;
        // Only fuse addresses 0, 1 and 2 are accepted, matching the LOW, HIGH and EXTENDED names
        // in getFuseName.
        switch (address) {
            case 0:
                spiCmd = 0x50000000;
                break;
            case 1:
                spiCmd = 0x58080000;
                break;
            case 2:
                spiCmd = 0x50080000;
                break;
            default:
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.IspReadFuseAddressNotHandled(address));
        }
        byte pollIndex = toByteUnsigned(getIspProperty("IspReadFuse_pollIndex"));
        return this.protocol.ispRead((byte) 0x03, spiCmd, pollIndex);
    }

    public byte[] readFuse(int startAddress, int numBytes) throws RI4ControllerException {
        byte[] fuses = new byte[numBytes];
        for (int i = 0; i < numBytes; i++) {
            // Fuse address i + startAddress lands at index i, so startAddress 1 with numBytes 2
            // reads fuses 1 and 2 into fuses[0] and fuses[1].
            fuses[i] = readFuse(i + startAddress);
            final String fuseName = getFuseName(startAddress, i);
            // The binary form is zero-padded to eight digits, so 0x62 logs as 01100010.
            MPLABLogger.mplog.log(Level.FINEST, String.format("ISP memoryReadFuses, fuses[%x] = %s = 0x%02X (%s)", i, String.format("%8s", Integer.toBinaryString(fuses[i] & 0xFF)).replace(' ', '0'), fuses[i], fuseName));
        }
        return fuses;
    }

    byte readLock() throws RI4ControllerException {
        // The shift leaves 0x58 in a byte; the call below shifts it back so the protocol receives
        // 0x58000000.
        byte spiCmd = 0x58000000 >> 24;
        byte pollIndex = toByteUnsigned(getIspProperty("IspReadLock_pollIndex"));
        return this.protocol.ispRead((byte) 0x04, spiCmd << 24, pollIndex);
    }

    byte readSignature(int address) throws RI4ControllerException {
        int cmd;
        cmd = 0x30000000;
        // The signature address goes into bits 8-15 of the command, so address 2 gives 0x30000200.
        cmd |= (address << 8);
        byte pollIndex = toByteUnsigned(getIspProperty("IspReadSign_pollIndex"));
        return this.protocol.ispRead((byte) 0x05, cmd, pollIndex);
    }

    public void writeEeprom(int startAddress, int numBytes, byte[] data) throws RI4ControllerException {
        // wrap throws IndexOutOfBoundsException when numBytes exceeds data.length; otherwise the
        // result is a fresh copy of the first numBytes bytes.
        data = Arrays.copyOf(ByteBuffer.wrap(data, 0, numBytes).array(), numBytes);
        final short eepromBlockSize = toShortUnsigned(getIspProperty("IspProgramEeprom_blockSize"));
        // The block size must be a power of two.
        if ((eepromBlockSize & (eepromBlockSize - 1)) != 0) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.BlockSizeMultipleOf2());
        }
        // Chunk boundaries count from startAddress, so a block lines up with device blocks only
        // when startAddress does. Example: 300 bytes at 0x100 with block size 128 become chunks of
        // 128, 128 and 44 bytes written at 0x100, 0x180 and 0x200.
        final List<byte[]> chunks = ArrayUtilities.chunk(data, eepromBlockSize);
        int chunkStart = startAddress;
        for (int i = 0; i < chunks.size(); i++) {
            final byte[] chunk = chunks.get(i);
            writeEepromBlockAligned(chunkStart, chunk.length, chunk);
            chunkStart += chunk.length;
        }
    }

    /**
     * @param name The name of the wanted property, without group id.
     * @return The requested property as a string.
     * @throws RI4ControllerException If not found
     */
    public String getIspProperty(String name) throws RI4ControllerException {
        // The group name is fixed, so callers pass only the bare property name; a missing property
        // becomes a FatalError naming it.
        final Optional<PropertyType> propertyType = this.deviceQuery.getProperty("ISP_INTERFACE", name);
        return propertyType.map(t -> t.getValue()).orElseThrow(() -> new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.CouldNotFindISPProperty(name)));
    }

    public byte[] readLock(int startAddress, int numBytes) throws RI4ControllerException {
        // Always one lock byte, whatever startAddress and numBytes are.
        return new byte[]{readLock()};
    }

    public byte[] readSignature(int startAddress, int numBytes) throws RI4ControllerException {
        byte[] signature = new byte[numBytes];
        // Reads one byte per command at consecutive addresses from startAddress.
        for (int i = 0; i < numBytes; i++) {
            signature[i] = readSignature(i + startAddress);
        }
        return signature;
    }

    void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            MPLABLogger.mplog.log(Level.WARNING, String.format("ISP sleep, InterruptedException: %s", ex.toString()));
            // The interrupt flag is set again after logging so callers can still see it; the sleep
            // itself is simply cut short.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Give a string that is a number, and get out the byte we put in. The thing being, that converting directly to byte gives us -128 to 127, while the format needs 0-255.
     *
     * @param stringValue The string to parse.
     * @return The byte value.
     */
    public byte toByteUnsigned(String stringValue) throws RI4ControllerException {
        // Parse failures surface as RI4ControllerException from toInteger, while out-of-range
        // values throw an unchecked NumberFormatException. Example: "0xC8" parses to 200 and
        // returns the byte -56, whose bit pattern is 0xC8.
        final long value = toInteger(stringValue);
        if (value > -1 && value < 256L) {
            return (byte) value;
        } else {
            throw new NumberFormatException(String.format("Unsigned byte value %d > 255", value));
        }
    }

    /**
     * Give a string that is a number, and get out the short we put in. The thing being, that converting directly to short gives us -32768 to 32767, while the format needs 0-65535.
     *
     * @param stringValue The string to parse.
     * @return The short value.
     */
    public short toShortUnsigned(String stringValue) throws RI4ControllerException {
        final long value = toInteger(stringValue);
        // Values from 32768 to 65535 come back as negative shorts that keep the same 16 bits, e.g.
        // 40000 becomes -25536.
        if (value > -1 && value < 65536L) {
            return (short) value;
        } else {
            throw new NumberFormatException(String.format("Unsigned short value %d > 65536", value));
        }
    }

    /**
     * @param stringValue The string to parse.
     * @return The int value.
     */
    public int toInteger(String stringValue) throws RI4ControllerException {
        try {
            // Integer.decode handles an optional sign and 0x, 0X, # or leading-0 octal prefixes,
            // so property values may be written in any of those forms.
            return Integer.decode(stringValue);
        } catch (NumberFormatException ex) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, String.format("toInteger could not convert string to int, %s", ex.toString()));
        }
    }

    @Override
    public void write(MemoryType memoryType, int startAddress, int numBytes, byte[] data) throws RI4ControllerException {
        // Same 0xFFFF bound as read, because the block writers cast the count to short.
        if (numBytes > 0xFFFF) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.IspTooManyBytesToRead(numBytes));
        }
        final byte memType = getMemtype(memoryType);
        MPLABLogger.mplog.log(Level.FINE, String.format("ISP memoryWrite, startAddress = 0x%08X, numBytes = 0x%08X, memType = 0x%02X", startAddress, numBytes, memType));
        // Signature (0x05) has no write case, so signature writes end in the default exception.
        switch (memType) {
            case 0x01:
                writeFlash(startAddress, numBytes, data);
                break;
            case 0x02:
                writeEeprom(startAddress, numBytes, data);
                break;
            case 0x03:
                writeFuses(startAddress, numBytes, data);
                break;
            case 0x04:
                writeLock(startAddress, numBytes, data);
                break;
            default:
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.IspNotHandlingMemoryType(memType));
        }
    }

    private void writeEepromBlockAligned(int startAddress, int numBytes, byte[] data) throws RI4ControllerException {
        // All four values are fetched again for every block, so a long write repeats these
        // property lookups per chunk.
        byte spiCmd1, spiCmd2, spiCmd3, mode = toByteUnsigned(getIspProperty("IspProgramEeprom_mode"));
        byte delay = toByteUnsigned(getIspProperty("IspProgramEeprom_delay"));
        byte pollVal1 = toByteUnsigned(getIspProperty("IspProgramEeprom_pollVal1"));
        byte pollVal2 = toByteUnsigned(getIspProperty("IspProgramEeprom_pollVal2"));
        // When bit 0 of the mode property is set, three distinct SPI commands are sent and bit 7
        // of the mode byte is also set; otherwise the second command is left as 0. Example: mode
        // 0x41 is sent as 0xC1.
        if ((mode & 0x01) != 0) {
            spiCmd1 = (byte) 0xC1;
            spiCmd2 = (byte) 0xC2;
            spiCmd3 = (byte) 0xA0;
            mode |= 0x80;
        } else {
            spiCmd1 = (byte) 0xC0;
            spiCmd2 = 0x00;
            spiCmd3 = (byte) 0xA0;
        }
        this.protocol.ispLoadAddress(startAddress);
        this.protocol.ispProgramMem((byte) 0x02, (short) numBytes, mode, delay, spiCmd1, spiCmd2, spiCmd3, pollVal1, pollVal2, data);
    }

    public void writeFlash(int startAddress, int numBytes, byte[] data) throws RI4ControllerException {
        data = Arrays.copyOf(ByteBuffer.wrap(data, 0, numBytes).array(), numBytes);
        final short flashBlockSize = toShortUnsigned(getIspProperty("IspProgramFlash_blockSize"));
        // The block size must be a power of two.
        if ((flashBlockSize & (flashBlockSize - 1)) != 0) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.BlockSizeMultipleOf2());
        }
        final List<byte[]> chunks = ArrayUtilities.chunk(data, flashBlockSize);
        int chunkStart = startAddress;
        for (int i = 0; i < chunks.size(); i++) {
            final byte[] chunk = chunks.get(i);
            writeFlashBlockAligned(chunkStart, chunk.length, chunk);
            chunkStart += chunk.length;
        }
    }

    private void writeFlashBlockAligned(int startAddress, int numBytes, byte[] data) throws RI4ControllerException {
        byte spiCmd1, spiCmd2, spiCmd3, mode = toByteUnsigned(getIspProperty("IspProgramFlash_mode"));
        byte delay = toByteUnsigned(getIspProperty("IspProgramFlash_delay"));
        byte pollVal1 = toByteUnsigned(getIspProperty("IspProgramFlash_pollVal1"));
        byte pollVal2 = toByteUnsigned(getIspProperty("IspProgramFlash_pollVal2"));
        if ((mode & 0x01) != 0) {
            spiCmd1 = 0x40;
            spiCmd2 = 0x4C;
            spiCmd3 = 0x20;
            mode |= 0x80;
        } else {
            spiCmd1 = 0x40;
            spiCmd2 = 0x00;
            spiCmd3 = 0x20;
        }
        // The device's first PROG flash segment decides whether the address gets the extension
        // bit, as in readFlash.
        final List<MemorySegmentType> flashSegments = deviceQuery.getMemorySegment(AddressSpaceNameType.PROG, MemorySegmentTypeType.FLASH);
        if (flashSegments == null || flashSegments.isEmpty()) {
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, "ISP memoryWriteFlash, didn't find flash segments in atdf");
        }
        final int flashSize = Integer.decode(flashSegments.get(0).getSize());
        final int extAddr = (flashSize > 128 * 1024) ? 0x80000000 : 0;
        // Each chunk's byte address is halved and ORed with the extension bit, so the chunk at
        // byte 0x180 on a 32 KiB device loads 0xC0.
        this.protocol.ispLoadAddress((startAddress / 2) | extAddr);
        this.protocol.ispProgramMem((byte) 0x01, (short) numBytes, mode, delay, spiCmd1, spiCmd2, spiCmd3, pollVal1, pollVal2, data);
    }

    public void writeFuses(int startAddress, int numBytes, byte[] data) throws RI4ControllerException {
        for (int i = 0; i < numBytes; i++) {
            // data is read from index 0 while the fuse address is offset by startAddress, so data
            // needs at least numBytes entries.
            writeFuse(i + startAddress, data[i]);
            MPLABLogger.mplog.log(Level.FINEST, String.format("ISP memoryWriteFuses, data[%x] = %s", i, String.format("%8s", Integer.toBinaryString(data[i] & 0xFF)).replace(' ', '0')));
        }
    }

    void writeFuse(int address, byte value) throws RI4ControllerException {
        int spiCmd = 0;
        switch (address) {
            case 0:
                spiCmd = 0xACA00000;
                // The fuse value fills the low byte of the command; masking with 0xFF stops a
                // negative byte from sign-extending over the upper bits. Example: value 0xE2 at
                // address 0 gives 0xACA000E2.
                spiCmd |= value & 0xFF;
                break;
            case 1:
                spiCmd = 0xACA80000;
                spiCmd |= value & 0xFF;
                break;
            case 2:
                spiCmd = 0xACA40000;
                spiCmd |= value & 0xFF;
                break;
            default:
                throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.IspWriteFuseAddressNotHandled(address));
        }
        // The program command is bracketed by a 50 ms pause before it and a 25 ms pause after it.
        sleep(50);
        this.protocol.ispProgram((byte) 0x03, spiCmd);
        sleep(25);
    }

    void writeLock(byte value) throws RI4ControllerException {
        int spiCmd = 0xACE00000;
        // Same low-byte packing as for fuses, so lock value 0xFC gives 0xACE000FC.
        spiCmd |= value & 0xFF;
        sleep(50);
        this.protocol.ispProgram((byte) 0x04, spiCmd);
        sleep(25);
    }

    public void writeLock(int startAddress, int numBytes, byte[] data) throws RI4ControllerException {
        // Only a single lock byte at address 0 is accepted; violations throw unchecked
        // IllegalArgumentException rather than RI4ControllerException.
        if (startAddress != 0) {
            throw new IllegalArgumentException(Bundle.LockNotAtZero());
        }
        if (numBytes != 1) {
            throw new IllegalArgumentException(Bundle.MoreThanOneLockByte());
        }
        writeLock(data[0]);
    }

    /**
     * @param startAddress The start address of the read data.
     * @param offset       The offset into the data array.
     * @return The actual fuse name, to be used in user feedback.
     */
    private String getFuseName(int startAddress, int offset) {
        // Names follow the absolute fuse address, so startAddress 1 with offset 1 reports
        // EXTENDED.
        switch (startAddress + offset) {
            case 0:
                return "LOW";
            case 1:
                return "HIGH";
            case 2:
                return "EXTENDED";
            default:
                return "UNKNOWN";
        }
    }
}
