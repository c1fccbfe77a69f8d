package com.microchip.mplab.libs.atmelice.device.atdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for device_type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="device_type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="address-spaces">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{}address-space" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="idau-regions" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{}idau-region" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element ref="{}peripherals" minOccurs="0"/>
 *         &lt;element ref="{}interrupts" minOccurs="0"/>
 *         &lt;element ref="{}events" minOccurs="0"/>
 *         &lt;element ref="{}interfaces"/>
 *         &lt;element ref="{}parameters" minOccurs="0"/>
 *         &lt;element name="property-groups" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element ref="{}property-group" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/all>
 *       &lt;attribute name="name" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="id" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="version" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="architecture" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="family" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="series" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "device_type", propOrder = {

})
public class DeviceType {

    // The empty propOrder mirrors the schema's xs:all, so these child elements may appear in any
    // order in the XML.
    @XmlElement(name = "address-spaces", required = true)
    protected DeviceType.AddressSpaces addressSpaces;
    @XmlElement(name = "idau-regions")
    protected DeviceType.IdauRegions idauRegions;
    // Peripherals, interrupts and events are optional and stay null when absent; callers must
    // check before descending.
    protected DeviceType.Peripherals peripherals;
    protected DeviceType.Interrupts interrupts;
    protected DeviceType.Events events;
    // Marked required, yet getInterfaces still returns null if the element was missing or never
    // set.
    @XmlElement(required = true)
    protected DeviceType.Interfaces interfaces;
    // This uses the shared ParametersType rather than a nested class, unlike the other children.
    protected ParametersType parameters;
    @XmlElement(name = "property-groups")
    protected DeviceType.PropertyGroups propertyGroups;
    // Collapsed whitespace means leading and trailing spaces in the device name are dropped on
    // read.
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "version")
    protected String version;
    // The architecture is also token-collapsed, so comparisons see single-spaced, trimmed text.
    @XmlAttribute(name = "architecture", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String architecture;
    @XmlAttribute(name = "family", required = true)
    protected String family;
    @XmlAttribute(name = "series")
    protected String series;

    /**
     * Gets the value of the addressSpaces property.
     *
     * @return possible object is
     * {@link DeviceType.AddressSpaces }
     */
    public DeviceType.AddressSpaces getAddressSpaces() {
        return addressSpaces;
    }

    /**
     * Sets the value of the addressSpaces property.
     *
     * @param value allowed object is
     *	            {@link DeviceType.AddressSpaces }
     */
    public void setAddressSpaces(DeviceType.AddressSpaces value) {
        this.addressSpaces = value;
    }

    /**
     * Gets the value of the idauRegions property.
     *
     * @return possible object is
     * {@link DeviceType.IdauRegions }
     */
    public DeviceType.IdauRegions getIdauRegions() {
        return idauRegions;
    }

    /**
     * Sets the value of the idauRegions property.
     *
     * @param value allowed object is
     *	            {@link DeviceType.IdauRegions }
     */
    public void setIdauRegions(DeviceType.IdauRegions value) {
        this.idauRegions = value;
    }

    /**
     * Gets the value of the peripherals property.
     *
     * @return possible object is
     * {@link DeviceType.Peripherals }
     */
    public DeviceType.Peripherals getPeripherals() {
        return peripherals;
    }

    /**
     * Sets the value of the peripherals property.
     *
     * @param value allowed object is
     *	            {@link DeviceType.Peripherals }
     */
    public void setPeripherals(DeviceType.Peripherals value) {
        this.peripherals = value;
    }

    /**
     * Gets the value of the interrupts property.
     *
     * @return possible object is
     * {@link DeviceType.Interrupts }
     */
    public DeviceType.Interrupts getInterrupts() {
        return interrupts;
    }

    /**
     * Sets the value of the interrupts property.
     *
     * @param value allowed object is
     *	            {@link DeviceType.Interrupts }
     */
    public void setInterrupts(DeviceType.Interrupts value) {
        this.interrupts = value;
    }

    /**
     * Gets the value of the events property.
     *
     * @return possible object is
     * {@link DeviceType.Events }
     */
    public DeviceType.Events getEvents() {
        return events;
    }

    /**
     * Sets the value of the events property.
     *
     * @param value allowed object is
     *	            {@link DeviceType.Events }
     */
    public void setEvents(DeviceType.Events value) {
        this.events = value;
    }

    /**
     * Gets the value of the interfaces property.
     *
     * @return possible object is
     * {@link DeviceType.Interfaces }
     */
    public DeviceType.Interfaces getInterfaces() {
        return interfaces;
    }

    /**
     * Sets the value of the interfaces property.
     *
     * @param value allowed object is
     *	            {@link DeviceType.Interfaces }
     */
    public void setInterfaces(DeviceType.Interfaces value) {
        this.interfaces = value;
    }

    /**
     * Gets the value of the parameters property.
     *
     * @return possible object is
     * {@link ParametersType }
     */
    public ParametersType getParameters() {
        return parameters;
    }

    /**
     * Sets the value of the parameters property.
     *
     * @param value allowed object is
     *	            {@link ParametersType }
     */
    public void setParameters(ParametersType value) {
        this.parameters = value;
    }

    /**
     * Gets the value of the propertyGroups property.
     *
     * @return possible object is
     * {@link DeviceType.PropertyGroups }
     */
    public DeviceType.PropertyGroups getPropertyGroups() {
        return propertyGroups;
    }

    /**
     * Sets the value of the propertyGroups property.
     *
     * @param value allowed object is
     *	            {@link DeviceType.PropertyGroups }
     */
    public void setPropertyGroups(DeviceType.PropertyGroups value) {
        this.propertyGroups = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the version property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the architecture property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getArchitecture() {
        return architecture;
    }

    /**
     * Sets the value of the architecture property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setArchitecture(String value) {
        this.architecture = value;
    }

    /**
     * Gets the value of the family property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFamily() {
        return family;
    }

    /**
     * Sets the value of the family property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setFamily(String value) {
        this.family = value;
    }

    /**
     * Gets the value of the series property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSeries() {
        return series;
    }

    /**
     * Sets the value of the series property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setSeries(String value) {
        this.series = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}address-space" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "addressSpace"
    })
    public static class AddressSpaces {

        // The schema needs at least one address space, but nothing here enforces that.
        @XmlElement(name = "address-space", required = true)
        protected List<AddressSpaceType> addressSpace;

        /**
         * Gets the value of the addressSpace property.
         * <p/>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the addressSpace property.
         * <p/>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getAddressSpace().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link AddressSpaceType }
         */
        public List<AddressSpaceType> getAddressSpace() {
            // Lazily created; the list is empty rather than null until address spaces are added.
            if (addressSpace == null) {
                addressSpace = new ArrayList<AddressSpaceType>();
            }
            return this.addressSpace;
        }

    }

    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}generators" minOccurs="0"/>
     *         &lt;element ref="{}users" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "generators",
            "users"
    })
    public static class Events {

        // Both sub-elements are optional and may be null independently.
        protected DeviceType.Events.Generators generators;
        protected DeviceType.Events.Users users;

        /**
         * Gets the value of the generators property.
         *
         * @return possible object is
         * {@link DeviceType.Events.Generators }
         */
        public DeviceType.Events.Generators getGenerators() {
            return generators;
        }

        /**
         * Sets the value of the generators property.
         *
         * @param value allowed object is
         *	            {@link DeviceType.Events.Generators }
         */
        public void setGenerators(DeviceType.Events.Generators value) {
            this.generators = value;
        }

        /**
         * Gets the value of the users property.
         *
         * @return possible object is
         * {@link DeviceType.Events.Users }
         */
        public DeviceType.Events.Users getUsers() {
            return users;
        }

        /**
         * Sets the value of the users property.
         *
         * @param value allowed object is
         *	            {@link DeviceType.Events.Users }
         */
        public void setUsers(DeviceType.Events.Users value) {
            this.users = value;
        }

        /**
         * <p>Java class for anonymous complex type.
         * <p/>
         * <p>The following schema fragment specifies the expected content contained within this class.
         * <p>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}generator" maxOccurs="unbounded" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "generator"
        })
        public static class Generators {

            protected List<EventGeneratorType> generator;

            /**
             * Gets the value of the generator property.
             * <p/>
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the generator property.
             * <p/>
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getGenerator().add(newItem);
             * </pre>
             * <p/>
             * <p/>
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link EventGeneratorType }
             */
            public List<EventGeneratorType> getGenerator() {
                // Lazily created; an empty generators element reads as an empty list.
                if (generator == null) {
                    generator = new ArrayList<EventGeneratorType>();
                }
                return this.generator;
            }

        }

        /**
         * <p>Java class for anonymous complex type.
         * <p/>
         * <p>The following schema fragment specifies the expected content contained within this class.
         * <p>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}user" maxOccurs="unbounded" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "user"
        })
        public static class Users {

            protected List<EventUserType> user;

            /**
             * Gets the value of the user property.
             * <p/>
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the user property.
             * <p/>
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getUser().add(newItem);
             * </pre>
             * <p/>
             * <p/>
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link EventUserType }
             */
            public List<EventUserType> getUser() {
                // Lazily created; an empty users element reads as an empty list.
                if (user == null) {
                    user = new ArrayList<EventUserType>();
                }
                return this.user;
            }

        }

    }

    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}idau-region" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "idauRegion"
    })
    public static class IdauRegions {

        // The schema needs one or more regions whenever the idau-regions element is present.
        @XmlElement(name = "idau-region", required = true)
        protected List<IdauRegionType> idauRegion;

        /**
         * Gets the value of the idauRegion property.
         * <p/>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the idauRegion property.
         * <p/>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getIdauRegion().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link IdauRegionType }
         */
        public List<IdauRegionType> getIdauRegion() {
            // Lazily created; the getter never returns null.
            if (idauRegion == null) {
                idauRegion = new ArrayList<IdauRegionType>();
            }
            return this.idauRegion;
        }

    }

    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}interface" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "_interface"
    })
    public static class Interfaces {

        // The field is named _interface because interface is a Java keyword; the XML name stays
        // "interface".
        @XmlElement(name = "interface")
        protected List<ProgDbgInterfaceType> _interface;

        /**
         * Gets the value of the interface property.
         * <p/>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the interface property.
         * <p/>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getInterface().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ProgDbgInterfaceType }
         */
        public List<ProgDbgInterfaceType> getInterface() {
            // Lazily created; an interfaces element with no children reads as an empty list.
            if (_interface == null) {
                _interface = new ArrayList<ProgDbgInterfaceType>();
            }
            return this.
                    _interface;
        }

    }

    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}interrupt-group" maxOccurs="unbounded" minOccurs="0"/>
     *         &lt;element ref="{}interrupt" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "interruptGroup",
            "interrupt"
    })
    public static class Interrupts {

        // Groups and single interrupts are held in two lists. On write, all groups come before all
        // interrupts per propOrder, so any interleaving in the input is not kept.
        @XmlElement(name = "interrupt-group")
        protected List<InterruptGroupInstanceType> interruptGroup;
        protected List<InterruptInstanceType> interrupt;

        /**
         * Gets the value of the interruptGroup property.
         * <p/>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the interruptGroup property.
         * <p/>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getInterruptGroup().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link InterruptGroupInstanceType }
         */
        public List<InterruptGroupInstanceType> getInterruptGroup() {
            // Lazily created; the getter never returns null.
            if (interruptGroup == null) {
                interruptGroup = new ArrayList<InterruptGroupInstanceType>();
            }
            return this.interruptGroup;
        }

        /**
         * Gets the value of the interrupt property.
         * <p/>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the interrupt property.
         * <p/>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getInterrupt().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link InterruptInstanceType }
         */
        public List<InterruptInstanceType> getInterrupt() {
            // Lazily created; the getter never returns null.
            if (interrupt == null) {
                interrupt = new ArrayList<InterruptInstanceType>();
            }
            return this.interrupt;
        }

    }

    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}module" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "module"
    })
    public static class Peripherals {

        // Each entry groups instances under one peripheral name. The schema needs at least one.
        @XmlElement(required = true)
        protected List<DeviceType.Peripherals.Module> module;

        /**
         * Gets the value of the module property.
         * <p/>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the module property.
         * <p/>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getModule().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link DeviceType.Peripherals.Module }
         */
        public List<DeviceType.Peripherals.Module> getModule() {
            // Lazily created; returns the live list.
            if (module == null) {
                module = new ArrayList<DeviceType.Peripherals.Module>();
            }
            return this.module;
        }

        /**
         * <p>Java class for anonymous complex type.
         * <p/>
         * <p>The following schema fragment specifies the expected content contained within this class.
         * <p>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}instance" maxOccurs="unbounded"/>
         *       &lt;/sequence>
         *       &lt;attribute name="name" use="required">
         *         &lt;simpleType>
         *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
         *           &lt;/restriction>
         *         &lt;/simpleType>
         *       &lt;/attribute>
         *       &lt;attribute name="name2">
         *         &lt;simpleType>
         *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
         *           &lt;/restriction>
         *         &lt;/simpleType>
         *       &lt;/attribute>
         *       &lt;attribute name="id" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="version" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "instance"
        })
        public static class Module {

            // The schema needs at least one instance per module, but nothing here checks it.
            @XmlElement(required = true)
            protected List<ModuleInstanceType> instance;
            @XmlAttribute(name = "name", required = true)
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
            protected String name;
            // An optional second name, collapsed like name; it is null when absent.
            @XmlAttribute(name = "name2")
            @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
            protected String name2;
            @XmlAttribute(name = "id")
            protected String id;
            @XmlAttribute(name = "version")
            protected String version;

            /**
             * Gets the value of the instance property.
             * <p/>
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the instance property.
             * <p/>
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getInstance().add(newItem);
             * </pre>
             * <p/>
             * <p/>
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link ModuleInstanceType }
             */
            public List<ModuleInstanceType> getInstance() {
                // Lazily created; edits to the returned list change the module directly.
                if (instance == null) {
                    instance = new ArrayList<ModuleInstanceType>();
                }
                return this.instance;
            }

            /**
             * Gets the value of the name property.
             *
             * @return possible object is
             * {@link String }
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             *
             * @param value allowed object is
             *	            {@link String }
             */
            public void setName(String value) {
                this.name = value;
            }

            /**
             * Gets the value of the name2 property.
             *
             * @return possible object is
             * {@link String }
             */
            public String getName2() {
                return name2;
            }

            /**
             * Sets the value of the name2 property.
             *
             * @param value allowed object is
             *	            {@link String }
             */
            public void setName2(String value) {
                this.name2 = value;
            }

            /**
             * Gets the value of the id property.
             *
             * @return possible object is
             * {@link String }
             */
            public String getId() {
                return id;
            }

            /**
             * Sets the value of the id property.
             *
             * @param value allowed object is
             *	            {@link String }
             */
            public void setId(String value) {
                this.id = value;
            }

            /**
             * Gets the value of the version property.
             *
             * @return possible object is
             * {@link String }
             */
            public String getVersion() {
                return version;
            }

            /**
             * Sets the value of the version property.
             *
             * @param value allowed object is
             *	            {@link String }
             */
            public void setVersion(String value) {
                this.version = value;
            }

        }

    }

    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}property-group" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "propertyGroup"
    })
    public static class PropertyGroups {

        @XmlElement(name = "property-group")
        protected List<PropertyGroupType> propertyGroup;

        /**
         * Gets the value of the propertyGroup property.
         * <p/>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the propertyGroup property.
         * <p/>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getPropertyGroup().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link PropertyGroupType }
         */
        public List<PropertyGroupType> getPropertyGroup() {
            // Lazily created; an empty property-groups element reads as an empty list.
            if (propertyGroup == null) {
                propertyGroup = new ArrayList<PropertyGroupType>();
            }
            return this.propertyGroup;
        }

    }

}
