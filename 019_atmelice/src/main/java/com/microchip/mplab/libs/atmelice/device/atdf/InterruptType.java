/*
 * JAXB binding for one interrupt element. With field access, the unmarshaller writes the fields
 * directly, and the setters let code build or change an entry before marshalling. Index and name
 * are marked required, caption is optional, and attributes with no field of their own land in the
 * map.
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
 * <p>Java class for interrupt_type complex type: one interrupt of an interrupt group
 * definition (index relative to the group, name and caption).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "interrupt_type")
public class InterruptType {

    /**
     * Held as text, not a number, so any numeric use needs parsing by the caller.
     */
    @XmlAttribute(name = "index", required = true)
    protected String index;
    /**
     * On unmarshal the adapter trims the name and collapses runs of inner whitespace to one space;
     * caption has no adapter and keeps its spacing as written.
     */
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    @XmlAttribute(name = "caption")
    protected String caption;
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    public String getIndex() {
        return index;
    }

    public void setIndex(String value) {
        this.index = value;
    }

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

    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

}
