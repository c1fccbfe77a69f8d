/*
 * The abstract base for the per-architecture device contexts. Its constructor wraps the parsed
 * ATDF in a DeviceQuery and keeps the chosen debug interface. Subclasses read device data through
 * the protected lookups and encode it as a byte blob in getDeviceContext. Most lookups pass
 * straight through to DeviceQuery and return Optional values. The memory-segment lookups turn a
 * null list into an empty one, and getPropertyOrThrow turns a missing property into an
 * IllegalArgumentException.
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
import com.microchip.mplab.libs.atmelice.device.atdf.RegisterGroupInstanceType;
import com.microchip.mplab.libs.atmelice.device.atdf.RegisterInstanceType;
import com.microchip.mplab.libs.atmelice.device.atdf.ValueGroupType;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * This class acts as an interface to device context, used for communicating with physical and EDBG models.
 *
 */
public abstract class DeviceContext {

    /**
     * contains information about which communication stream is used to communicate with the device.
     */
    protected final ProgDbgInterfaceType debugInterface;

    /**
     * The one query object over the ATDF. Subclasses also use it directly; for example,
     * Avr8XDeviceContext calls hasDedicatedUpdiPin and getSignatures through it.
     */
    protected final DeviceQuery deviceQuery;

    /**
     * The device constructor.
     *
     * @param atdf describes the mechanisms to communicate with the device
     * @param debugInterface selected debug interface
     */
    public DeviceContext(AvrToolsDeviceFileType atdf, ProgDbgInterfaceType debugInterface) {
        this.debugInterface = debugInterface;
        // This is built in the base constructor, so it already exists when a subclass constructor
        // body starts its lookups.
        this.deviceQuery = new DeviceQuery(atdf);
    }

    /**
     * Return binary blob, corresponding to the current context.
     *
     * @return array of bytes describing the underlying device context
     */
    public abstract byte[] getDeviceContext();

    public ProgDbgInterfaceType getDebugInterface() {
        return debugInterface;
    }

    protected Optional<RegisterGroupInstanceType> getRegisterGroupInstance(String moduleName, String name) {
        return this.deviceQuery.getRegisterGroupInstance(moduleName, name);
    }

    protected Optional<RegisterInstanceType> getRegister(String moduleName, String registerGroupName, String name) {
        return this.deviceQuery.getRegister(moduleName, registerGroupName, name);
    }

    protected Optional<String> getValueGroupName(String moduleName, String registerGroupName, String registerName, String bitfieldName) {
        return this.deviceQuery.getValueGroupName(moduleName, registerGroupName, registerName, bitfieldName);
    }

    protected Optional<ValueGroupType> getValueGroup(String moduleName, String registerGroupName, String registerName, String bitfieldName) {
        return this.deviceQuery.getValueGroup(moduleName, registerGroupName, registerName, bitfieldName);
    }

    protected Optional<ValueGroupType> getValueGroup(String moduleName, String valueGroupName) {
        return this.deviceQuery.getValueGroup(moduleName, valueGroupName);
    }

    protected Optional<PropertyType> getProperty(String propertyGroupName, String propertyName) {
        return this.deviceQuery.getProperty(propertyGroupName, propertyName);
    }

    /**
     * The message names both the group and the property, for example UPDI_INTERFACE and
     * PROGMEM_OFFSET, so the caller learns which ATDF entry was missing.
     */
    protected PropertyType getPropertyOrThrow(String propertyGroupName, String propertyName) {
        return this.deviceQuery.getProperty(propertyGroupName, propertyName)
                .orElseThrow(() -> new IllegalArgumentException(Bundle.DeviceContextInvalidProperty(propertyGroupName, propertyName)));
    }

    protected Optional<AddressSpaceType> getAddressSpace(AddressSpaceNameType name) {
        return this.deviceQuery.getAddressSpace(name);
    }

    protected List<MemorySegmentType> getMemorySegment(AddressSpaceNameType addressSpaceType, MemorySegmentTypeType type) {
        List<MemorySegmentType> segments = this.deviceQuery.getMemorySegment(addressSpaceType, type);
        // A null result is mapped to an empty list, so callers such as Avr8XDeviceContext can test
        // isEmpty and then call get(0) without a null check.
        if (segments == null) {
            return Collections.emptyList();
        }
        return segments;
    }

    protected List<MemorySegmentType> getMemorySegment(AddressSpaceNameType addressSpaceType, String memorySegmentName) {
        // This is the same null-to-empty rule as the overload above, for segments looked up by
        // name, such as USER_SIGNATURES or SIGNATURES.
        List<MemorySegmentType> segments = this.deviceQuery.getMemorySegment(addressSpaceType, memorySegmentName);
        if (segments == null) {
            return Collections.emptyList();
        }
        return segments;
    }

    protected byte[] getSignatures() {
        return this.deviceQuery.getSignatures();
    }

    /**
     * This reads OCD_REVISION from the OCD property group and parses it with Integer.decode, so
     * decimal, 0x and # forms are accepted; for example, "0x1F" gives 31.
     */
    public Optional<Integer> getOcdRevision() {
        Optional<String> ocdRevisionProperty =
                getProperty("OCD", "OCD_REVISION")
                .map(PropertyType::getValue);

        // flatMap keeps absence and parse failure alike: a missing property or a value such as
        // "abc" both give an empty Optional rather than an exception.
        return ocdRevisionProperty.flatMap(s -> {
            try {
                return Optional.of(Integer.decode(s));
            } catch (NumberFormatException e) {
                return Optional.empty();
            }
        });
    }

    /**
     * Subclasses that expose extra device data override this; Avr8XDeviceContext registers itself
     * on the info, and the default leaves info unchanged.
     */
    public void setDeviceInfo(DeviceInfo info) {
        // Default empty implementation
    }
}
