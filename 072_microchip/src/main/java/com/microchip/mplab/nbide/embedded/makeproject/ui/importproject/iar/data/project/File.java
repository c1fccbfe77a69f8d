package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for File complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "File", propOrder = {
})
public class File {

    // An empty propOrder lets name and excluded appear in any order. Name is required by the
    // binding, but JAXB does not enforce it while unmarshalling, so it can still be null.
    @XmlElement(required = true)
    protected String name;
    // Null when the file has no excluded element.
    protected Excluded excluded;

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
     * Gets the value of the excluded property.
     *
     * @return possible object is {@link Excluded }
     *
     */
    public Excluded getExcluded() {
        return excluded;
    }

    /**
     * Sets the value of the excluded property.
     *
     * @param value allowed object is {@link Excluded }
     *
     */
    public void setExcluded(Excluded value) {
        this.excluded = value;
    }
}
