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
 * <p>Java class for idau_subregion_type complex type: one subregion of an IDAU region. Only the
 * name is typed; any further attributes are kept in {@link #getOtherAttributes()}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "idau_subregion_type")
public class IdauSubregionType {

    /**
     * The attribute is optional, so name is null when it is absent. The adapter trims it and
     * collapses runs of inner whitespace to one space.
     */
    @XmlAttribute(name = "name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    /**
     * JAXB puts every attribute that has no field of its own here. The getter returns this same
     * map, so edits made through it are written out when marshalling.
     */
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

}
