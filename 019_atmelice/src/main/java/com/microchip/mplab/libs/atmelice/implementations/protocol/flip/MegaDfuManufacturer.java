/*
 * Immutable holder for the four one-byte identification fields that
 * MegaDfuProtocol.readManufacturer reads, one request per field; only classes in this package can
 * construct it.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol.flip;

public class MegaDfuManufacturer {
    public final byte manufacturerCode;
    public final byte familyCode;
    public final byte productName;
    public final byte productRevision;

    MegaDfuManufacturer(byte manufacturerCode, byte familyCode, byte productName, byte productRevision) {
        this.manufacturerCode = manufacturerCode;
        this.familyCode = familyCode;
        this.productName = productName;
        this.productRevision = productRevision;
    }
}
