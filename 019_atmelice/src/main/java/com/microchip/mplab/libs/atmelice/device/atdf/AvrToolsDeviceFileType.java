package com.microchip.mplab.libs.atmelice.device.atdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p/>
 * <p>Java class for avr_tools_device_file_type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="avr_tools_device_file_type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="file-version" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element ref="{}file" minOccurs="0"/>
 *         &lt;element ref="{}variants" minOccurs="0"/>
 *         &lt;element ref="{}devices"/>
 *         &lt;element ref="{}modules" minOccurs="0"/>
 *         &lt;element ref="{}pinouts" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="schema-version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="file-version" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="public" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "avr_tools_device_file_type", propOrder = {
        "fileVersion",
        "file",
        "variants",
        "devices",
        "modules",
        "pinouts"
})
public class AvrToolsDeviceFileType {

    // The file-version child element and the file-version attribute are bound to two separate
    // fields; this one is the element.
    @XmlElement(name = "file-version")
    protected String fileVersion;
    protected AvrToolsDeviceFileType.File file;
    protected Variants variants;
    // The required flag does not force a value: getDevices returns null if the element was absent
    // or never set.
    @XmlElement(required = true)
    protected Devices devices;
    protected Modules modules;
    protected Pinouts pinouts;
    @XmlAttribute(name = "schema-version", required = true)
    protected String schemaVersion;
    // This is the attribute form of file-version, kept apart from the element field fileVersion.
    @XmlAttribute(name = "file-version")
    protected String fileVersionAttribute;
    // This is a boxed Boolean so that "absent" (null) can be told apart from an explicit false.
    @XmlAttribute(name = "public")
    protected Boolean _public;

    /**
     * Gets the value of the fileVersion property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFileVersion() {
        return fileVersion;
    }

    /**
     * Sets the value of the fileVersion property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setFileVersion(String value) {
        this.fileVersion = value;
    }

    /**
     * Gets the value of the file property.
     *
     * @return possible object is
     * {@link AvrToolsDeviceFileType.File }
     */
    public AvrToolsDeviceFileType.File getFile() {
        return file;
    }

    /**
     * Sets the value of the file property.
     *
     * @param value allowed object is
     *	            {@link AvrToolsDeviceFileType.File }
     */
    public void setFile(AvrToolsDeviceFileType.File value) {
        this.file = value;
    }

    /**
     * Gets the value of the variants property.
     *
     * @return possible object is
     * {@link Variants }
     */
    public Variants getVariants() {
        return variants;
    }

    /**
     * Sets the value of the variants property.
     *
     * @param value allowed object is
     *	            {@link Variants }
     */
    public void setVariants(Variants value) {
        this.variants = value;
    }

    /**
     * Gets the value of the devices property.
     *
     * @return possible object is
     * {@link Devices }
     */
    public Devices getDevices() {
        return devices;
    }

    /**
     * Sets the value of the devices property.
     *
     * @param value allowed object is
     *	            {@link Devices }
     */
    public void setDevices(Devices value) {
        this.devices = value;
    }

    /**
     * Gets the value of the modules property.
     *
     * @return possible object is
     * {@link Modules }
     */
    public Modules getModules() {
        return modules;
    }

    /**
     * Sets the value of the modules property.
     *
     * @param value allowed object is
     *	            {@link Modules }
     */
    public void setModules(Modules value) {
        this.modules = value;
    }

    /**
     * Gets the value of the pinouts property.
     *
     * @return possible object is
     * {@link Pinouts }
     */
    public Pinouts getPinouts() {
        return pinouts;
    }

    /**
     * Sets the value of the pinouts property.
     *
     * @param value allowed object is
     *	            {@link Pinouts }
     */
    public void setPinouts(Pinouts value) {
        this.pinouts = value;
    }

    /**
     * Gets the value of the schemaVersion property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSchemaVersion() {
        return schemaVersion;
    }

    /**
     * Sets the value of the schemaVersion property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setSchemaVersion(String value) {
        this.schemaVersion = value;
    }

    /**
     * Gets the value of the fileVersionAttribute property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFileVersionAttribute() {
        return fileVersionAttribute;
    }

    /**
     * Sets the value of the fileVersionAttribute property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setFileVersionAttribute(String value) {
        this.fileVersionAttribute = value;
    }

    /**
     * Gets the value of the public property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public boolean isPublic() {
        // A missing attribute counts as public, matching the schema default of true, so calling
        // setPublic(null) restores the default.
        if (_public == null) {
            return true;
        } else {
            return _public;
        }
    }

    /**
     * Sets the value of the public property.
     *
     * @param value allowed object is
     *	            {@link Boolean }
     */
    public void setPublic(Boolean value) {
        this._public = value;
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
     *         &lt;element ref="{}device" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "device"
    })
    public static class Devices {

        // At least one device is expected by the schema, but an empty or null list is still
        // possible here. The getter turns null into an empty list.
        @XmlElement(required = true)
        protected List<DeviceType> device;

        /**
         * Gets the value of the device property.
         * <p/>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the device property.
         * <p/>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getDevice().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link DeviceType }
         */
        public List<DeviceType> getDevice() {
            // Lazy creation means the getter never returns null; changes to the returned list
            // change this object directly.
            if (device == null) {
                device = new ArrayList<DeviceType>();
            }
            return this.device;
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
     *       &lt;attribute name="timestamp" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class File {

        /**
         * The timestamp is optional and may be null. When present it keeps the xs:dateTime fields,
         * including any time zone given.
         */
        @XmlAttribute(name = "timestamp")
        @XmlSchemaType(name = "dateTime")
        protected XMLGregorianCalendar timestamp;

        /**
         * Gets the value of the timestamp property.
         *
         * @return possible object is
         * {@link XMLGregorianCalendar }
         */
        public XMLGregorianCalendar getTimestamp() {
            return timestamp;
        }

        /**
         * Sets the value of the timestamp property.
         *
         * @param value allowed object is
         *	            {@link XMLGregorianCalendar }
         */
        public void setTimestamp(XMLGregorianCalendar value) {
            this.timestamp = value;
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
     *         &lt;element ref="{}module" maxOccurs="unbounded" minOccurs="0"/>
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
    public static class Modules {

        protected List<ModuleDefinitionType> module;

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
         * {@link ModuleDefinitionType }
         */
        public List<ModuleDefinitionType> getModule() {
            // Modules are optional in the schema, so an absent element yields an empty list here,
            // not null.
            if (module == null) {
                module = new ArrayList<ModuleDefinitionType>();
            }
            return this.module;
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
     *         &lt;element ref="{}pinout" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "pinout"
    })
    public static class Pinouts {

        protected List<PinoutType> pinout;

        /**
         * Gets the value of the pinout property.
         * <p/>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the pinout property.
         * <p/>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getPinout().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link PinoutType }
         */
        public List<PinoutType> getPinout() {
            // Lazily created list: reading with no pinouts gives an empty, mutable list.
            if (pinout == null) {
                pinout = new ArrayList<PinoutType>();
            }
            return this.pinout;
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
     *         &lt;element ref="{}variant" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "variant"
    })
    public static class Variants {

        protected List<VariantType> variant;

        /**
         * Gets the value of the variant property.
         * <p/>
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the variant property.
         * <p/>
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getVariant().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link VariantType }
         */
        public List<VariantType> getVariant() {
            // Lazily created list: reading with no variants gives an empty, mutable list.
            if (variant == null) {
                variant = new ArrayList<VariantType>();
            }
            return this.variant;
        }

    }

}
