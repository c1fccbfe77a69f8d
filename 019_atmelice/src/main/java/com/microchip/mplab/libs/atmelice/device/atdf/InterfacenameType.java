/*
 * Maps the interface names allowed by the XML schema to constants, each keeping its exact spelling
 * so value() and fromValue() can convert in both directions.
 */
package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "interfacename_type")
@XmlEnum
public enum InterfacenameType {

    ISP("ISP"),
    HVPP("HVPP"),
    HVSP("HVSP"),
    PDI("PDI"),
    UPDI("UPDI"),
    JTAG("JTAG"),
    /**
     * JAXB otherwise uses the constant name as the XML value, so only the mixed-case spellings
     * need this annotation.
     */
    @XmlEnumValue("aWire")
    A_WIRE("aWire"),
    @XmlEnumValue("debugWIRE")
    DEBUG_WIRE("debugWIRE"),
    TPI("TPI"),
    SWD("SWD");
    private final String value;

    InterfacenameType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static InterfacenameType fromValue(String v) {
        for (InterfacenameType c: InterfacenameType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
