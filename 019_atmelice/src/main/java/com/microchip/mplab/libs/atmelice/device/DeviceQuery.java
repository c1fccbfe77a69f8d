package com.microchip.mplab.libs.atmelice.device;

import com.microchip.mplab.libs.atmelice.device.atdf.AddressSpaceNameType;
import com.microchip.mplab.libs.atmelice.device.atdf.AddressSpaceType;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.device.atdf.BitfieldInstanceType;
import com.microchip.mplab.libs.atmelice.device.atdf.DeviceType;
import com.microchip.mplab.libs.atmelice.device.atdf.InterfacetypeType;
import com.microchip.mplab.libs.atmelice.device.atdf.MemorySegmentType;
import com.microchip.mplab.libs.atmelice.device.atdf.MemorySegmentTypeType;
import com.microchip.mplab.libs.atmelice.device.atdf.ModuleDefinitionType;
import com.microchip.mplab.libs.atmelice.device.atdf.ProgDbgInterfaceType;
import com.microchip.mplab.libs.atmelice.device.atdf.PropertyGroupType;
import com.microchip.mplab.libs.atmelice.device.atdf.PropertyType;
import com.microchip.mplab.libs.atmelice.device.atdf.RegisterGroupDefinitionType;
import com.microchip.mplab.libs.atmelice.device.atdf.RegisterGroupInstanceType;
import com.microchip.mplab.libs.atmelice.device.atdf.RegisterInstanceType;
import com.microchip.mplab.libs.atmelice.device.atdf.ValueGroupType;
import com.microchip.mplab.libs.atmelice.device.atdf.ValueType;
import com.microchip.mplab.libs.atmelice.implementations.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * AtdfReader helper to retrieve values from the wrapped {@code atdf}.
 */
public class DeviceQuery {

    private static final String AVR_SKIP_SIGNATURE_CHECK = "avr.skip.signature.check";

    private static final String JTAGID = "JTAGID";
    private static final String SIGNATURES = "SIGNATURES";

    private final AvrToolsDeviceFileType atdf;

    /**
     * Constructor.
     *
     * @param atdf
     */
    public DeviceQuery(AvrToolsDeviceFileType atdf) {
        this.atdf = atdf;
    }

    /**
     * Return the specified module from the atdf.
     *
     * @param name The name of the module contained in the atdf file.
     * @return The definition of the named module if it exists in the atdf file.
     */
    public Optional<ModuleDefinitionType> getModule(String name) {
        List<ModuleDefinitionType> modules = atdf.getModules().getModule();
        return modules.stream().filter(m -> m.getName().equals(name)).findFirst();
    }

    /**
     * Return the specified register group instance definition if it exists in
     * the atdf.
     *
     * @param moduleName
     * @param registerGroupName
     * @return RegisterGroupInstance matching the criterion or empty() if it
     * could not be found
     */
    public Optional<RegisterGroupInstanceType> getRegisterGroupInstance(String moduleName, String registerGroupName) {
        Optional<DeviceType> device = getDevice();
        if (!device.isPresent()) {
            return Optional.empty();
        }

        DeviceType.Peripherals peripherals = device.get().getPeripherals();
        if (peripherals == null) {
            return Optional.empty();
        }

        // Only the first device is searched. The match is the first register group in any instance
        // of a module with that name, and signals and parameters are filtered out.
        return peripherals
                .getModule()
                .stream()
                .filter(module -> module.getName().equals(moduleName))
                .flatMap(module -> module
                        .getInstance()
                        .stream()
                        .flatMap(instance -> instance.getRegisterGroupAndSignalsAndParameters()
                        .stream()
                        .filter(object -> object instanceof RegisterGroupInstanceType)
                        .map(object -> (RegisterGroupInstanceType) object)
                        .filter(registerGroupInstance -> registerGroupInstance
                        .getName()
                        .equals(registerGroupName)
                        )))
                .findFirst();

    }

