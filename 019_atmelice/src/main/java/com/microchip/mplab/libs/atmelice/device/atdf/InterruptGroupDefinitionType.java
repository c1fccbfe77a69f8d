package com.microchip.mplab.libs.atmelice.device.atdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Binds interrupt_group_definition_type: a named group that holds its interrupt entries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "interrupt_group_definition_type", propOrder = {
    "interrupt"
})
public class InterruptGroupDefinitionType {

    // The schema requires at least one interrupt, but the list still starts as null until it is
    // unmarshalled or first read.
    @XmlElement(required = true)
    protected List<InterruptType> interrupt;
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String name;
    @XmlAttribute(name = "caption")
    protected String caption;

    /**
     * Gets the value of the interrupt property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the interrupt property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInterrupt().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InterruptType }
     * 
     * 
     */
    public List<InterruptType> getInterrupt() {
        // Lazy creation means an empty group reads as an empty list, so an empty list does not
        // show whether the XML was valid.
        if (interrupt == null) {
            interrupt = new ArrayList<InterruptType>();
        }
        return this.interrupt;
    }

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
