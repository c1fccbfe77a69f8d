package com.microchip.mplab.mdbcore.RealICETool.utils;

import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;

/**
 * Base of the tool's binary records: the little-endian packing and unpacking helpers of
 * ByteDataClass (AddToByteBuf, Extract...FromBuffer, GetByteData).
 */
public class RIByteDataClass extends ByteDataClass {
}
