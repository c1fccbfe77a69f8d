/*
 * Maps the lowercase class attribute text to STRUCT or UNION, and each constant keeps its text for
 * conversion in both directions.
 */
package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "register_group_class_type")
@XmlEnum
public enum RegisterGroupClassType {

    @XmlEnumValue("struct")
    STRUCT("struct"),
    @XmlEnumValue("union")
    UNION("union");
    private final String value;

    RegisterGroupClassType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static RegisterGroupClassType fromValue(String v) {
        // Scans both constants with case-sensitive equals, so null or "Struct" matches neither and
        // reaches the IllegalArgumentException.
        for (RegisterGroupClassType c: RegisterGroupClassType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
