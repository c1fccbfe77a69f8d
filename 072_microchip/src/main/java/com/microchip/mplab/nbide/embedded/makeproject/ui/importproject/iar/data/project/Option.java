package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Option complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Option", propOrder = {
    "name",
    "version",
    "state"
})
public class Option {

    // Elements are ordered as name, version, state. Name and state are required by the binding,
    // but that is not enforced on unmarshal.
    @XmlElement(required = true)
    protected String name;
    protected String version;
    // An option can hold several state values, kept in document order.
    @XmlElement(required = true)
    protected List<String> state;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the version property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the state property.
     *
     * <p> This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the state property.
     *
     * <p> For example, to add a new item, do as follows:
     * <pre>
     * getState().add(newItem);
     * </pre>
     *
     *
     * <p> Objects of the following type(s) are allowed in the list {@link String }
     *
     *
     */
    public List<String> getState() {
        // Never returns null. An option with no state yields an empty list owned by this object.
        if (state == null) {
            state = new ArrayList<String>();
        }
        return this.state;
    }
}
