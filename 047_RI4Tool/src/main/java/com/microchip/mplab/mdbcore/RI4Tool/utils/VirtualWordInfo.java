/*
 * Records where one word in a virtual memory type sits in a physical memory type, keeping both
 * addresses, both memory types and a bit mask for the word's field. The values are fixed by a
 * constructor, and only the mask can be changed afterwards.
 */
package com.microchip.mplab.mdbcore.RI4Tool.utils;

import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;

public class VirtualWordInfo
{
    long virtualAddress;
    RI4DataInterface.RI4MemTypes virtualType;
    long pyhsicalAddress;
    RI4DataInterface.RI4MemTypes physicalType;
    /**
     * -1L has all 64 bits set, so unless a mask is given to the constructor or setFieldMask, every
     * bit of the word counts as part of the field.
     */
    long fieldMask = -1L;
    int bPerWord;

    public VirtualWordInfo(RI4DataInterface.RI4MemTypes vType, RI4DataInterface.RI4MemTypes pType, long vAddr, long pAddr, int bytesPerWord)
    {
      virtualType = vType;
      physicalType = pType;
      virtualAddress = vAddr;
      pyhsicalAddress = pAddr;
      bPerWord = bytesPerWord;
    }

    public VirtualWordInfo(RI4DataInterface.RI4MemTypes vType, RI4DataInterface.RI4MemTypes pType, long vAddr, long pAddr, int bytesPerWord, long mask)
    {
      virtualType = vType;
      physicalType = pType;
      virtualAddress = vAddr;
      pyhsicalAddress = pAddr;
      fieldMask = mask;
    }

   public long getVirtualAddress()
   {
       return(virtualAddress);
   }

   public RI4DataInterface.RI4MemTypes getVirtualMemType()
   {
       return(virtualType);
   }

   public long getPhysicalAddress()
   {
       return(pyhsicalAddress);
   }

   public RI4DataInterface.RI4MemTypes getPhysicalMemType()
   {
       return(physicalType);
   }

   /**
    * Replaces whatever mask the constructor set, including the all-bits default.
    */
   public void setFieldMask(long mask)
   {
     fieldMask = mask;
   }

   public long getFieldMask()
   {
       return(fieldMask);
   }

}
