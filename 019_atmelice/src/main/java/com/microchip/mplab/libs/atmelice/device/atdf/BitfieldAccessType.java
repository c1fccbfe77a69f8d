package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for bitfield_access_type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="bitfield_access_type">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="flag"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "bitfield_access_type")
@XmlEnum
public enum BitfieldAccessType {

    /**
     * This is the only allowed value; any other text in the access attribute does not map to a
     * constant.
     */
    @XmlEnumValue("flag")
    FLAG("flag");
    private final String value;

    BitfieldAccessType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive lookup. Anything other than "flag", including null, throws
     * IllegalArgumentException.
     */
    public static BitfieldAccessType fromValue(String v) {
        for (BitfieldAccessType c : BitfieldAccessType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
