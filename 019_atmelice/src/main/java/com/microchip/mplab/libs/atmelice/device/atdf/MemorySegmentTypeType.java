/*
 * Binds the memory_segment_type_type XML values, read from MemorySegmentType's type attribute, to
 * constants that keep their lowercase XML strings for conversion in both directions.
 */
package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "memory_segment_type_type")
@XmlEnum
public enum MemorySegmentTypeType {

    @XmlEnumValue("flash")
    FLASH("flash"),
    @XmlEnumValue("rom")
    ROM("rom"),
    @XmlEnumValue("ram")
    RAM("ram"),
    @XmlEnumValue("eeprom")
    EEPROM("eeprom"),
    @XmlEnumValue("io")
    IO("io"),
    @XmlEnumValue("regs")
    REGS("regs"),
    @XmlEnumValue("sysreg")
    SYSREG("sysreg"),
    @XmlEnumValue("dbgreg")
    DBGREG("dbgreg"),
    @XmlEnumValue("fuses")
    FUSES("fuses"),
    @XmlEnumValue("signatures")
    SIGNATURES("signatures"),
    @XmlEnumValue("lockbits")
    LOCKBITS("lockbits"),
    /**
     * Underscored values such as user_page are matched literally, with no folding of case or
     * separators.
     */
    @XmlEnumValue("user_page")
    USER_PAGE("user_page"),
    @XmlEnumValue("user_signatures")
    USER_SIGNATURES("user_signatures"),
    @XmlEnumValue("other")
    OTHER("other"),
    @XmlEnumValue("osccal")
    OSCCAL("osccal");
    private final String value;

    MemorySegmentTypeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Walks values() in declaration order and returns the first constant whose stored string
     * equals v exactly, so "Flash", an unknown name or null throws IllegalArgumentException with v
     * as its message.
     */
    public static MemorySegmentTypeType fromValue(String v) {
        for (MemorySegmentTypeType c: MemorySegmentTypeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
