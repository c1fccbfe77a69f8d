package com.microchip.mplab.libs.atmelice.device;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.atmelice.device.atdf.AddressSpaceNameType;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.device.atdf.MemorySegmentType;
import com.microchip.mplab.libs.atmelice.device.atdf.MemorySegmentTypeType;
import com.microchip.mplab.libs.atmelice.device.atdf.ProgDbgInterfaceType;
import com.microchip.mplab.libs.atmelice.device.atdf.PropertyType;
import com.microchip.mplab.libs.atmelice.device.atdf.RegisterGroupInstanceType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Optional;

/**
 * This class acts as an interface to device context, used for communicating with physical and EDBG models. This class is properly constructed device context for the AVR8X based devices,
 * i.e. devices which utilizes UPDI interface.
 *
 */
public class Avr8XDeviceContext extends DeviceContext
        implements com.microchip.mplab.libs.RI4ToolsController.interfaces.Avr8XDeviceContext {

    /**
     * 48B for AVR8X devices
     */
    private static final int CONTEXT_LENGTH = 48;

    /**
     * device signature
     */
    private byte[] signature;

    /**
     * maximum clock speed that the device offers
     */
    private short maxClockSpeed;

    /**
     * memory address mode: 1 when the progmem offset does not fit in 16 bits, otherwise 0
     */
    private byte addressMode;

    /**
     * How the UPDI HV programming implemented
     */
    private byte updiHvImplementation;

    /**
     * Byte offset to map flash program memory into data space
     */
    private int progmemOffset;

    /**
     * flash page size in bytes
     */
    private int flashPageSize;

    /**
     * eeprom page size in bytes
     */
    private byte eepromPageSize;

    /**
     * NVMCTRL base address
     */
    private short nvmCtrlAddress;

    /**
     * flash size in bytes
     */
    private int flashSize;

    /**
     * number of EEPROM bytes
     */
    private short eepromSize;

    /**
     * number of user signature bytes
     */
    private short usersignaturesSize;

    /**
     * number of fuses bytes
     */
    private byte fusesSize;

    /**
     * eeprom start address in a single data address space
     */
    private short eepromStart;

    /**
     * user signature start address in a single data address space
     */
    private short usersignaturesStart;

    /**
     * fuses address in a single data address space
     */
    private short fusesStart;

    /**
     * signatures address in a single data address space
     */
    private short signaturesStart;

    /**
     * lock bit address in a single data address space
     */
    private short lockbitsStart;

    /**
     * The device constructor.
     *
     * @param debugInterface selected debug interface
     * @param atdf atdf file description of the device
     */
    public Avr8XDeviceContext(AvrToolsDeviceFileType atdf, ProgDbgInterfaceType debugInterface) {
        super(atdf, debugInterface);

        // PROGMEM_OFFSET is mandatory; its absence throws IllegalArgumentException before any
        // segment lookup.
        PropertyType progmemOffsetProperty = getPropertyOrThrow("UPDI_INTERFACE", "PROGMEM_OFFSET");

        Optional<RegisterGroupInstanceType> nvmCtrlRegisterGroup = getRegisterGroupInstance("NVMCTRL", "NVMCTRL");
        List<MemorySegmentType> flashSegments = getMemorySegment(AddressSpaceNameType.PROG, MemorySegmentTypeType.FLASH);
        List<MemorySegmentType> eepromSegments = getMemorySegment(AddressSpaceNameType.DATA, MemorySegmentTypeType.EEPROM);
        List<MemorySegmentType> usersignaturesSegments = getMemorySegment(AddressSpaceNameType.DATA, "USER_SIGNATURES");
        List<MemorySegmentType> fusesSegments = getMemorySegment(AddressSpaceNameType.DATA, MemorySegmentTypeType.FUSES);
        List<MemorySegmentType> signaturesSegments = getMemorySegment(AddressSpaceNameType.DATA, "SIGNATURES");
        List<MemorySegmentType> lockbitsSegments = getMemorySegment(AddressSpaceNameType.DATA, MemorySegmentTypeType.LOCKBITS);

        // All required ATDF parts are checked before decoding so a missing one names itself in the
        // exception.
        if (!nvmCtrlRegisterGroup.isPresent()) {
            throw new IllegalArgumentException("Could not find NVMCTRL.");
        }
        if (flashSegments.isEmpty()) {
            throw new IllegalArgumentException("Could not find FLASH segment.");
        }
        if (eepromSegments.isEmpty()) {
            throw new IllegalArgumentException("Could not find EEPROM segment.");
        }
        if (usersignaturesSegments.isEmpty()) {
            throw new IllegalArgumentException("Could not find USER_SIGNATURES segment.");
        }
        if (fusesSegments.isEmpty()) {
            throw new IllegalArgumentException("Could not find FUSES segment.");
        }
        if (signaturesSegments.isEmpty()) {
            throw new IllegalArgumentException("Could not find SIGNATURES segment.");
        }
        if (lockbitsSegments.isEmpty()) {
            throw new IllegalArgumentException("Could not find LOCKBITS segment.");
        }

        // Assign all relevant values
        this.progmemOffset = Integer.decode(progmemOffsetProperty.getValue());

        // Only the first segment of each kind is used when the ATDF lists several.
        this.flashSize = Integer.decode(flashSegments.get(0).getSize());
        this.flashPageSize = Integer.decode(flashSegments.get(0).getPagesize());

        // Integer.decode accepts hex such as "0x1400"; shortValue keeps only the low 16 bits.
        this.eepromStart = Integer.decode(eepromSegments.get(0).getStart()).shortValue();
        this.eepromSize = Integer.decode(eepromSegments.get(0).getSize()).shortValue();
        this.eepromPageSize = Integer.decode(eepromSegments.get(0).getPagesize()).byteValue();

        this.nvmCtrlAddress = Integer.decode(nvmCtrlRegisterGroup.get().getOffset()).shortValue();

        this.usersignaturesStart = Integer.decode(usersignaturesSegments.get(0).getStart()).shortValue();
        this.usersignaturesSize = Integer.decode(usersignaturesSegments.get(0).getSize()).shortValue();

        this.fusesStart = Integer.decode(fusesSegments.get(0).getStart()).shortValue();
        this.fusesSize = Integer.decode(fusesSegments.get(0).getSize()).byteValue();

        this.signaturesStart = Integer.decode(signaturesSegments.get(0).getStart()).shortValue();

        this.lockbitsStart = Integer.decode(lockbitsSegments.get(0).getStart()).shortValue();

        Optional<Integer> updiHvImplementationProperty = this
                .getProperty("UPDI_INTERFACE", "HV_IMPLEMENTATION")
                .map(property -> property.getValue())
                .map(Integer::decode);

        // Without an HV_IMPLEMENTATION property the default follows whether the UPDI pin is
        // dedicated: 1 if so, else 0.
        this.updiHvImplementation = updiHvImplementationProperty.orElse(getDefaultUpdiHvImplementation()).byteValue();

        // Offsets above 16 bits need the extended address mode, e.g. 0x800000 gives 1 and 0x8000
        // gives 0.
        this.addressMode = (byte) ((this.progmemOffset > 0xffff) ? 1 : 0);

        // The context carries the offset in three bytes (low short plus a high byte), so 24 bits
        // is the limit.
        if (this.progmemOffset > 0xffffff) {
            throw new IllegalArgumentException("Progmem is offset bigger than 0xffffff.");
        }
        // The flash page size is sent as a low and a high byte, so it must fit in 16 bits.
        if (this.flashPageSize > 0xffff) {
            throw new IllegalArgumentException("Pagesize of FLASH is bigger than 0xffff.");
        }
        if (this.eepromPageSize > 0xff) {
            throw new IllegalArgumentException("Pagesize of EEPROM is bigger than 0xff.");
        }
        if (this.nvmCtrlAddress > 0xffff) {
            throw new IllegalArgumentException("NVMCTRL outside 0xffff");
        }
        // Clock speed and signature are read last, after all ATDF segment checks have passed.
        this.maxClockSpeed = getMaxClockSpeed();
        this.signature = getSignatures();
    }

    /**
     * Return binary blob, corresponding to the current context.
     *
     * @return array of bytes describing the underlying device context
     */
    @Override
    public byte[] getDeviceContext() {
        // Little-endian layout of exactly 48 bytes; the puts below fill it completely, so a new
        // field needs a larger length.
        ByteBuffer deviceContext = ByteBuffer.allocate(CONTEXT_LENGTH).order(ByteOrder.LITTLE_ENDIAN);

        // Only the low 16 bits go here; the highest byte is written near the end.
        deviceContext.putShort((short) this.progmemOffset());
        // Low byte of the flash page size; the high byte follows devid1.
        deviceContext.put((byte)this.flashPageSize());
        deviceContext.put(this.eepromPageSize());
        deviceContext.putShort(this.nvmCtrlAddress());      // NVMCTRL base
        deviceContext.putShort(this.ocdModuleAddress());    // OCD base
        // Fixed voltage thresholds, independent of the ATDF.
        deviceContext.putShort((short)4500); // VTGE
        deviceContext.putShort((short)2700); // VDDIO2
        deviceContext.putShort((short)2200); // VLVB
        deviceContext.putShort((short)1500); // VHVTP
        deviceContext.putShort(this.maxClockSpeed());       // MAX_MANCHESTER_HIGH_CLK
        deviceContext.putInt(this.flashSize());             // Flash Size
        deviceContext.putShort(this.eepromSize());          // EEPROM Size
        deviceContext.putShort(this.usersignaturesSize());  // UserSignature Size
        deviceContext.put(this.fusesSize());                // Fuses Size
        // Fixed fuse write and power-on values, the same for every AVR8X device.
        deviceContext.put((byte)0x05);                      // FUSBYTES_FUSEWLE
        deviceContext.put((byte)0xff);                      // FUSBYTES_FUSEPOR
        deviceContext.put((byte)0x00);                      // FUSBYTES_FUSEWPOR
        deviceContext.put((byte)0xff);                      // FUSBYTES_FUSEFPOR
        deviceContext.put((byte)0x00);                      // FUSBYTES_FUSEWFPOR
        deviceContext.putShort(this.eepromStart());         // eeprom_addr
        deviceContext.putShort(this.usersignaturesStart()); // usersignatures_addr
        deviceContext.putShort(this.signaturesStart());     // UDID_addr
        deviceContext.putShort(this.fusesStart());          // fuses_addr
        deviceContext.putShort(this.lockbitsStart());       // lockbits_addr
        // Signature bytes 2 and 1 are sent in that order; byte 0 is not part of the context.
        deviceContext.put(this.signature()[2]);             // devid2
        deviceContext.put(this.signature()[1]);             // devid1
        // Bits 16 to 23 of the offset, e.g. 0x800000 gives 0x80.
        deviceContext.put((byte)(this.progmemOffset() >>> 16)); // PROGMEM offset highest byte
        deviceContext.put((byte)(this.flashPageSize() >>> 8)); // Flash page size high byte
        deviceContext.put(this.addressMode());              // address mode
        deviceContext.put(this.updiHvImplementation());     // UPDI_HV_IMPLEMENTATION

        return deviceContext.array();
    }

    private int getDefaultUpdiHvImplementation() {
        return 
            deviceQuery.hasDedicatedUpdiPin() ? 1 : 0;
    }
    
    /**
     * Returns 1500 for a dedicated UPDI pin and 750 for a shared one, in the same units as
     * MAX_MANCHESTER_HIGH_CLK.
     */
    short getMaxClockSpeed() {
        short maxFrequencyDedicatedUpdiPin = 1500;
        short maxFrequencySharedUpdiPin = 750;
        
        return deviceQuery.hasDedicatedUpdiPin()
                ? maxFrequencyDedicatedUpdiPin
                : maxFrequencySharedUpdiPin;
    }
    
    /*========================================================================*/
    /* Functions implementing Avr8XDeviceContext interface */
    /*========================================================================*/
    public short ocdModuleAddress() {
        // The OCD base is the same fixed address for every AVR8X device.
        return (short) 0x0f80;
    }

    public byte[] signature() {
        // Returns the internal array itself, so callers share it.
        return this.signature;
    }

    public short maxClockSpeed() {
        return this.maxClockSpeed;
    }

    public byte addressMode() {
        return this.addressMode;
    }

    public byte updiHvImplementation() {
        return this.updiHvImplementation;
    }

    public int progmemOffset() {
        return this.progmemOffset;
    }

    public int flashPageSize() {
        return this.flashPageSize;
    }

    public byte eepromPageSize() {
        return this.eepromPageSize;
    }

    public short nvmCtrlAddress() {
        return this.nvmCtrlAddress;
    }

    public int flashSize() {
        return this.flashSize;
    }

    public short eepromSize() {
        return this.eepromSize;
    }

    public short usersignaturesSize() {
        return this.usersignaturesSize;
    }

    public byte fusesSize() {
        return this.fusesSize;
    }

    public short eepromStart() {
        return this.eepromStart;
    }

    public short usersignaturesStart() {
        return this.usersignaturesStart;
    }

    public short fusesStart() {
        return this.fusesStart;
    }

    public short signaturesStart() {
        return this.signaturesStart;
    }

    public short lockbitsStart() {
        return this.lockbitsStart;
    }

    @Override
    public void setDeviceInfo(DeviceInfo info) {
        // Lets DeviceInfo hold this context through the RI4 Avr8XDeviceContext interface.
        info.setAvr8XDeviceContext(this);
    }
}
