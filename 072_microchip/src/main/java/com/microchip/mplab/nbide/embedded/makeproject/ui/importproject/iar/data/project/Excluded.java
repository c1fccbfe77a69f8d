package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Excluded complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Excluded", propOrder = {
    "configuration"
})
public class Excluded {

    // Each configuration element adds one string here, in document order, and duplicates are kept.
    protected List<String> configuration;

    /**
     * Gets the value of the configuration property.
     *
     * <p> This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the configuration property.
     *
     * <p> For example, to add a new item, do as follows:
     * <pre>
     * getConfiguration().add(newItem);
     * </pre>
     *
     *
     * <p> Objects of the following type(s) are allowed in the list {@link String }
     *
     *
     */
    public List<String> getConfiguration() {
        // Lazily created, so an element with no configurations gives an empty list, never null.
        if (configuration == null) {
            configuration = new ArrayList<String>();
        }
        return this.configuration;
    }
}
