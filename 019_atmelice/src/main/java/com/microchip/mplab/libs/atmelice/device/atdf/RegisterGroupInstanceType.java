package com.microchip.mplab.libs.atmelice.device.atdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for register_group_instance_type complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "register_group_instance_type")
public class RegisterGroupInstanceType {

    /**
     * Maps the optional address-space attribute, so this stays null when the XML omits it; callers
     * must handle null rather than assume a default space.
     */
    @XmlAttribute(name = "address-space")
    protected AddressSpaceNameType addressSpace;
    /**
     * The offset is kept as the raw attribute text and never parsed here, so any number base or
     * format it uses has to be interpreted by the caller.
     */
    @XmlAttribute(name = "offset", required = true)
    protected String offset;
    /**
     * CollapsedStringAdapter trims the text and collapses inner runs of whitespace to one space on
     * unmarshal, so comparisons see the normalized form, not the text as written.
     */
    @XmlAttribute(name = "name-in-module", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String nameInModule;
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    /**
     * A list-typed attribute is one whitespace-separated value in the XML, split into separate
     * strings on read and joined with spaces on write.
     */
    @XmlAttribute(name = "modes")
    protected List<String> modes;
    @XmlAttribute(name = "caption")
    protected String caption;
    /**
     * Unlike the register size, this size stays a plain string with no schema type, so nothing is
     * checked or converted on read.
     */
    @XmlAttribute(name = "size")
    protected String size;
    /**
     * Token schema type plus the collapsing adapter mean surrounding and repeated whitespace are
     * normalized before the value reaches this field.
     */
    @XmlAttribute(name = "union-tag-value")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String unionTagValue;
    @XmlAttribute(name = "union-tag-mask")
    protected String unionTagMask;
    /**
     * Count, count-param and start-index are all optional raw strings; nothing here checks that
     * they are numeric or consistent with each other.
     */
    @XmlAttribute(name = "count")
    protected String count;
    @XmlAttribute(name = "count-param")
    protected String countParam;
    @XmlAttribute(name = "start-index")
    protected String startIndex;
    @XmlAttribute(name = "oldname")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String oldname;
    /**
     * The anySimpleType mapping accepts any text, and the value is stored unchanged as a String.
     */
    @XmlAttribute(name = "replace")
    @XmlSchemaType(name = "anySimpleType")
    protected String replace;

    /**
     * Gets the value of the addressSpace property.
     * 
     * @return
     *     possible object is
     *     {@link AddressSpaceNameType }
     *     
     */
    public AddressSpaceNameType getAddressSpace() {
        return addressSpace;
    }

    /**
     * Sets the value of the addressSpace property.
     * 
     * @param value
     *     allowed object is
     *     {@link AddressSpaceNameType }
     *     
     */
    public void setAddressSpace(AddressSpaceNameType value) {
        this.addressSpace = value;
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
     * Gets the value of the nameInModule property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNameInModule() {
        return nameInModule;
    }

    /**
     * Sets the value of the nameInModule property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNameInModule(String value) {
        this.nameInModule = value;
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
        // Created lazily, so this getter never returns null even when the attribute was absent; a
        // caller cannot tell an empty modes attribute from a missing one.
        if (modes == null) {
            modes = new ArrayList<String>();
        }
        return this.modes;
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
     * Gets the value of the size property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSize() {
        return size;
    }

    /**
     * Sets the value of the size property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSize(String value) {
        this.size = value;
    }

    /**
     * Gets the value of the unionTagValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUnionTagValue() {
        return unionTagValue;
    }

    /**
     * Sets the value of the unionTagValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUnionTagValue(String value) {
        this.unionTagValue = value;
    }

    /**
     * Gets the value of the unionTagMask property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUnionTagMask() {
        return unionTagMask;
    }

    /**
     * Sets the value of the unionTagMask property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUnionTagMask(String value) {
        this.unionTagMask = value;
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
     * Gets the value of the startIndex property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStartIndex() {
        return startIndex;
    }

    /**
     * Sets the value of the startIndex property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStartIndex(String value) {
        this.startIndex = value;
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

}
