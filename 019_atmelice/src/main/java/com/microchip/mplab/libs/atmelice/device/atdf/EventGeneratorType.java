package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Binds the event_generator_type schema type; JAXB reads and writes the fields directly, so the
 * getters and setters are not used during unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "event_generator_type")
public class EventGeneratorType {

    /**
     * Collapsed-string handling trims leading and trailing whitespace and folds inner runs to one
     * space, so names compare cleanly.
     */
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    @XmlAttribute(name = "module-instance", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String moduleInstance;
    /**
     * Kept as a String, not a number, so any numeric parsing and its failure cases fall to the
     * caller.
     */
    @XmlAttribute(name = "index", required = true)
    protected String index;
    @XmlAttribute(name = "caption")
    protected String caption;
    /**
     * Boxed Boolean: null means the attribute was absent, which callers must tell apart from
     * false.
     */
    @XmlAttribute(name = "evs")
    protected Boolean evs;
    @XmlAttribute(name = "igf")
    protected Boolean igf;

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

    /**
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isEvs() {
        // May return null when the attribute is missing; unboxing it directly throws a
        // NullPointerException.
        return evs;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEvs(Boolean value) {
        this.evs = value;
    }

    /**
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIgf() {
        return igf;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIgf(Boolean value) {
        this.igf = value;
    }

}
