package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pin_type")
public class PinType {

    /**
     * The position is kept as a raw string with its whitespace, and nothing here parses it as a
     * number.
     */
    @XmlAttribute(name = "position", required = true)
    protected String position;
    /**
     * The pad value is whitespace-collapsed on read, so values that differ only in spacing read
     * back the same.
     */
    @XmlAttribute(name = "pad", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String pad;
    /**
     * This attribute is optional and has no adapter. It is null when absent.
     */
    @XmlAttribute(name = "type")
    protected String type;

    /**
     * Gets the value of the position property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPosition() {
        return position;
    }

    /**
     * Sets the value of the position property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPosition(String value) {
        this.position = value;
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
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

}