    /**
     * Return the specified register group if it exists in the atdf.
     *
     * @param moduleName The name of the module that contains the desired
     * register group.
     * @param name The name of the register group to find.
     * @return The register group if it exists in the atdf file, @empty
     * otherwise.
     */
    public Optional<RegisterGroupDefinitionType> getRegisterGroup(String moduleName, String name) {
        Optional<ModuleDefinitionType> module = getModule(moduleName);
        Optional<List<RegisterGroupDefinitionType>> registerGroups = module.map(ModuleDefinitionType::getRegisterGroup);
        return registerGroups.flatMap(groups -> groups.stream().filter(group -> group.getName().equals(name)).findFirst());
    }

    /**
     * Return the specified register if it exists in the atdf.
     *
     * @param moduleName The name of the module that contains the desired
     * register.
     * @param registerGroupName The register group in which to look for the
     * named register.
     * @param name The name of the wanted register.
     * @return The register if it exists in the atdf file, @empty otherwise.
     */
    public Optional<RegisterInstanceType> getRegister(String moduleName, String registerGroupName, String name) {
        Optional<RegisterGroupDefinitionType> registerGroup = getRegisterGroup(moduleName, registerGroupName);
        return registerGroup.flatMap(
                group -> {
                    return group.getModeAndRegisterAndRegisterGroup().stream()
                    .filter(registerOrModeOrGroup -> registerOrModeOrGroup instanceof RegisterInstanceType)
                    .map(register -> (RegisterInstanceType) register)
                    .filter(register -> register.getName().equals(name))
                    .findFirst();
                }
        );
    }

    /**
     * Register Address = Base Address of the peripheral + Offset of the
     * register (in bytes);
     *
     * @param moduleName
     * @param registerGroupInstanceName where a register is instantiated.
     * @param registerName the name of a register in a register group
     * @return address of register, empty if the register group instance or
     * register cannot be found.
     */
    public Optional<Long> getRegisterAddress(String moduleName, String registerGroupInstanceName, String registerName) {
        Optional<RegisterGroupInstanceType> registerGroupInstance = getRegisterGroupInstance(moduleName, registerGroupInstanceName);
        // The register is looked up through the instance's name-in-module, because that name
        // refers to the register-group definition and may differ from the instance name.
        Optional<RegisterInstanceType> register = registerGroupInstance.flatMap(instance -> getRegister(moduleName, instance.getNameInModule(), registerName));
        // Offsets are ATDF strings decoded with Long.decode. Example: instance "0x0400" plus
        // register "0x02" gives 0x402. A string that is not a number throws NumberFormatException.
        Optional<Long> instanceOffset = registerGroupInstance.map(instance -> Long.decode(instance.getOffset()));
        Optional<Long> registerOffset = register.map(r -> Long.decode(r.getOffset()));
        if (instanceOffset.isPresent() && registerOffset.isPresent()) {
            return Optional.of(instanceOffset.get() + registerOffset.get());
        }
        return Optional.empty();
    }

    /**
     * Return the specified bitfield if it exists in the atdf.
     *
     * @param moduleName The name of the module that contains the desired
     * register.
     * @param registerGroupName The register group in which to look for the
     * named register.
     * @param registerName The register in which the bit field is contained to
     * find.
     * @param bitfieldName The name of the wanted bitfield.
     * @return The bitfield if it exists in the atdf file, @empty otherwise.
     */
    public Optional<BitfieldInstanceType> getBitfield(String moduleName, String registerGroupName, String registerName, String bitfieldName) {
        Optional<RegisterInstanceType> register = getRegister(moduleName, registerGroupName, registerName);
        return register.flatMap(r -> r.getBitfield().stream()
                .filter(bitfield -> bitfield.getName().equals(bitfieldName))
                .findFirst());
    }

