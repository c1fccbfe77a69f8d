package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Toolchain complex type: the configuration's tool chain, by name.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Toolchain", propOrder = {
    "name"
})
public class Toolchain {

    // With FIELD access, JAXB fills this field directly from the name element, without the setter.
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }
}
