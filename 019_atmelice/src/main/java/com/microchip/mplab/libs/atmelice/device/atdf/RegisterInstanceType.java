package com.microchip.mplab.libs.atmelice.device.atdf;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

/**
 * <p>Java class for register_instance_type complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "register_instance_type", propOrder = {
    "mode",
    "bitfield"
})
public class RegisterInstanceType {

    // Without annotations these fields bind as child elements named after the field, in the
    // propOrder sequence: mode elements first, then bitfield elements.
    protected List<RegisterInstanceType.Mode> mode;
    protected List<BitfieldInstanceType> bitfield;
    @XmlAttribute(name = "offset", required = true)
    protected String offset;
    // Required positiveInteger, so a well-formed document supplies a value of at least 1; the
    // BigInteger type places no upper limit on it.
    @XmlAttribute(name = "size", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger size;
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    // Space-separated attribute list; individual entries cannot contain whitespace, because it
    // would split them on the round trip.
    @XmlAttribute(name = "modes")
    protected List<String> modes;
    // Initval and mask stay raw strings, so whatever numeric notation they use must be parsed by
    // the caller.
    @XmlAttribute(name = "initval")
    protected String initval;
    @XmlAttribute(name = "mask")
    protected String mask;
    @XmlAttribute(name = "rw")
    protected String rw;
    @XmlAttribute(name = "bit-addressable")
    protected String bitAddressable;
    // Typed as RegisterAccessType, so only values that type accepts bind here; the field is null
    // when the attribute is absent.
    @XmlAttribute(name = "access")
    protected RegisterAccessType access;
    @XmlAttribute(name = "access-size")
    protected String accessSize;
    @XmlAttribute(name = "atomic-op")
    protected String atomicOp;
    @XmlAttribute(name = "ocd-rw")
    protected String ocdRw;
    @XmlAttribute(name = "caption")
    protected String caption;
    @XmlAttribute(name = "count")
    protected String count;
    @XmlAttribute(name = "count-param")
    protected String countParam;
    @XmlAttribute(name = "oldname")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String oldname;
    // The anySimpleType mapping accepts any text, and the value is stored unchanged as a String.
    @XmlAttribute(name = "replace")
    @XmlSchemaType(name = "anySimpleType")
    protected String replace;

    /**
     * Gets the value of the mode property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the mode property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMode().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link RegisterInstanceType.Mode }
     * 
     * 
     */
    public List<RegisterInstanceType.Mode> getMode() {
        // Lazy creation means an instance with no mode children returns an empty list that is
        // live; elements added to it are marshalled out.
        if (mode == null) {
            mode = new ArrayList<RegisterInstanceType.Mode>();
        }
        return this.mode;
    }

    /**
     * Gets the value of the bitfield property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the bitfield property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBitfield().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link BitfieldInstanceType }
     * 
     * 
     */
    public List<BitfieldInstanceType> getBitfield() {
        // Returns the live backing list, so callers that only read it should not modify it.
        if (bitfield == null) {
            bitfield = new ArrayList<BitfieldInstanceType>();
        }
        return this.bitfield;
    }

    /**
     * Gets the value of the offset property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOffset() {
        return offset;
    }

    /**
     * Sets the value of the offset property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOffset(String value) {
        this.offset = value;
    }

    /**
     * Gets the value of the size property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getSize() {
        return size;
    }

    /**
     * Sets the value of the size property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setSize(BigInteger value) {
        this.size = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the modes property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the modes property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getModes().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getModes() {
        // Never returns null; the attribute's single space-separated value arrives here already
        // split into separate entries.
        if (modes == null) {
            modes = new ArrayList<String>();
        }
        return this.modes;
    }

    /**
     * Gets the value of the initval property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInitval() {
        return initval;
    }

    /**
     * Sets the value of the initval property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInitval(String value) {
        this.initval = value;
    }

    /**
     * Gets the value of the mask property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMask() {
        return mask;
    }

    /**
     * Sets the value of the mask property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMask(String value) {
        this.mask = value;
    }

    /**
     * Gets the value of the rw property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRw() {
        return rw;
    }

    /**
     * Sets the value of the rw property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRw(String value) {
        this.rw = value;
    }

    /**
     * Gets the value of the bitAddressable property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBitAddressable() {
        return bitAddressable;
    }

    /**
     * Sets the value of the bitAddressable property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBitAddressable(String value) {
        this.bitAddressable = value;
    }

    /**
     * Gets the value of the access property.
     * 
     * @return
     *     possible object is
     *     {@link RegisterAccessType }
     *     
     */
    public RegisterAccessType getAccess() {
        return access;
    }

    /**
     * Sets the value of the access property.
     * 
     * @param value
     *     allowed object is
     *     {@link RegisterAccessType }
     *     
     */
    public void setAccess(RegisterAccessType value) {
        this.access = value;
    }

    /**
     * Gets the value of the accessSize property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAccessSize() {
        return accessSize;
    }

    /**
     * Sets the value of the accessSize property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAccessSize(String value) {
        this.accessSize = value;
    }

    /**
     * Gets the value of the atomicOp property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAtomicOp() {
        return atomicOp;
    }

    /**
     * Sets the value of the atomicOp property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAtomicOp(String value) {
        this.atomicOp = value;
    }

    /**
     * Gets the value of the ocdRw property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOcdRw() {
        return ocdRw;
    }

    /**
     * Sets the value of the ocdRw property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOcdRw(String value) {
        this.ocdRw = value;
    }

    /**
     * Gets the value of the caption property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Sets the value of the caption property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCaption(String value) {
        this.caption = value;
    }

    /**
     * Gets the value of the count property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCount() {
        return count;
    }

    /**
     * Sets the value of the count property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCount(String value) {
        this.count = value;
    }

    /**
     * Gets the value of the countParam property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCountParam() {
        return countParam;
    }

    /**
     * Sets the value of the countParam property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCountParam(String value) {
        this.countParam = value;
    }

    /**
     * Gets the value of the oldname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOldname() {
        return oldname;
    }

    /**
     * Sets the value of the oldname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOldname(String value) {
        this.oldname = value;
    }

    /**
     * Gets the value of the replace property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReplace() {
        return replace;
    }

    /**
     * Sets the value of the replace property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReplace(String value) {
        this.replace = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "bitfield"
    })
    public static class Mode {

        // This list is separate from the outer bitfield list and holds only the bitfields declared
        // inside this mode element.
        protected List<BitfieldInstanceType> bitfield;
        @XmlAttribute(name = "name")
        @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
        protected String name;
        @XmlAttribute(name = "qualifier")
        protected String qualifier;
        // Value is a list attribute, so a value like "1 2" becomes two entries; a value with no
        // whitespace gives one entry.
        @XmlAttribute(name = "value")
        protected List<String> value;
        @XmlAttribute(name = "mask")
        protected String mask;
        @XmlAttribute(name = "caption")
        protected String caption;
        // Catch-all for attributes not mapped above; initialized eagerly, so getOtherAttributes
        // never returns null and unknown attributes survive a round trip.
        @XmlAnyAttribute
        private Map<QName, String> otherAttributes = new HashMap<QName, String>();

        /**
         * Gets the value of the bitfield property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the bitfield property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getBitfield().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link BitfieldInstanceType }
         * 
         * 
         */
        public List<BitfieldInstanceType> getBitfield() {
            if (bitfield == null) {
                bitfield = new ArrayList<BitfieldInstanceType>();
            }
            return this.bitfield;
        }

        /**
         * Gets the value of the name property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gets the value of the qualifier property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getQualifier() {
            return qualifier;
        }

        /**
         * Sets the value of the qualifier property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setQualifier(String value) {
            this.qualifier = value;
        }

        /**
         * Gets the value of the value property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the value property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getValue().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         */
        public List<String> getValue() {
            // Created on first access, so an absent value attribute and an empty one look alike to
            // callers.
            if (value == null) {
                value = new ArrayList<String>();
            }
            return this.value;
        }

        /**
         * Gets the value of the mask property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getMask() {
            return mask;
        }

        /**
         * Sets the value of the mask property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setMask(String value) {
            this.mask = value;
        }

        /**
         * Gets the value of the caption property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getCaption() {
            return caption;
        }

        /**
         * Sets the value of the caption property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setCaption(String value) {
            this.caption = value;
        }

        /**
         * Gets a map that contains attributes that aren't bound to any typed property on this class.
         * 
         * <p>
         * the map is keyed by the name of the attribute and 
         * the value is the string value of the attribute.
         * 
         * the map returned by this method is live, and you can add new attribute
         * by updating the map directly. Because of this design, there's no setter.
         * 
         * 
         * @return
         *     always non-null
         */
        public Map<QName, String> getOtherAttributes() {
            // Returns the live map; entries put here are written back out as extra attributes when
            // marshalled.
            return otherAttributes;
        }

    }

}
