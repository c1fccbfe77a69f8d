package com.microchip.mplab.libs.atmelice.device.atdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for address_space_type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="address_space_type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}memory-segment" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="start" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="size" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="name" use="required" type="{}address_space_name_type" />
 *       &lt;attribute name="id" use="required" type="{}address_space_name_type" />
 *       &lt;attribute name="endianness" type="{}endianness_type" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "address_space_type", propOrder = {
        "memorySegment"
})
public class AddressSpaceType {

    // This stays null until getMemorySegment is first called. The getter creates the list, so
    // callers never see null.
    @XmlElement(name = "memory-segment")
    protected List<MemorySegmentType> memorySegment;
    // The address is kept as raw text. Callers must parse it themselves; no numeric form or radix
    // is enforced here.
    @XmlAttribute(name = "start", required = true)
    protected String start;
    // Like start, this is unparsed text, and nothing checks that it is a number.
    @XmlAttribute(name = "size", required = true)
    protected String size;
    // Both name and id share the same enum type, so either can only be one of the listed address
    // space names.
    @XmlAttribute(name = "name", required = true)
    protected AddressSpaceNameType name;
    @XmlAttribute(name = "id", required = true)
    protected AddressSpaceNameType id;
    // This is optional, and null means the file gave no endianness. The getter supplies no
    // default.
    @XmlAttribute(name = "endianness")
    protected EndiannessType endianness;

    /**
     * Gets the value of the memorySegment property.
     * <p/>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the memorySegment property.
     * <p/>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMemorySegment().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MemorySegmentType }
     */
    public List<MemorySegmentType> getMemorySegment() {
        // Lazily creates the list so that an address space with no memory segments reads as empty
        // rather than null. The same list is returned on every call after that.
        if (memorySegment == null) {
            memorySegment = new ArrayList<MemorySegmentType>();
        }
        return this.memorySegment;
    }

    /**
     * Gets the value of the start property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getStart() {
        return start;
    }

    /**
     * Sets the value of the start property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setStart(String value) {
        this.start = value;
    }

    /**
     * Gets the value of the size property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSize() {
        return size;
    }

    /**
     * Sets the value of the size property.
     *
     * @param value allowed object is
     *	            {@link String }
     */
    public void setSize(String value) {
        this.size = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link AddressSpaceNameType }
     */
    public AddressSpaceNameType getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *	            {@link AddressSpaceNameType }
     */
    public void setName(AddressSpaceNameType value) {
        this.name = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is
     * {@link AddressSpaceNameType }
     */
    public AddressSpaceNameType getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is
     *	            {@link AddressSpaceNameType }
     */
    public void setId(AddressSpaceNameType value) {
        this.id = value;
    }

    /**
     * Gets the value of the endianness property.
     *
     * @return possible object is
     * {@link EndiannessType }
     */
    public EndiannessType getEndianness() {
        return endianness;
    }

    /**
     * Sets the value of the endianness property.
     *
     * @param value allowed object is
     *	            {@link EndiannessType }
     */
    public void setEndianness(EndiannessType value) {
        this.endianness = value;
    }

}
