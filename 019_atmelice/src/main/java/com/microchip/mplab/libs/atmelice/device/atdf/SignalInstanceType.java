package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for signal_instance_type complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "signal_instance_type")
public class SignalInstanceType {

    /**
     * Only group is required and whitespace-collapsed; index and ioset keep their raw text,
     * including any surrounding spaces.
     */
    @XmlAttribute(name = "group", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String group;
    /**
     * Index is optional and unparsed text, so a missing index is null rather than zero.
     */
    @XmlAttribute(name = "index")
    protected String index;
    /**
     * Pad, function and field all go through the collapsing adapter, so leading, trailing and
     * repeated spaces are removed before comparison.
     */
    @XmlAttribute(name = "pad")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String pad;
    @XmlAttribute(name = "function")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String function;
    @XmlAttribute(name = "field")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String field;
    @XmlAttribute(name = "ioset")
    protected String ioset;

    /**
     * Gets the value of the group property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGroup() {
        return group;
    }

    /**
     * Sets the value of the group property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGroup(String value) {
        this.group = value;
    }

    /**
     * Gets the value of the index property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIndex() {
        return index;
    }

    /**
     * Sets the value of the index property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIndex(String value) {
        this.index = value;
    }

    /**
     * Gets the value of the pad property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPad() {
        return pad;
    }

    /**
     * Sets the value of the pad property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPad(String value) {
        this.pad = value;
    }

    /**
     * Gets the value of the function property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFunction() {
        return function;
    }

    /**
     * Sets the value of the function property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFunction(String value) {
        this.function = value;
    }

    /**
     * Gets the value of the field property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getField() {
        return field;
    }

    /**
     * Sets the value of the field property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setField(String value) {
        this.field = value;
    }

    /**
     * Gets the value of the ioset property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIoset() {
        return ioset;
    }

    /**
     * Sets the value of the ioset property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIoset(String value) {
        this.ioset = value;
    }

}
