package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for address_space_name_type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="address_space_name_type">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="base"/>
 *     &lt;enumeration value="data"/>
 *     &lt;enumeration value="prog"/>
 *     &lt;enumeration value="eeprom"/>
 *     &lt;enumeration value="io"/>
 *     &lt;enumeration value="iobus"/>
 *     &lt;enumeration value="fuses"/>
 *     &lt;enumeration value="gp_fuses"/>
 *     &lt;enumeration value="lockbits"/>
 *     &lt;enumeration value="signatures"/>
 *     &lt;enumeration value="prod_signatures"/>
 *     &lt;enumeration value="user_signatures"/>
 *     &lt;enumeration value="osccal"/>
 *     &lt;enumeration value="sysreg"/>
 *     &lt;enumeration value="dbgreg"/>
 *     &lt;enumeration value="hsb"/>
 *     &lt;enumeration value="slave"/>
 *     &lt;enumeration value="extflash"/>
 *     &lt;enumeration value="efuse"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "address_space_name_type")
@XmlEnum
public enum AddressSpaceNameType {

    /**
     * XML values are matched case-sensitively, so "BASE" in a file will not map to this constant.
     */
    @XmlEnumValue("base")
    BASE("base"),
    @XmlEnumValue("data")
    DATA("data"),
    @XmlEnumValue("prog")
    PROG("prog"),
    @XmlEnumValue("eeprom")
    EEPROM("eeprom"),
    @XmlEnumValue("io")
    IO("io"),
    @XmlEnumValue("iobus")
    IOBUS("iobus"),
    @XmlEnumValue("fuses")
    FUSES("fuses"),
    @XmlEnumValue("gp_fuses")
    GP_FUSES("gp_fuses"),
    @XmlEnumValue("lockbits")
    LOCKBITS("lockbits"),
    @XmlEnumValue("signatures")
    SIGNATURES("signatures"),
    @XmlEnumValue("prod_signatures")
    PROD_SIGNATURES("prod_signatures"),
    @XmlEnumValue("user_signatures")
    USER_SIGNATURES("user_signatures"),
    @XmlEnumValue("osccal")
    OSCCAL("osccal"),
    @XmlEnumValue("sysreg")
    SYSREG("sysreg"),
    @XmlEnumValue("dbgreg")
    DBGREG("dbgreg"),
    @XmlEnumValue("hsb")
    HSB("hsb"),
    @XmlEnumValue("slave")
    SLAVE("slave"),
    @XmlEnumValue("extflash")
    EXTFLASH("extflash"),
    @XmlEnumValue("efuse")
    EFUSE("efuse");
    private final String value;

    AddressSpaceNameType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Does a linear, case-sensitive scan over all constants. An unknown string, or null, throws
     * IllegalArgumentException with the input as its message; it never returns null.
     */
    public static AddressSpaceNameType fromValue(String v) {
        for (AddressSpaceNameType c : AddressSpaceNameType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // The message is the input itself, so a null input gives an exception with a null message.
        throw new IllegalArgumentException(v);
    }

}
