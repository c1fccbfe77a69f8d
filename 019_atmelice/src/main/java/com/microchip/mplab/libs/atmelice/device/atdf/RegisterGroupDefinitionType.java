package com.microchip.mplab.libs.atmelice.device.atdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "register_group_definition_type", propOrder = {
    "modeAndRegisterAndRegisterGroup"
})
public class RegisterGroupDefinitionType {

    // Modes, registers and nested register groups share one list, so their document order is kept.
    // This order matters because it decides which members come first when the group is written
    // back out.
    @XmlElements({
        @XmlElement(name = "mode", type = ModeType.class),
        @XmlElement(name = "register", type = RegisterInstanceType.class),
        @XmlElement(name = "register-group", type = RegisterGroupInstanceType.class)
    })
    protected List<Object> modeAndRegisterAndRegisterGroup;
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    @XmlAttribute(name = "caption")
    protected String caption;
    @XmlAttribute(name = "doc")
    protected String doc;
    // The size and aligned values are kept as raw strings, and nothing here parses them. Any
    // number format in the XML is left for callers to interpret.
    @XmlAttribute(name = "size")
    protected String size;
    @XmlAttribute(name = "aligned")
    protected String aligned;
    @XmlAttribute(name = "section")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String section;
    @XmlAttribute(name = "oldname")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String oldname;
    // The field is named clazz because class is a reserved word. It is null when the attribute is
    // absent, and a value other than struct or union cannot be bound.
    @XmlAttribute(name = "class")
    protected RegisterGroupClassType clazz;
    // The token schema type together with the collapsing adapter trims the value and folds
    // internal spaces, so " A  B " reads as "A B".
    @XmlAttribute(name = "union-tag")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String unionTag;

    /**
     * Gets the value of the modeAndRegisterAndRegisterGroup property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the modeAndRegisterAndRegisterGroup property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getModeAndRegisterAndRegisterGroup().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ModeType }
     * {@link RegisterInstanceType }
     * {@link RegisterGroupInstanceType }
     * 
     * 
     */
    public List<Object> getModeAndRegisterAndRegisterGroup() {
        // This lazily creates the list, so a register group with no children yields an empty list,
        // never null.
        if (modeAndRegisterAndRegisterGroup == null) {
            modeAndRegisterAndRegisterGroup = new ArrayList<Object>();
        }
        return this.modeAndRegisterAndRegisterGroup;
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
     * Gets the value of the doc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDoc() {
        return doc;
    }

    /**
     * Sets the value of the doc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDoc(String value) {
        this.doc = value;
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
     * Gets the value of the aligned property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAligned() {
        return aligned;
    }

    /**
     * Sets the value of the aligned property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAligned(String value) {
        this.aligned = value;
    }

    /**
     * Gets the value of the section property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSection() {
        return section;
    }

    /**
     * Sets the value of the section property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSection(String value) {
        this.section = value;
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
     * Gets the value of the clazz property.
     * 
     * @return
     *     possible object is
     *     {@link RegisterGroupClassType }
     *     
     */
    public RegisterGroupClassType getClazz() {
        return clazz;
    }

    /**
     * Sets the value of the clazz property.
     * 
     * @param value
     *     allowed object is
     *     {@link RegisterGroupClassType }
     *     
     */
    public void setClazz(RegisterGroupClassType value) {
        this.clazz = value;
    }

    /**
     * Gets the value of the unionTag property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUnionTag() {
        return unionTag;
    }

    /**
     * Sets the value of the unionTag property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUnionTag(String value) {
        this.unionTag = value;
    }

}
