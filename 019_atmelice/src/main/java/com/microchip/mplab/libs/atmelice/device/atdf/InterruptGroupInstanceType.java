package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Binds interrupt_group_instance_type, which links a module instance and an index to a group; it
 * has no child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "interrupt_group_instance_type")
public class InterruptGroupInstanceType {

    /**
     * Index is not collapsed and is kept as a raw string, so surrounding whitespace from the XML
     * stays.
     */
    @XmlAttribute(name = "index", required = true)
    protected String index;
    @XmlAttribute(name = "module-instance", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String moduleInstance;
    /**
     * Optional; null when the attribute is absent.
     */
    @XmlAttribute(name = "name-in-module")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String nameInModule;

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
    public String getNameInModule() {
        return nameInModule;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNameInModule(String value) {
        this.nameInModule = value;
    }

}
