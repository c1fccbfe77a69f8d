package com.microchip.mplab.mdbcore.objectfileparsing.section;

import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATTR;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.FORM;

/**
 * One attribute of a debugging information entry: its name, the form it was encoded in and the
 * decoded value. Values by form: addr and blocks as byte[] (as stored); data1/data2/data4/data8
 * as Byte/Short/Integer/Long (wider when the unsigned value needs it); sdata, udata, sec_offset,
 * implicit_const and unit references (ref1/2/4/udata) as Integer (Long when larger); ref_addr as
 * an Integer section offset; ref8 as byte[]; ref_sig8 as Long; flags as Boolean; strings as
 * String. DW_AT_language and DW_AT_encoding are decoded to LANG and ATE where known.
 */
public class DwarfAttribute {

    public ATTR attrName;
    public FORM valueForm;
    /**
     * Cast only after checking valueForm and the runtime type. Per the class comment, one form can
     * hold an Integer or a Long depending on the value's size.
     */
    public Object value;
    /** The attribute's numeric code (kept for codes ATTR does not list). */
    public int attrCode;

    public DwarfAttribute(ATTR attrName, int attrCode, FORM valueForm, Object value) {
        this.attrName = attrName;
        this.attrCode = attrCode;
        this.valueForm = valueForm;
        this.value = value;
    }
}
