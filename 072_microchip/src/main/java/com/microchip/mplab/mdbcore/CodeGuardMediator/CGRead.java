/*
 * Holds one memory read: a byte array of the given size and its start address, with region and
 * segment fields that only package code or subclasses can set.
 */
package com.microchip.mplab.mdbcore.CodeGuardMediator;

public class CGRead {
    
    public byte [] Buffer;
    
    protected long Address;
    
    protected CodeGuardMediatorInterface.CGRegion Region;
    protected int CGSeg;
    
    public CGRead(int BufferSize, long StartAddress) {
        Address=StartAddress;
        Buffer = new byte[BufferSize];
    }
    
    public long GetAddress() {
        return Address;
    }
}
