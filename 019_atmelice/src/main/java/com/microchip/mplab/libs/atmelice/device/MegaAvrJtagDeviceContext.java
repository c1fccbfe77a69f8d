/*
 * Reads a device description and its debug interface once, at construction, into the flash,
 * EEPROM, register-address and on-chip-debug values used for JTAG access to this device family. It
 * then serialises those values into a fixed 31-byte little-endian block. The constructor resolves
 * most values with lookups inherited from DeviceContext and keeps them in final fields. Absent
 * optional data falls back to 0 or 1, while missing EEPROM address registers abort construction.
 * EECR, EEDR, SPMCSR and the full-page-stream flag are looked up again on every call, so a missing
 * entry for them surfaces only when getDeviceContext or that getter runs.
 */
package com.microchip.mplab.libs.atmelice.device;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.atmelice.device.atdf.AddressSpaceNameType;
import com.microchip.mplab.libs.atmelice.device.atdf.AddressSpaceType;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.device.atdf.MemorySegmentType;
import com.microchip.mplab.libs.atmelice.device.atdf.MemorySegmentTypeType;
import com.microchip.mplab.libs.atmelice.device.atdf.ProgDbgInterfaceType;
import com.microchip.mplab.libs.atmelice.device.atdf.PropertyType;
import com.microchip.mplab.libs.atmelice.device.atdf.RegisterInstanceType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class MegaAvrJtagDeviceContext extends DeviceContext implements com.microchip.mplab.libs.RI4ToolsController.interfaces.MegaAvrJtagDeviceContext {
    /**
     * Sum of the widths written by getDeviceContext: three ints (12), three shorts (6) and
     * thirteen single bytes (13) make 31. Adding a field without growing this makes ByteBuffer
     * throw BufferOverflowException.
     */
    private static final int CONTEXT_LENGTH = 31;
    /**
     * Distance between a register's data-space offset and its I/O-space address; subtracting it
     * maps, for example, data offset 0x3F to I/O address 0x1F.
     */
    private static final byte IO_SPACE_DATA_OFFSET = 0x20;
    private static final String EEPROM = "EEPROM";
    private static final String OSCCAL0 = "OSCCAL0";
    private static final String OSCCAL = "OSCCAL";
    private static final String SPMCR = "SPMCR";
    private static final String SPMCSR = "SPMCSR";
    private static final String CPU = "CPU";
    private static final String BOOT_LOAD = "BOOT_LOAD";

    private final int smallestBootSegmentAddress;
    private final short flashPageSize;
    private final int progSize;
    private final short iramStartAddress;
    private final short eepromSize;
    private final byte eepromPageSize;
    private final byte eearhAddress;
    private final byte eearlAddress;
    private final int progBaseAddress;
    private final byte ocdRevision;
    private final byte osccalAddress;
    private final byte buffersPerFlashPage;
    private final byte ocdr;

    public MegaAvrJtagDeviceContext(AvrToolsDeviceFileType atdf, ProgDbgInterfaceType debugInterface) {
        super(atdf, debugInterface);

        Optional<RegisterInstanceType> eear = getRegister(EEPROM, EEPROM, "EEAR");
        Optional<RegisterInstanceType> eearl = getRegister(EEPROM, EEPROM, "EEARL");
        Optional<RegisterInstanceType> eearh = getRegister(EEPROM, EEPROM, "EEARH");

        // Separate EEARL/EEARH registers take precedence over a single EEAR. With only EEARL
        // present, the missing EEARH decodes as 0 and still passes through the subtraction, giving
        // (byte) -0x20.
        if (eearl.isPresent()) {
            this.eearhAddress = correctIOAddress(eearh.map(r -> Integer.decode(r.getOffset())).orElse(0));
            this.eearlAddress = correctIOAddress(eearl.map(r -> Integer.decode(r.getOffset())).orElse(0));
        } else if (eear.isPresent()) {
            // For a combined EEAR the high byte sits one address above the low byte, so an EEAR
            // offset of 0x41 yields EEARL 0x21 and EEARH 0x22.
            this.eearhAddress = correctIOAddress(Integer.decode(eear.get().getOffset()) + 1);
            this.eearlAddress = correctIOAddress(Integer.decode(eear.get().getOffset()));
        } else {
            throw new IllegalArgumentException("Could not find EEPROM control registers.");
        }

        // OSCCAL is preferred over OSCCAL0 because findFirst keeps stream order; the flatMap turns
        // each empty Optional into an empty stream, so only found registers remain.
        Optional<RegisterInstanceType> osccal = Stream.of(getRegister(CPU, CPU, OSCCAL), getRegister(CPU, CPU, OSCCAL0))
                .flatMap(r -> r.map(Stream::of).orElseGet(Stream::empty))
                .findFirst();

        // The 0x20 subtraction happens only when a register was found; with neither register the
        // address stays 0.
        this.osccalAddress = osccal.map(osc -> Integer.decode(osc.getOffset()) - IO_SPACE_DATA_OFFSET)
                .orElse(0)
                .byteValue();

        // OCD_REVISION, OCD_DATAREG and PROGBASE are read through getPropertyOrThrow, whereas
        // BUFFERS_PER_FLASH_PAGE below is optional and defaults to 1. Integer.decode accepts 0x or
        // # hex, leading-zero octal and decimal, and throws NumberFormatException on other text.
        this.ocdRevision = Integer.decode(getPropertyOrThrow("OCD", "OCD_REVISION").getValue()).byteValue();

        PropertyType ocdrProperty = getPropertyOrThrow("OCD", "OCD_DATAREG");
        this.ocdr = Integer.decode(ocdrProperty.getValue()).byteValue();

        PropertyType progBase = getPropertyOrThrow("OCD", "PROGBASE");
        this.progBaseAddress = Integer.decode(progBase.getValue());

        Optional<PropertyType> buffersPerFlashPageProperty = getProperty("OCD", "BUFFERS_PER_FLASH_PAGE");
        this.buffersPerFlashPage = buffersPerFlashPageProperty.map(buffers -> Integer.decode(buffers.getValue()).byteValue()).orElse((byte) 1);

        Optional<AddressSpaceType> progSpace = getAddressSpace(AddressSpaceNameType.PROG);
        List<MemorySegmentType> flashSegments = getMemorySegment(AddressSpaceNameType.PROG, MemorySegmentTypeType.FLASH);
        List<MemorySegmentType> dataSegments = getMemorySegment(AddressSpaceNameType.DATA, MemorySegmentTypeType.RAM);
        // Only the first EEPROM segment is used; an empty list leaves the EEPROM size and page
        // size at 0.
        Optional<MemorySegmentType> eepromSegment = getMemorySegment(AddressSpaceNameType.EEPROM, MemorySegmentTypeType.EEPROM)
                .stream().findFirst();

        Optional<MemorySegmentType> flashSegment = flashSegments.stream().filter(segment -> segment.getName().equals("FLASH")).findFirst();
        Optional<MemorySegmentType> iramSegment = dataSegments.stream().filter(segment -> segment.getName().equals("IRAM")).findFirst();

        // Orders segments by decoded size; Stream.sorted is stable on this ordered stream, so
        // equally sized boot sections keep list order.
        Comparator<MemorySegmentType> segmentSizeComparator = (left, right) -> Integer.compare(Integer.decode(left.getSize()),
                Integer.decode(right.getSize()));
        Optional<MemorySegmentType> smallestBootSegment = flashSegments.stream()
                .filter(segment -> segment.getName().contains("BOOT_SECTION"))
                .sorted(segmentSizeComparator)
                .findFirst();

        // Picks the smallest segment whose name contains BOOT_SECTION and halves its start, e.g. a
        // start of 0x7E00 becomes 0x3F00; with no boot section the result is 0.
        this.smallestBootSegmentAddress = smallestBootSegment.map(s -> Integer.decode(s.getStart())).orElse(0) / 2;
        // Missing FLASH, PROG, IRAM or EEPROM entries default to 0; shortValue and byteValue keep
        // only the low 16 or 8 bits of larger values.
        this.flashPageSize = flashSegment.map(s -> Integer.decode(s.getPagesize())).orElse(0).shortValue();
        this.progSize = progSpace.map(s -> Integer.decode(s.getSize())).orElse(0);
        this.iramStartAddress = iramSegment.map(s -> Integer.decode(s.getStart())).orElse(0).shortValue();
        this.eepromSize = eepromSegment.map(s -> Integer.decode(s.getSize())).orElse(0).shortValue();
        this.eepromPageSize = eepromSegment.map(s -> Integer.decode(s.getPagesize())).orElse(0).byteValue();
    }

    @Override
    public byte[] getDeviceContext() {
        // The call order here defines the block layout, so reordering calls moves fields;
        // multi-byte values are written low byte first. The two zero bytes fill fixed positions
        // between the full-page-stream flag and OCDR.
        return ByteBuffer.allocate(CONTEXT_LENGTH)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putShort(flashPageSize())
                .putInt(progSize())
                .putInt(progBaseAddress())
                .putInt(smallestBootSegmentAddress())
                .putShort(iramStartAddress())
                .putShort(eepromSize())
                .put(eepromPageSize())
                .put(ocdRevision())
                .put(buffersPerFlashPage())
                .put(fullPageStream())
                .put(zero())
                .put(zero())
                .put(ocdr())
                .put(eearhAddress())
                .put(eearlAddress())
                .put(eecr())
                .put(eedr())
                .put(spmcsr())
                .put(osccalAddress())
                .array();
    }

    // Converts a data-space address into an I/O-space address
    private static byte correctIOAddress(int address) {
        // The cast keeps the low 8 bits, so an address below 0x20 wraps, e.g. 0x10 gives (byte)
        // -16.
        return (byte) (address - IO_SPACE_DATA_OFFSET);
    }

    /**
     * Same subtraction as correctIOAddress, applied after getRegisterOffset has already truncated
     * the offset to a byte.
     */
    private byte getRegisterIoOffset(String module, String group, String register) {
        return (byte) (getRegisterOffset(module, group, register) - IO_SPACE_DATA_OFFSET);
    }

    /**
     * Throws IllegalArgumentException naming the register when the lookup is empty; the decoded
     * offset is truncated to its low 8 bits.
     */
    private byte getRegisterOffset(String module, String group, String register) {
        return getRegister(module, group, register)
                .map(eecr -> Integer.decode(eecr.getOffset()))
                .orElseThrow(couldNotFindRegister(register))
                .byteValue();
    }

    @Override
    public byte eecr() {
        // Looked up on every call rather than cached, so a device without EECR constructs fine but
        // fails in getDeviceContext.
        return getRegisterIoOffset(EEPROM, EEPROM, "EECR");
    }

    @Override
    public byte eedr() {
        return getRegisterIoOffset(EEPROM, EEPROM, "EEDR");
    }

    @Override
    public byte spmcsr() {
        // Tries SPMCSR and SPMCR under CPU, then SPMCR and SPMCSR under BOOT_LOAD, and takes the
        // first found. Unlike eecr and eedr, the data-space offset is returned without subtracting
        // 0x20.
        return Stream.of(
                getRegister(CPU, CPU, SPMCSR),
                getRegister(CPU, CPU, SPMCR),
                getRegister(BOOT_LOAD, BOOT_LOAD, SPMCR),
                getRegister(BOOT_LOAD, BOOT_LOAD, SPMCSR))
                .flatMap(r -> r.map(Stream::of).orElseGet(Stream::empty))
                .findFirst()
                .map(r -> Integer.decode(r.getOffset()).byteValue())
                .orElseThrow(couldNotFindRegister("SPMCSR"));
    }

    /**
     * Returns a supplier so the exception is built only when orElseThrow finds nothing.
     */
    private static Supplier<IllegalArgumentException> couldNotFindRegister(String register) {
        return () -> new IllegalArgumentException("Could not find " + register);
    }

    private static byte zero() {
        return 0;
    }

    @Override
    public byte fullPageStream() {
        // Defaults to 1 when the JTAG_INTERFACE property is absent; a present value is decoded and
        // truncated to a byte.
        return getProperty("JTAG_INTERFACE", "ALLOWFULLPAGESTREAM")
                .map(pageStream -> Integer.decode(pageStream.getValue()).byteValue())
                .orElse((byte) 1);
    }

    @Override
    public int smallestBootSegmentAddress() {
        return smallestBootSegmentAddress;
    }

    @Override
    public short flashPageSize() {
        return flashPageSize;
    }

    @Override
    public int progSize() {
        return progSize;
    }

    @Override
    public short iramStartAddress() {
        return iramStartAddress;
    }

    @Override
    public short eepromSize() {
        return eepromSize;
    }

    @Override
    public byte eepromPageSize() {
        return eepromPageSize;
    }

    @Override
    public byte eearhAddress() {
        return eearhAddress;
    }

    @Override
    public byte eearlAddress() {
        return eearlAddress;
    }

    @Override
    public int progBaseAddress() {
        return progBaseAddress;
    }

    @Override
    public byte ocdRevision() {
        return ocdRevision;
    }

    @Override
    public byte osccalAddress() {
        return osccalAddress;
    }

    @Override
    public byte buffersPerFlashPage() {
        return buffersPerFlashPage;
    }

    @Override
    public byte ocdr() {
        return ocdr;
    }

    @Override
    public void setDeviceInfo(DeviceInfo info) {
        // Attaches this context to info through its MegaAvr JTAG setter; a null info throws
        // NullPointerException.
        info.setMegaAvrJtagDeviceContext(this);
    }
}