    /**
     * Return the name of the valueGroup associated with a bitfield.
     *
     * @param moduleName The name of the module that contains the desired
     * register.
     * @param registerGroupName The register group in which to look for the
     * named register.
     * @param registerName The register in which the bit field is contained.
     * @param bitfieldName The name of the bitfield for which to get the
     * associated valueGroup.
     * @return the name of the associated valueGroup if it exists in the atdf
     * file, @{link Optional#empty} otherwise.
     */
    public Optional<String> getValueGroupName(String moduleName, String registerGroupName, String registerName, String bitfieldName) {
        Optional<BitfieldInstanceType> bitfield = getBitfield(moduleName, registerGroupName, registerName, bitfieldName);
        return bitfield.map(BitfieldInstanceType::getValues);
    }

    /**
     * Return the valueGroup associated with a bitfield.
     *
     * @param moduleName The name of the module that contains the desired
     * register.
     * @param registerGroupName The register group in which to look for the
     * named register.
     * @param registerName The register in which the bit field is contained.
     * @param bitfieldName The name of the bitfield for which to get the
     * associated valueGroup.
     * @return the associated valueGroup if it exists in the atdf file, @empty
     * otherwise.
     */
    public Optional<ValueGroupType> getValueGroup(String moduleName, String registerGroupName, String registerName, String bitfieldName) {
        return getValueGroupName(moduleName, registerGroupName, registerName, bitfieldName)
                .flatMap(groupName -> getValueGroup(moduleName, groupName));
    }

    /**
     * Return the valueGroup of the provided name.
     *
     * @param moduleName The name of the module that contains the desired
     * register.
     * @param valueGroupName the name of the valueGroup to get.
     * @return the associated valueGroup if it exists in the atdf file,
     * {@link Optional#empty} otherwise.
     */
    public Optional<ValueGroupType> getValueGroup(String moduleName, String valueGroupName) {
        Optional<ModuleDefinitionType> module = getModule(moduleName);
        Optional<List<ValueGroupType>> valueGroups = module.map(ModuleDefinitionType::getValueGroup);

        return valueGroups.flatMap(groups -> groups.stream().filter(group -> group.getName()
                .equals(valueGroupName))
                .findAny()
        );
    }

    /**
     * Return the specified property group if it exists in the atdf.
     *
     * @param propertyGroupName the name of the property group to get.
     * @return The property group if it exists in the atdf file, @empty
     * otherwise.
     */
    public Optional<PropertyGroupType> getPropertyGroup(String propertyGroupName) {
        Optional<DeviceType.PropertyGroups> propertyGroups = getDevice().map(DeviceType::getPropertyGroups);
        return propertyGroups.flatMap(g -> g.getPropertyGroup().stream()
                .filter(group -> group.getName().equals(propertyGroupName))
                .findFirst());
    }

    /**
     * Return the property in the specified property group.
     *
     * @param propertyGroupName the name of the propertyGroup that contains the
     * desired property.
     * @param propertyName the name of the property to retrieve.
     * @return The property if it exists, @empty otherwise.
     */
    public Optional<PropertyType> getProperty(String propertyGroupName, String propertyName) {
        Optional<PropertyGroupType> propertyGroup = getPropertyGroup(propertyGroupName);
        return propertyGroup.flatMap(group -> group.getProperty().stream()
                .filter(property -> property.getName().equals(propertyName))
                .findFirst());
    }

    /**
     * Retrieve the address space.
     *
     * @param name The name of the address space to retrieve.
     * @return The retrieved address space if it exists, empty otherwise.
     */
    public Optional<AddressSpaceType> getAddressSpace(AddressSpaceNameType name) {
        return getDevice().map(DeviceType::getAddressSpaces)
                .flatMap(spaces -> spaces.getAddressSpace().stream()
                .filter(space -> space.getName().equals(name))
                .findFirst());
    }

    /**
     * Return the first enumerated device.
     *
     * @return this device's settings if it exists, otherwise {@code empty}.
     */
    public Optional<DeviceType> getDevice() {
        return getDevice(0);
    }

