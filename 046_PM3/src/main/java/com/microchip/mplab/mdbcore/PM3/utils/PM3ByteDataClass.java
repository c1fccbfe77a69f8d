package com.microchip.mplab.mdbcore.PM3.utils;

import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;

/**
 * Base of the PM3's binary records: the little-endian packing and unpacking helpers of
 * ByteDataClass (AddToByteBuf, Extract...FromBuffer, GetByteData).
 */
public class PM3ByteDataClass extends ByteDataClass {
}
