/*
 * Binds register access attribute text to constants spelled exactly as in the XML, so fromValue
 * throws IllegalArgumentException on unknown or differently cased text.
 */
package com.microchip.mplab.libs.atmelice.device.atdf;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "register_access_type")
@XmlEnum
public enum RegisterAccessType {

    RLWH,
    RHWL,
    RSYNC,
    WSYNC,
    RWSYNC;

    public String value() {
        return name();
    }

    public static RegisterAccessType fromValue(String v) {
        return valueOf(v);
    }

}
