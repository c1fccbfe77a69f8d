package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for property_type complex type: one named value of a property group or of a
 * parameters list, e.g. {@code <property name="OCD_REVISION" value="1"/>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "property_type")
public class PropertyType {

    /**
     * This type keeps no map of other attributes, so any attribute besides name, value and caption
     * is dropped when unmarshalled.
     */
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    // Kept as text; callers decode it (Integer.decode, Long.decode) since it may be hex.
    @XmlAttribute(name = "value", required = true)
    protected String value;
    /**
     * Optional; null when absent. Unlike name, value and caption get no whitespace adapter and
     * keep their text as written.
     */
    @XmlAttribute(name = "caption")
    protected String caption;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String value) {
        this.caption = value;
    }

}
