package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Binds event_user_type; it has the same attributes as the generator type but lacks the evs and
 * igf flags.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "event_user_type")
public class EventUserType {

    /**
     * Whitespace in the name is collapsed on reading, so " A  B " arrives as "A B".
     */
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    @XmlAttribute(name = "module-instance", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String moduleInstance;
    /**
     * Required only for schema validation; without a validating unmarshaller a missing index
     * simply leaves this null.
     */
    @XmlAttribute(name = "index", required = true)
    protected String index;
    /**
     * Caption is not collapsed, so its whitespace is kept as written.
     */
    @XmlAttribute(name = "caption")
    protected String caption;

    /**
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
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getModuleInstance() {
        return moduleInstance;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setModuleInstance(String value) {
        this.moduleInstance = value;
    }

    /**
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
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCaption(String value) {
        this.caption = value;
    }

}
