/*
 * Collects a device's PDI memory offsets, NVM and device-ID register addresses, and flash and
 * EEPROM geometry from its description at construction, keeping them in final fields. It
 * serialises them into a fixed 47-byte little-endian block. Nothing falls back silently: a
 * required property, register group, DEVID0 register, or flash or EEPROM segment that cannot be
 * found, a non-numeric PDI value, or a zero APP_SECTION or BOOT_SECTION size makes the constructor
 * throw. The getters return the stored fields, and setDeviceInfo attaches the object to a
 * DeviceInfo.
 */
package com.microchip.mplab.libs.atmelice.device;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.atmelice.device.atdf.AddressSpaceNameType;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.device.atdf.MemorySegmentType;
import com.microchip.mplab.libs.atmelice.device.atdf.MemorySegmentTypeType;
import com.microchip.mplab.libs.atmelice.device.atdf.ProgDbgInterfaceType;
import com.microchip.mplab.libs.atmelice.device.atdf.PropertyType;
import com.microchip.mplab.libs.atmelice.device.atdf.RegisterGroupInstanceType;
import com.microchip.mplab.libs.atmelice.device.atdf.RegisterInstanceType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class XmegaPdiDeviceContext extends DeviceContext implements com.microchip.mplab.libs.RI4ToolsController.interfaces.XmegaPdiDeviceContext {
    /**
     * Nine ints (36), five shorts (10) and one byte make 47, matching the puts in
     * getDeviceContext; a new field needs this to grow.
     */
    private static final int CONTEXT_LENGTH = 47;

    private final int appSectionOffset;
    private final int bootSectionOffset;
    private final int eepromOffset;
    private final int fuseRegistersOffset;
    private final int lockRegistersOffset;
    private final int userSignaturesOffset;
    private final int prodSignaturesOffset;
    private final int dataMemOffset;
    private final short nvmAddress;
    private final short devId0Address;
    private final int appSegmentSize;
    private final short bootSegmentSize;
    private final short flashPageSize;
    private final short eepromSize;
    private final byte eepromPageSize;

    public XmegaPdiDeviceContext(AvrToolsDeviceFileType atdf, ProgDbgInterfaceType debugInterface) {
        super(atdf, debugInterface);

        // All eight offsets are required and are read in this order, so the first property that
        // fails is the one reported.
        this.appSectionOffset = getPdiInterfacePropertyValue("APP_SECTION_OFFSET");
        this.bootSectionOffset = getPdiInterfacePropertyValue("BOOT_SECTION_OFFSET");
        this.eepromOffset = getPdiInterfacePropertyValue("EEPROM_OFFSET");
        this.fuseRegistersOffset = getPdiInterfacePropertyValue("FUSE_REGISTERS_OFFSET");
        this.lockRegistersOffset = getPdiInterfacePropertyValue("LOCK_REGISTERS_OFFSET");
        this.userSignaturesOffset = getPdiInterfacePropertyValue("USER_SIGNATURES_OFFSET");
        this.prodSignaturesOffset = getPdiInterfacePropertyValue("PROD_SIGNATURES_OFFSET");
        this.dataMemOffset = getPdiInterfacePropertyValue("DATAMEM_OFFSET");

        RegisterGroupInstanceType nvmRegisterGroup = getRegisterGroupInstance("NVM", "NVM")
                .orElseThrow(() -> new IllegalArgumentException("Could not find NVM register group."));
        RegisterGroupInstanceType mcuRegisterGroup = getRegisterGroupInstance("MCU", "MCU")
                .orElseThrow(() -> new IllegalArgumentException("Could not find MCU register group."));
        RegisterInstanceType devid0Register = getRegister("MCU", "MCU", "DEVID0")
                .orElseThrow(() -> new IllegalArgumentException("Could not find DEVID0 register."));

        // nvmAddress is the NVM group base alone, while devId0Address adds the DEVID0 register
        // offset to the MCU group base. For example, base 0x90 plus offset 0x2 gives 0x92. Both
        // results are cut to 16 bits.
        this.nvmAddress = Integer.decode(nvmRegisterGroup.getOffset()).shortValue();
        this.devId0Address = (short) (Integer.decode(mcuRegisterGroup.getOffset()) + Integer.decode(devid0Register.getOffset()));

        List<MemorySegmentType> flashSegments = getMemorySegment(AddressSpaceNameType.PROG, MemorySegmentTypeType.FLASH);
        if (flashSegments.isEmpty()) {
            throw new IllegalArgumentException("Could not find flash segments.");
        }
        List<MemorySegmentType> eepromSegments = getMemorySegment(AddressSpaceNameType.EEPROM, MemorySegmentTypeType.EEPROM);
        if (eepromSegments.isEmpty()) {
            throw new IllegalArgumentException("Could not find EEPROM segment.");
        }

        // Page size comes from the first flash segment in list order, whichever section that is;
        // EEPROM size and page size come from the first EEPROM segment.
        this.flashPageSize = Integer.decode(flashSegments.get(0).getPagesize()).shortValue();
        this.eepromSize = Integer.decode(eepromSegments.get(0).getSize()).shortValue();
        this.eepromPageSize = Integer.decode(eepromSegments.get(0).getPagesize()).byteValue();
        // Sections are matched by exact name, unlike the substring match in the JTAG context; if
        // several segments share the name, findAny may return any of them.
        this.appSegmentSize = flashSegments.stream()
                .filter(segment -> "APP_SECTION".equals(segment.getName()))
                .map(MemorySegmentType::getSize)
                .map(Integer::decode)
                .findAny()
                .orElse(0);
        this.bootSegmentSize = flashSegments.stream()
                .filter(segment -> "BOOT_SECTION".equals(segment.getName()))
                .map(MemorySegmentType::getSize)
                .map(Integer::decode)
                .findAny()
                .orElse(0)
                .shortValue();
        // Zero means the segment was absent or sized zero. Because bootSegmentSize is checked
        // after shortValue, a size of 0x10000 also reads as 0 and is rejected.
        if (this.appSegmentSize == 0 || this.bootSegmentSize == 0) {
            throw new IllegalArgumentException("Could not find size of flash segments.");
        }
    }

    /**
     * Integer.decode accepts hex such as 0x800000 as well as decimal. A malformed value is
     * rethrown as IllegalArgumentException carrying the property name, raw value and original
     * cause.
     */
    private int getPdiInterfacePropertyValue(String propertyName) {
        PropertyType property = getPropertyOrThrow("PDI_INTERFACE", propertyName);
        try {
            return Integer.decode(property.getValue());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(Bundle.FailedToGetPDIPropertyValue(property.getName(), property.getValue()), e);
        }
    }

    @Override
    public byte[] getDeviceContext() {
        // The call order defines the layout, with values written low byte first. Ints fill bytes
        // 0–35, and the single eepromPageSize byte sits at 42, so nvmAddress occupies bytes 43–44
        // and devId0Address 45–46.
        return ByteBuffer.allocate(CONTEXT_LENGTH)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(appSectionOffset())
                .putInt(bootSectionOffset())
                .putInt(eepromOffset())
                .putInt(fuseRegistersOffset())
                .putInt(lockRegistersOffset())
                .putInt(userSignaturesOffset())
                .putInt(prodSignaturesOffset())
                .putInt(dataMemOffset())
                .putInt(appSegmentSize())
                .putShort(bootSegmentSize())
                .putShort(flashPageSize())
                .putShort(eepromSize())
                .put(eepromPageSize())
                .putShort(nvmAddress())
                .putShort(devId0Address())
                .array();
    }

    @Override
    public int appSectionOffset() {
        return appSectionOffset;
    }

    @Override
    public int bootSectionOffset() {
        return bootSectionOffset;
    }

    @Override
    public int eepromOffset() {
        return eepromOffset;
    }

    @Override
    public int fuseRegistersOffset() {
        return fuseRegistersOffset;
    }

    @Override
    public int lockRegistersOffset() {
        return lockRegistersOffset;
    }

    @Override
    public int userSignaturesOffset() {
        return userSignaturesOffset;
    }

    @Override
    public int prodSignaturesOffset() {
        return prodSignaturesOffset;
    }

    @Override
    public int dataMemOffset() {
        return dataMemOffset;
    }

    @Override
    public short nvmAddress() {
        return nvmAddress;
    }

    @Override
    public short devId0Address() {
        return devId0Address;
    }

    @Override
    public int appSegmentSize() {
        return appSegmentSize;
    }

    @Override
    public short bootSegmentSize() {
        return bootSegmentSize;
    }

    @Override
    public short flashPageSize() {
        return flashPageSize;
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
    public void setDeviceInfo(DeviceInfo info) {
        // Attaches this context to info through its XmegaPdi setter; a null info throws
        // NullPointerException.
        info.setXmegaPdiDeviceContext(this);
    }
}