    /**
     * Return the chosen enumerated device.
     *
     * @param index the index of the device to return
     * @return The device if it exists, otherwise {@code empty}.
     */
    public Optional<DeviceType> getDevice(int index) {
        List<DeviceType> devices = atdf.getDevices().getDevice();
        // A negative index is not caught here, and devices.get throws for it.
        if (index < devices.size()) {
            return Optional.of(devices.get(index));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Return the name of the first enumerated device.
     *
     * @return this device's name if it exists, otherwise {@code empty}.
     */
    public Optional<String> getDeviceName() {
        return getDevice().map(DeviceType::getName);
    }

    /**
     * Return the architecture of the first enumerated device.
     *
     * @return the architecture if it exists, otherwise {@code empty}.
     */
    public Optional<String> getDeviceArchitecture() {
        return getDevice().map(DeviceType::getArchitecture);
    }

    /**
     * Return the memory segments of specified type in specified address space.
     *
     * @param addressSpaceType indicates from which address space to get the
     * memory segment.
     * @param type the type of the memory segment to be find.
     * @return All the memory segments of specified type in specified address
     * space. An empty list if no segment was found.
     */
    public List<MemorySegmentType> getMemorySegment(AddressSpaceNameType addressSpaceType, MemorySegmentTypeType type) {
        return getAddressSpace(addressSpaceType)
                .map(addressSpace -> addressSpace.getMemorySegment()
                .stream()
                .filter(segment -> segment.getType().equals(type))
                .collect(Collectors.toList()))
                .orElse(Collections.emptyList());
    }

    /**
     * Return the memory segments of specified name in specified address space.
     *
     * @param addressSpaceType indicates from which address space to get the
     * memory segment.
     * @param memorySegmentName name of the memory segment to be find.
     * @return All the memory segments of specified name in specified address
     * space. An empty list if no segment was found.
     */
    public List<MemorySegmentType> getMemorySegment(AddressSpaceNameType addressSpaceType, String memorySegmentName) {
        return getAddressSpace(addressSpaceType)
                .map(addressSpace -> addressSpace.getMemorySegment()
                .stream()
                .filter(segment -> segment.getName().equals(memorySegmentName))
                .collect(Collectors.toList()))
                .orElse(Collections.emptyList());
    }

    /**
     * Get specified property from specified property group.
     *
     * @param propertyGroup indicates in which group to find the property.
     * @param propertyName name of the property to be find.
     * @return The specified property from the specified property group if it
     * exists; {@code Optional.empty} otherwise.
     */
    public Optional<PropertyType> getPropertyFromPropertyGroup(String propertyGroup, String propertyName) {
        return getPropertyGroup(propertyGroup)
                .flatMap(group -> group.getProperty().stream()
                .filter(property -> property.getName().equals(propertyName))
                .findFirst());
    }

    /**
     * In some .atdf JTAGID is provided, in others it is a register so
     * {@code empty} is also acceptable.
     *
     * @return the JTAG ID if it can be found, {@link Optional#empty} otherwise.
     */
    public Optional<Long> getJtagId() {
        Optional<PropertyType> jtagid = getPropertyFromPropertyGroup(SIGNATURES, JTAGID);
        return jtagid.map(id -> Long.decode(id.getValue()));
    }

    /**
     * Check if the ID in the device is the one that we expect from information
     * in the .atdf file. Only compares lower 16 bits.
     *
     * @param jtagId the id that is present in the device and was read
     * @param expectedJtagId the id that is present in the .atdf file and that
     * device should have
     * @return true if system property {@value #AVR_SKIP_SIGNATURE_CHECK} is set
     * to anything that consists as boolean true, true if expectedJtagId is zero (undefined),
     * otherwise whether the lower 16 bits of both ids are equal.
     */
    public boolean checkJtagId(long jtagId, long expectedJtagId) {
        // An expected ID of zero means the ATDF gave no JTAG ID, and the check passes in that
        // case.
        if (expectedJtagId != 0 && /* ignore if no JTAGID was in the atdf */ !skipSignatureCheck()) {
            // Only the lower 16 bits are compared
            return (0xffff & expectedJtagId) == (0xffff & jtagId);
        }
        return true;
    }

    /**
     * Check if the ID in the device is the one that we expect from information
     * in the .atdf file. Only compares lower 16 bits.
     *
     * @param jtagId the id that is present in the device and should be compared
     *
     * @return false if the .atdf file has no JTAG ID, otherwise the result of
     * {@link #checkJtagId(long, long)} against the JTAG ID from the .atdf
     */
    public boolean checkJtagId(long jtagId) {
        Optional<Long> expectedId = getJtagId();
        if (expectedId.isPresent()) {
            return checkJtagId(jtagId, expectedId.get());
        }
        // With no JTAGID property this returns false, which differs from the two-argument overload
        // where an expected ID of zero returns true.
        return false;
    }

    /**
     * Get the signatures bytes that are present in the .atdf file.
     *
     * @return the signatures as an array of bytes.
     * @throws IllegalArgumentException if SIGNATURE properties with invalid
     * names are found in the {@value #SIGNATURES} property group, i.e.,
     * signature properties don't match string "{@code SIGNATURE%d}".
     */
    public byte[] getSignatures() {
        Optional<PropertyGroupType> signaturesPropertyGroup = getPropertyGroup(SIGNATURES);
        if (!signaturesPropertyGroup.isPresent()) {
            throw new IllegalArgumentException("Could not find " + SIGNATURES + " property.");
        }
        // The array always has exactly 3 bytes. checkSignatureExceptRevision relies on this size.
        byte[] signatures = new byte[3];
        signaturesPropertyGroup.get().getProperty().forEach(
                signatureProperty -> {
                    String propertyName = signatureProperty.getName();
                    if (propertyName.contains("SIGNATURE")) {
                        // The index comes only from the last character of the property name, so
                        // "SIGNATURE1" gives 1. A name ending in a non-digit makes Integer.decode
                        // throw NumberFormatException.
                        int index = Integer.decode(Character.toString(propertyName.charAt(propertyName.length() - 1)));
                        // Only indices 0 to 2 fit. Any property whose name contains "SIGNATURE"
                        // counts, and a missing index leaves a zero byte.
                        if (index >= signatures.length) {
                            throw new IllegalArgumentException(String.format("SIGNATURE at index %d outside signature range.", index));
                        }
                        // The value is decoded as an int and cut to its low 8 bits, so "0x1E"
                        // becomes 0x1E and 0x1FF would become 0xFF.
                        signatures[index] = (byte) Integer.decode(signatureProperty.getValue()).intValue();
                    }
                });
        return signatures;
    }

    /**
     * Get whether the signature check should be skipped or not.
     *
     * @return true if signature check should be skipped according to the system
     * properties
     */
    private boolean skipSignatureCheck() {
        return Boolean.getBoolean(AVR_SKIP_SIGNATURE_CHECK);
    }

    /**
     * Compare the signature of the device to the expected. Only differences in
     * revision are excepted. Good with JTAG.
     *
     * @param signature of the device.
     * @return true if signature matches (revision may be different), false
     * otherwise.
     * @see #checkSignature(byte[])
     * @see #skipSignatureCheck()
     */
    public boolean checkSignatureWithRevision(byte[] signature) {
        if (skipSignatureCheck()) {
            return true;
        }

        if (checkSignature(signature)) {
            return true;
        }

// Let's just take a look at the signature and if it is from the same series
// then programming will be allowed
        byte[] expected = getSignatures();
        return checkSignatureExceptRevision(signature, expected);
    }

    /**
     * Compare the signature of the device to the expected. Good with PDI.
     *
     * @param signature of the device.
     *
     * @return true if signature matches, false otherwise.
     *
     */
    public boolean checkSignature(byte[] signature) {
        if (skipSignatureCheck()) {
            return true;
        }

        byte[] expected = getSignatures();
        return Arrays.equals(signature, expected);
    }

    /**
     * Retrieve the signature range from .atdf file.
     *
     * @return the signature individual address & size.
     * @throws MemorySegmentException If no signature range can be found in the
     * .atdf file.
     */
    public Range getSignatureRange() {
        List<MemorySegmentType> signatureSegments = new ArrayList<>();
        // The SIGNATURES segment can be found in the DATA space or in its own SIGNATURES space.
        // DATA is searched first, so a match there wins.
        List<MemorySegmentType> signatures1 = getMemorySegment(AddressSpaceNameType.DATA, MemorySegmentTypeType.SIGNATURES);
        if (!signatures1.isEmpty()) {
            signatureSegments.addAll(signatures1);
        }
        List<MemorySegmentType> signatures2 = getMemorySegment(AddressSpaceNameType.SIGNATURES, MemorySegmentTypeType.SIGNATURES);
        if (!signatures2.isEmpty()) {
            signatureSegments.addAll(signatures2);
        }

        for (MemorySegmentType signatureSegment : signatureSegments) {
            if (signatureSegment.getName().equals("SIGNATURES")) {
                // Start and size are decoded with Integer.decode, so both hex ("0x1100") and
                // decimal strings are accepted.
                return new Range(Integer.decode(signatureSegment.getStart()), Integer.decode(signatureSegment.getSize()));
            }
        }

        throw new MemorySegmentException(Bundle.FailedToFindSignatureMemory());
    }

    private boolean checkSignatureExceptRevision(byte[] signature, byte[] expected) {
        // The first two bytes must be equal. The third byte is compared only in its high nibble,
        // so 0x95 and 0x9A count as the same series. A device signature shorter than 3 bytes
        // throws ArrayIndexOutOfBoundsException.
        return signature[0] == expected[0]
                && signature[1] == expected[1]
                && ((signature[2] & 0xF0) == (expected[2] & 0xF0));
    }

    /**
     * Check if the device has the specified architecture.
     *
     * @param architecture the name of the architecture that should be
     * checked.
     * @return true if correct, false if not.
     */
    public boolean checkDeviceArchitecture(String architecture) {
        return getDeviceArchitecture()
                .filter(arch -> architecture.equals(arch))
                .isPresent();
    }

    /**
     * Check if the given address is in the given memory segment
     *
     * @param address to check
     * @param addressSpaceType indicates from which address space to get the
     * memory segment.
     * @param memorySegmentName name of the memory segment to be find.
     * @return true if the given address is in the given memory segment, false
     * otherwise
     */
    public boolean checkIsInMemorySegment(long address, AddressSpaceNameType addressSpaceType, String memorySegmentName) {
        return getMemorySegmentIfContainsAddress(address, addressSpaceType, memorySegmentName).isPresent();
    }

    /**
     * Return memory segment if it contains address
     *
     * @param address to check memory segment for
     * @param addressSpaceType indicates from which address space to get the
     * memory segment.
     * @param memorySegmentName name of the memory segment to find.
     * @return a matching memory segment containing the address, empty otherwise
     */
    public Optional<MemorySegmentType> getMemorySegmentIfContainsAddress(long address, AddressSpaceNameType addressSpaceType, String memorySegmentName) {
        List<MemorySegmentType> memorySegments = getMemorySegment(addressSpaceType, memorySegmentName);
        Predicate<MemorySegmentType> addressIsInMemorySement
                = segment -> address >= Long.decode(segment.getStart())
                        && address < Long.decode(segment.getStart()) + Long.decode(segment.getSize());
        return memorySegments.stream().filter(addressIsInMemorySement).findAny();
    }

    public static class MemorySegmentException extends RuntimeException {

        MemorySegmentException(String message) {
            super(message);
        }

    }

    /**
     * Get {@link List} of supported interfaces by the device.
     *
     * @return {@link List} of supported interfaces
     */
    public List<ProgDbgInterfaceType> getInterfaces() {
        Optional<DeviceType> device = getDevice();
        if (!device.isPresent()) {
            return Collections.emptyList();
        }
        // A device without an interfaces element is not guarded against here.
        return device.get().getInterfaces().getInterface();
    }

    public boolean hasInterface(String interfaceType) {
        try {
            // fromValue throws IllegalArgumentException for an unknown name, which is reported as
            // false.
            InterfacetypeType type = InterfacetypeType.fromValue(interfaceType);
            return getInterfaces().stream().anyMatch(i -> type.equals(i.getType()));
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * Get whether the device has a debugWire interface or not.
     *
     * @return true if the device has a debugWire interface
     */
    public boolean hasDebugwireInterface() {
        return hasInterface(InterfacetypeType.DW.value());
    }

    /**
     * The HV_IMPLEMENTATION property decides the answer when present, and only the value 1 means a
     * dedicated pin. The legacy check is evaluated eagerly even when the property exists.
     */
    public boolean hasDedicatedUpdiPin() {
        // Use HV_IMPLEMENTATION property from UPDI_INTERFACE property group
        Optional<PropertyType> hvImplementation = getPropertyFromPropertyGroup("UPDI_INTERFACE", "HV_IMPLEMENTATION");
        // Else use the legacy implementation
        return hvImplementation.map(p -> Integer.parseInt(p.getValue()) == 1).orElse(hasDedicatedUpdiPinLegacy());
    }

    /**
     * Legacy rule: having an UPDIPINCFG fuse bitfield means the pin is not dedicated. Otherwise
     * the pin counts as dedicated unless the RSTPINCFG value group offers a "UPDI" option.
     */
    public boolean hasDedicatedUpdiPinLegacy() {
        Optional<BitfieldInstanceType> updipincfg = getBitfield("FUSE", "FUSE", "SYSCFG0", "UPDIPINCFG");
        if (updipincfg.isPresent()) {
            return false;
        }

        Optional<ValueGroupType> rstPinCfgValueGroup = getValueGroup("FUSE", "FUSE", "SYSCFG0", "RSTPINCFG");
        Optional<ValueType> updiValue = rstPinCfgValueGroup.flatMap(
                group -> group.getValue()
                .stream()
                .filter(value -> "UPDI".equals(value.getName()))
                .findAny());

        return !updiValue.isPresent();
    }

    public class Fuse {

        private final RegisterInstanceType register;
        private final BitfieldInstanceType bitfield;

        Fuse(RegisterInstanceType register, BitfieldInstanceType bitfield) {
            this.register = register;
            this.bitfield = bitfield;
        }

        public RegisterInstanceType register() {
            return register;
        }

        public BitfieldInstanceType bitfield() {
            return bitfield;
        }
    }

    /**
     * Returns the first register in the FUSE group that holds a bitfield of the given name, paired
     * with that bitfield. Nested register groups and modes are skipped.
     */
    public Optional<Fuse> getFuse(String name) {
        Optional<RegisterGroupDefinitionType> fuseGroup = getRegisterGroup("FUSE", "FUSE");
        List<Object> modeAndRegisters = fuseGroup.map(RegisterGroupDefinitionType::getModeAndRegisterAndRegisterGroup)
                .orElse(Collections.emptyList());
        List<RegisterInstanceType> registers = modeAndRegisters.stream()
                .filter(r -> r instanceof RegisterInstanceType)
                .map(r -> (RegisterInstanceType) r)
                .collect(Collectors.toList());

        for (RegisterInstanceType register : registers) {
            Optional<BitfieldInstanceType> bitfield = register.getBitfield().stream().filter(bit -> bit.getName().equals(name)).findAny();
            if (bitfield.isPresent()) {
                return Optional.of(new Fuse(register, bitfield.get()));
            }
        }
        return Optional.empty();
    }

    public Optional<String> getArchitecture() {
        return getDevice().map(device -> device.getArchitecture());
    }

    /**
     * Return {@code true} if the device detected has an Xmega architecture
     *
     * @return true if it is an Xmega
     */
    public boolean isXMega() {
        // No architecture is treated as an empty string, so the result is false and no exception
        // is thrown.
        String architecture = getArchitecture().orElse("");
        return architecture.equalsIgnoreCase("AVR8_XMEGA");
    }

    public boolean canDoDirectFlashAccess() {
        String architecture = getArchitecture().orElse("");
        return architecture.equalsIgnoreCase("AVR8X") || architecture.equalsIgnoreCase("AVR8_XMEGA");
    }
}
