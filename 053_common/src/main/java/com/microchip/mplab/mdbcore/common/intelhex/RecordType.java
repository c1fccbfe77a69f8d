package com.microchip.mplab.mdbcore.common.intelhex;

/**
 * Described record types found in the Intel HEX file.
 * 
 */
public enum RecordType {
    DATA(0x0),
    EOF(0x1),
    EXT_SEG(0x2),

    START_SEG(0x3), 
    EXT_LIN(0x4),
    START_LIN(0x5),

    /**
     * 0xFF is also returned by fromInt for any unlisted id.
     */
    UNKNOWN(0xFF);

    int id;
    RecordType (int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /* Convenience method to return record type based on given integer.*/
    public static RecordType fromInt(int id) {
        for (RecordType d:  RecordType.values()) {
            if (d.id == id) {
                return d;
            }
        }

        return UNKNOWN;
    }
}
