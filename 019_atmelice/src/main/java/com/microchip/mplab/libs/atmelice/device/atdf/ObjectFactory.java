package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in the com.microchip.mplab.libs.atmelice.device.atdf package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The empty namespace URI means the root element is unqualified. This must match the XML, or
     * the root is not recognised.
     */
    private final static QName _AvrToolsDeviceFile_QNAME = new QName("", "avr-tools-device-file");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.microchip.mplab.libs.atmelice.device.atdf
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ModuleInstanceType }
     * 
     */
    public ModuleInstanceType createModuleInstanceType() {
        // Each create method returns a fresh instance with every field null. JAXB also scans this
        // registry to find the classes bound in this package.
        return new ModuleInstanceType();
    }

    /**
     * Create an instance of {@link MemorySegmentType }
     * 
     */
    public MemorySegmentType createMemorySegmentType() {
        return new MemorySegmentType();
    }

    /**
     * Create an instance of {@link ModuleDefinitionType }
     * 
     */
    public ModuleDefinitionType createModuleDefinitionType() {
        return new ModuleDefinitionType();
    }

    /**
     * Create an instance of {@link ClockGroupType }
     * 
     */
    public ClockGroupType createClockGroupType() {
        return new ClockGroupType();
    }

    /**
     * Create an instance of {@link DeviceType }
     * 
     */
    public DeviceType createDeviceType() {
        return new DeviceType();
    }

    /**
     * Create an instance of {@link DeviceType.Events }
     * 
     */
    public DeviceType.Events createDeviceTypeEvents() {
        return new DeviceType.Events();
    }

    /**
     * Create an instance of {@link DeviceType.Peripherals }
     * 
     */
    public DeviceType.Peripherals createDeviceTypePeripherals() {
        return new DeviceType.Peripherals();
    }

    /**
     * Create an instance of {@link RegisterInstanceType }
     * 
     */
    public RegisterInstanceType createRegisterInstanceType() {
        return new RegisterInstanceType();
    }

    /**
     * Create an instance of {@link AvrToolsDeviceFileType }
     * 
     */
    public AvrToolsDeviceFileType createAvrToolsDeviceFileType() {
        return new AvrToolsDeviceFileType();
    }

    /**
     * Create an instance of {@link InterruptGroupInstanceType }
     * 
     */
    public InterruptGroupInstanceType createInterruptGroupInstanceType() {
        return new InterruptGroupInstanceType();
    }

    /**
     * Create an instance of {@link ValueType }
     * 
     */
    public ValueType createValueType() {
        return new ValueType();
    }

    /**
     * Create an instance of {@link EventGeneratorType }
     * 
     */
    public EventGeneratorType createEventGeneratorType() {
        return new EventGeneratorType();
    }

    /**
     * Create an instance of {@link SubsystemType }
     * 
     */
    public SubsystemType createSubsystemType() {
        return new SubsystemType();
    }

    /**
     * Create an instance of {@link AddressSpaceType }
     * 
     */
    public AddressSpaceType createAddressSpaceType() {
        return new AddressSpaceType();
    }

    /**
     * Create an instance of {@link IdauSubregionType }
     * 
     */
    public IdauSubregionType createIdauSubregionType() {
        return new IdauSubregionType();
    }

    /**
     * Create an instance of {@link InterruptType }
     * 
     */
    public InterruptType createInterruptType() {
        return new InterruptType();
    }

    /**
     * Create an instance of {@link ModeType }
     * 
     */
    public ModeType createModeType() {
        return new ModeType();
    }

    /**
     * Create an instance of {@link ValueGroupType }
     * 
     */
    public ValueGroupType createValueGroupType() {
        return new ValueGroupType();
    }

    /**
     * Create an instance of {@link InterruptGroupDefinitionType }
     * 
     */
    public InterruptGroupDefinitionType createInterruptGroupDefinitionType() {
        return new InterruptGroupDefinitionType();
    }

    /**
     * Create an instance of {@link EventUserType }
     * 
     */
    public EventUserType createEventUserType() {
        return new EventUserType();
    }

    /**
     * Create an instance of {@link PinType }
     * 
     */
    public PinType createPinType() {
        return new PinType();
    }

    /**
     * Create an instance of {@link VariantType }
     * 
     */
    public VariantType createVariantType() {
        return new VariantType();
    }

    /**
     * Create an instance of {@link SignalInstanceType }
     * 
     */
    public SignalInstanceType createSignalInstanceType() {
        return new SignalInstanceType();
    }

    /**
     * Create an instance of {@link PropertyGroupType }
     * 
     */
    public PropertyGroupType createPropertyGroupType() {
        return new PropertyGroupType();
    }

    /**
     * Create an instance of {@link SignalDeclarationType }
     * 
     */
    public SignalDeclarationType createSignalDeclarationType() {
        return new SignalDeclarationType();
    }

    /**
     * Create an instance of {@link BitfieldInstanceType }
     * 
     */
    public BitfieldInstanceType createBitfieldInstanceType() {
        return new BitfieldInstanceType();
    }

    /**
     * Create an instance of {@link PropertyType }
     * 
     */
    public PropertyType createPropertyType() {
        return new PropertyType();
    }

    /**
     * Create an instance of {@link InterruptInstanceType }
     * 
     */
    public InterruptInstanceType createInterruptInstanceType() {
        return new InterruptInstanceType();
    }

    /**
     * Create an instance of {@link IdauRegionType }
     * 
     */
    public IdauRegionType createIdauRegionType() {
        return new IdauRegionType();
    }

    /**
     * Create an instance of {@link ImportInfoType }
     * 
     */
    public ImportInfoType createImportInfoType() {
        return new ImportInfoType();
    }

    /**
     * Create an instance of {@link RegisterGroupInstanceType }
     * 
     */
    public RegisterGroupInstanceType createRegisterGroupInstanceType() {
        return new RegisterGroupInstanceType();
    }

    /**
     * Create an instance of {@link RegisterGroupDefinitionType }
     * 
     */
    public RegisterGroupDefinitionType createRegisterGroupDefinitionType() {
        return new RegisterGroupDefinitionType();
    }

    /**
     * Create an instance of {@link PinoutType }
     * 
     */
    public PinoutType createPinoutType() {
        return new PinoutType();
    }

    /**
     * Create an instance of {@link ParametersType }
     * 
     */
    public ParametersType createParametersType() {
        return new ParametersType();
    }

    /**
     * Create an instance of {@link ProgDbgInterfaceType }
     * 
     */
    public ProgDbgInterfaceType createProgDbgInterfaceType() {
        return new ProgDbgInterfaceType();
    }

    /**
     * Create an instance of {@link ModuleInstanceType.Signals }
     * 
     */
    public ModuleInstanceType.Signals createModuleInstanceTypeSignals() {
        return new ModuleInstanceType.Signals();
    }

    /**
     * Create an instance of {@link ModuleInstanceType.ClockGroups }
     * 
     */
    public ModuleInstanceType.ClockGroups createModuleInstanceTypeClockGroups() {
        return new ModuleInstanceType.ClockGroups();
    }

    /**
     * Create an instance of {@link MemorySegmentType.Accessor }
     * 
     */
    public MemorySegmentType.Accessor createMemorySegmentTypeAccessor() {
        return new MemorySegmentType.Accessor();
    }

    /**
     * Create an instance of {@link ModuleDefinitionType.Signals }
     * 
     */
    public ModuleDefinitionType.Signals createModuleDefinitionTypeSignals() {
        return new ModuleDefinitionType.Signals();
    }

    /**
     * Create an instance of {@link ClockGroupType.Clock }
     * 
     */
    public ClockGroupType.Clock createClockGroupTypeClock() {
        return new ClockGroupType.Clock();
    }

    /**
     * Create an instance of {@link DeviceType.AddressSpaces }
     * 
     */
    public DeviceType.AddressSpaces createDeviceTypeAddressSpaces() {
        return new DeviceType.AddressSpaces();
    }

    /**
     * Create an instance of {@link DeviceType.IdauRegions }
     * 
     */
    public DeviceType.IdauRegions createDeviceTypeIdauRegions() {
        return new DeviceType.IdauRegions();
    }

    /**
     * Create an instance of {@link DeviceType.Interrupts }
     * 
     */
    public DeviceType.Interrupts createDeviceTypeInterrupts() {
        return new DeviceType.Interrupts();
    }

    /**
     * Create an instance of {@link DeviceType.Interfaces }
     * 
     */
    public DeviceType.Interfaces createDeviceTypeInterfaces() {
        return new DeviceType.Interfaces();
    }

    /**
     * Create an instance of {@link DeviceType.PropertyGroups }
     * 
     */
    public DeviceType.PropertyGroups createDeviceTypePropertyGroups() {
        return new DeviceType.PropertyGroups();
    }

    /**
     * Create an instance of {@link DeviceType.Events.Generators }
     * 
     */
    public DeviceType.Events.Generators createDeviceTypeEventsGenerators() {
        // Nested static classes are created without an enclosing instance, so they can be built on
        // their own.
        return new DeviceType.Events.Generators();
    }

    /**
     * Create an instance of {@link DeviceType.Events.Users }
     * 
     */
    public DeviceType.Events.Users createDeviceTypeEventsUsers() {
        return new DeviceType.Events.Users();
    }

    /**
     * Create an instance of {@link DeviceType.Peripherals.Module }
     * 
     */
    public DeviceType.Peripherals.Module createDeviceTypePeripheralsModule() {
        return new DeviceType.Peripherals.Module();
    }

    /**
     * Create an instance of {@link RegisterInstanceType.Mode }
     * 
     */
    public RegisterInstanceType.Mode createRegisterInstanceTypeMode() {
        return new RegisterInstanceType.Mode();
    }

    /**
     * Create an instance of {@link AvrToolsDeviceFileType.File }
     * 
     */
    public AvrToolsDeviceFileType.File createAvrToolsDeviceFileTypeFile() {
        return new AvrToolsDeviceFileType.File();
    }

    /**
     * Create an instance of {@link AvrToolsDeviceFileType.Variants }
     * 
     */
    public AvrToolsDeviceFileType.Variants createAvrToolsDeviceFileTypeVariants() {
        return new AvrToolsDeviceFileType.Variants();
    }

    /**
     * Create an instance of {@link AvrToolsDeviceFileType.Devices }
     * 
     */
    public AvrToolsDeviceFileType.Devices createAvrToolsDeviceFileTypeDevices() {
        return new AvrToolsDeviceFileType.Devices();
    }

    /**
     * Create an instance of {@link AvrToolsDeviceFileType.Modules }
     * 
     */
    public AvrToolsDeviceFileType.Modules createAvrToolsDeviceFileTypeModules() {
        return new AvrToolsDeviceFileType.Modules();
    }

    /**
     * Create an instance of {@link AvrToolsDeviceFileType.Pinouts }
     * 
     */
    public AvrToolsDeviceFileType.Pinouts createAvrToolsDeviceFileTypePinouts() {
        return new AvrToolsDeviceFileType.Pinouts();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AvrToolsDeviceFileType }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "avr-tools-device-file")
    public JAXBElement<AvrToolsDeviceFileType> createAvrToolsDeviceFile(AvrToolsDeviceFileType value) {
        // The null scope marks this as a global, top-level element declaration. The wrapper is
        // needed because AvrToolsDeviceFileType carries no root-element annotation.
        return new JAXBElement<AvrToolsDeviceFileType>(_AvrToolsDeviceFile_QNAME, AvrToolsDeviceFileType.class, null, value);
    }

}
