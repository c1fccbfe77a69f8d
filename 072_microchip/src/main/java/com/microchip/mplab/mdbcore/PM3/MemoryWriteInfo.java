/*
 * Holds a byte buffer with its memory type and start address for one write. The buffer is either
 * taken from the caller as is or freshly allocated, zero-filled, at the given size.
 */
package com.microchip.mplab.mdbcore.PM3;

public class MemoryWriteInfo implements Cloneable
{
   public byte[] DataBuf; 
   PM3DataInterface.MemTypes Type;
   public long StartAddress;

   public MemoryWriteInfo()
   {
       
   }
   public MemoryWriteInfo(byte[] Buf, PM3DataInterface.MemTypes MemType, long StartAddr)
   {
       DataBuf=Buf;
       Type = MemType;
       StartAddress = StartAddr;
   }
   public MemoryWriteInfo(int BufSize, PM3DataInterface.MemTypes MemType, long StartAddr)
   {
       DataBuf=new byte[BufSize];
       Type = MemType;
       StartAddress = StartAddr;
   }

   /**
    * Object.clone makes a shallow copy, so the result shares DataBuf with this object.
    */
   public MemoryWriteInfo Clone()
   {
       MemoryWriteInfo RetObj = null;

       try
        {
            RetObj = (MemoryWriteInfo)this.clone();
        }
         catch(CloneNotSupportedException ex)
         {

         }

       return RetObj;
     }
}
