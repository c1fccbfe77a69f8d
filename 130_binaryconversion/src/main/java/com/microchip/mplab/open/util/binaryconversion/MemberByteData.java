/*
 * Contract for objects that give out and take in their own byte form.
 */
package com.microchip.mplab.open.util.binaryconversion;

public interface MemberByteData 
{
    public byte[] GetMemberByteData();
    public void SetMemberByteData (byte[] data);
    public int ByteSize();
    
}
