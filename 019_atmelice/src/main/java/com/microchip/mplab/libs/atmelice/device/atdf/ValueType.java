/*
 * JAXB binding for one named choice of a value group. Field access lets the unmarshaller fill the
 * fields directly, name and value are marked required, and unrecognised attributes go to the map.
 */
package com.microchip.mplab.libs.atmelice.device.atdf;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

/**
 * <p>Java class for value_type complex type: one named choice of a value group, e.g.
 * {@code <value name="UPDI" caption="..." value="0x2"/>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "value_type")
public class ValueType {

    /**
     * Collapsed on unmarshal, so "  UPDI " reads as "UPDI"; caption and value have no adapter and
     * keep their whitespace.
     */
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    @XmlAttribute(name = "caption")
    protected String caption;
    /**
     * Kept as the literal attribute text, so a hex value such as 0x2 stays a string here.
     */
    @XmlAttribute(name = "value", required = true)
    protected String value;
    /**
     * The getter hands out this live map, so entries added to it are written as attributes when
     * marshalling.
     */
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String value) {
        this.caption = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

}
