/*
 * Invalidates the whole cache on every data read, data write and instruction-cache request by
 * writing MAINT0_INVALL (value 1) to MAINT0 at 0x4003C020.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public class SAMGCacheHandler extends CacheHandler 
{
   protected RawMemoryAccess mem;

   protected static final long MAINT0 = 0x4003C020L;
   protected static final long MAINT0_INVALL = 1 << 0;
  
   public SAMGCacheHandler(RawMemoryAccess mem)
   {
      this.mem = mem;
   }

   @Override
   public void onDataRead(long adr, int size) throws RI4ControllerException 
   {
      invalidateCache();
   }
   
   @Override
   public void onDataWrite(long adr, int size) throws RI4ControllerException
   {
      invalidateCache();
   }
   
   @Override
   public void invalidateInstrCache() throws RI4ControllerException 
   {
      invalidateCache();
   }
   
   public void invalidateCache() throws RI4ControllerException 
   {
     mem.writeRawSFR32(MAINT0, (int) MAINT0_INVALL);
   }
}
