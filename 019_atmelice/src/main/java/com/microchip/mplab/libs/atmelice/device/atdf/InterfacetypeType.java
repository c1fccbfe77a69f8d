/*
 * Binds the lowercase interfacetype_type XML values to constants, and each constant carries an
 * explicit @XmlEnumValue because its XML string differs in case from the constant name.
 */
package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "interfacetype_type")
@XmlEnum
public enum InterfacetypeType {

    @XmlEnumValue("isp")
    ISP("isp"),
    @XmlEnumValue("hvpp")
    HVPP("hvpp"),
    @XmlEnumValue("hvsp")
    HVSP("hvsp"),
    @XmlEnumValue("pdi")
    PDI("pdi"),
    @XmlEnumValue("updi")
    UPDI("updi"),
    @XmlEnumValue("megajtag")
    MEGAJTAG("megajtag"),
    @XmlEnumValue("xmegajtag")
    XMEGAJTAG("xmegajtag"),
    /**
     * The Java name splits out the digits as AVR_32_JTAG, while the XML value stays avr32jtag;
     * lookups go by the stored string, not the name.
     */
    @XmlEnumValue("avr32jtag")
    AVR_32_JTAG("avr32jtag"),
    @XmlEnumValue("samjtag")
    SAMJTAG("samjtag"),
    @XmlEnumValue("aw")
    AW("aw"),
    @XmlEnumValue("dw")
    DW("dw"),
    @XmlEnumValue("tpi")
    TPI("tpi"),
    @XmlEnumValue("swd")
    SWD("swd");
    private final String value;

    InterfacetypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * This is a case-sensitive linear scan, so "ISP" or null matches nothing and raises
     * IllegalArgumentException carrying the input.
     */
    public static InterfacetypeType fromValue(String v) {
        for (InterfacetypeType c: InterfacetypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
