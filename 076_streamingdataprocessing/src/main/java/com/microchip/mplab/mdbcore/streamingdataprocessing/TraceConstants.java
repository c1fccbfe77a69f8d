/*
 * Defines bit codes that tag trace entry types, and byte sizes for those types. A type code
 * combines a size field in the low three bits with the flags 0x08 for float, 0x10 for unsigned and
 * 0x20 for pointer. For example, __IT_ULONG is 0x10 | 3 = 0x13, and masking it with __IT_SIZE_MASK
 * gives 3.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

public class TraceConstants {

    // trace entry types identifiers
    public static final int __IT_PC  = 0xFF;
    public static final int __IT_SIZE_MASK = 0x07;
    public static final int __IT_IS_FLOAT    = 0x08;
    public static final int __IT_IS_UNSIGNED = 0x10;
    public static final int __IT_IS_PTR      = 0x20;

    public static final int __IT_CHAR   = 0;
    public static final int __IT_UCHAR   = __IT_IS_UNSIGNED;
    public static final int __IT_SHORT  = 1;
    public static final int __IT_USHORT = (__IT_IS_UNSIGNED | __IT_SHORT);
    public static final int __IT_INT    = 1;
    public static final int __IT_UINT   = (__IT_IS_UNSIGNED | __IT_INT);

    public static final int __IT_LONG   = 3;
    public static final int __IT_ULONG  = (__IT_IS_UNSIGNED | __IT_LONG);
    public static final int __IT_LLONG  = 7;
    public static final int __IT_ULLONG = (__IT_IS_UNSIGNED | __IT_LLONG);

    /**
     * Float codes keep the size field too: __IT_FLOAT is 3 | 0x08 = 0x0B, which shares size field
     * 3 with __IT_LONG.
     */
    public static final int __IT_FLOAT24 = (2 | __IT_IS_FLOAT);
    public static final int __IT_FLOAT   = (3 | __IT_IS_FLOAT);
    public static final int __IT_LDOUBLE = (7 | __IT_IS_FLOAT);

    /**
     * __IT_PTR is 0x21, the pointer flag with size field 1.
     */
    public static final int __IT_PTR = (1 | __IT_IS_PTR);


    // trace entry sizes
    public static final int SIZEOF_LONG= 4;
    public static final int SIZEOF_ULONG = 4;
    public static final int SIZEOF_FLOAT = 4;
    public static final int SIZEOF_LONGLONG = 8;
    public static final int SIZEOF_ULONGLONG = 8;
    public static final int SIZEOF_DOUBLE = 8;

    public static final int SIZEOF_CHAR = 1;
    public static final int SIZEOF_UCHAR = 1;
    public static final int SIZEOF_SHORT = 2;
    public static final int SIZEOF_USHORT = 2;
    public static final int SIZEOF_FLOAT24 = 3;
}
