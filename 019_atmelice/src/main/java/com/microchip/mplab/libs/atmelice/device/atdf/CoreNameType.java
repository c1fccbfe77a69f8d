package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for core_name_type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="core_name_type">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="V3"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "core_name_type")
@XmlEnum
public enum CoreNameType {

    /**
     * The Java name V_3 stands for the XML text "V3"; only that exact string maps here.
     */
    @XmlEnumValue("V3")
    V_3("V3");
    private final String value;

    CoreNameType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive lookup; anything but "V3", or null, throws IllegalArgumentException.
     */
    public static CoreNameType fromValue(String v) {
        for (CoreNameType c : CoreNameType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
