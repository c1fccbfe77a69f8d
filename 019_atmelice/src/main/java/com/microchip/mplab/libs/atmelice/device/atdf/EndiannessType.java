package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for endianness_type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="endianness_type">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="little"/>
 *     &lt;enumeration value="big"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "endianness_type")
@XmlEnum
public enum EndiannessType {

    /**
     * Only lowercase "little" and "big" map to constants.
     */
    @XmlEnumValue("little")
    LITTLE("little"),
    @XmlEnumValue("big")
    BIG("big");
    private final String value;

    EndiannessType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive lookup; "Little", any other text, or null throws IllegalArgumentException.
     */
    public static EndiannessType fromValue(String v) {
        for (EndiannessType c : EndiannessType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
