package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Configuration complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Configuration", propOrder = {
    "name",
    "toolchain",
    "debug",
    "settings"
})
public class Configuration {

    // Fields are bound directly because access is FIELD, and elements must appear in propOrder:
    // name, toolchain, debug, then settings.
    protected String name;
    protected Toolchain toolchain;
    // Held as BigInteger because the schema type is an unbounded integer. It stays null when the
    // element is absent.
    protected BigInteger debug;
    protected List<Settings> settings;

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
     * Gets the value of the toolchain property.
     *
     * @return possible object is {@link Toolchain }
     *
     */
    public Toolchain getToolchain() {
        return toolchain;
    }

    /**
     * Sets the value of the toolchain property.
     *
     * @param value allowed object is {@link Toolchain }
     *
     */
    public void setToolchain(Toolchain value) {
        this.toolchain = value;
    }

    /**
     * Gets the value of the debug property.
     *
     * @return possible object is {@link BigInteger }
     *
     */
    public BigInteger getDebug() {
        return debug;
    }

    /**
     * Sets the value of the debug property.
     *
     * @param value allowed object is {@link BigInteger }
     *
     */
    public void setDebug(BigInteger value) {
        this.debug = value;
    }

    /**
     * Gets the value of the settings property.
     *
     * <p> This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the settings property.
     *
     * <p> For example, to add a new item, do as follows:
     * <pre>
     * getSettings().add(newItem);
     * </pre>
     *
     *
     * <p> Objects of the following type(s) are allowed in the list {@link Settings }
     *
     *
     */
    public List<Settings> getSettings() {
        // Created lazily, so this never returns null and a configuration with no settings gives an
        // empty list. Callers add to the returned list directly.
        if (settings == null) {
            settings = new ArrayList<Settings>();
        }
        return this.settings;
    }
}
