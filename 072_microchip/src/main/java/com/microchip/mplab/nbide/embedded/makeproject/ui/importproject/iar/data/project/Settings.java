package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Settings complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Settings", propOrder = {
})
public class Settings {

    // An empty propOrder lets name, archiveVersion and data appear in any order.
    @XmlElement(required = true)
    protected String name;
    // Unbounded schema integer, so BigInteger. It is null if the element is absent, because
    // required is not enforced on unmarshal.
    @XmlElement(required = true)
    protected BigInteger archiveVersion;
    // Null when the settings element has no data child, so callers should check before reading its
    // options.
    @XmlElement(required = true)
    protected Data data;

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
     * Gets the value of the archiveVersion property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getArchiveVersion() {
        return archiveVersion;
    }

    /**
     * Sets the value of the archiveVersion property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setArchiveVersion(BigInteger value) {
        this.archiveVersion = value;
    }

    /**
     * Gets the value of the data property.
     *
     * @return possible object is {@link Data }
     *
     */
    public Data getData() {
        return data;
    }

    /**
     * Sets the value of the data property.
     *
     * @param value allowed object is {@link Data }
     *
     */
    public void setData(Data value) {
        this.data = value;
    }
}
