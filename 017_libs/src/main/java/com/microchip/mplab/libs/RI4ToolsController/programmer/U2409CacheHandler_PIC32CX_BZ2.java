/*
 * Invalidates the entire cache on every data read, data write and instruction-cache request by
 * writing 1 to MAINT0, here at 0x41002020.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public class U2409CacheHandler_PIC32CX_BZ2 extends CacheHandler {
    protected RawMemoryAccess mem;

    protected final static long MAINT0   = 0x41002020L; 
    protected final static long MAINT0_INVALL = 1<<0 ; 

    public U2409CacheHandler_PIC32CX_BZ2(RawMemoryAccess mem) {
        this.mem   = mem;
    }
   
    @Override
    public void onDataRead(long adr, int size) throws RI4ControllerException {
        invalidateCache();
    }

    @Override
    public void onDataWrite(long adr, int size) throws RI4ControllerException {
        invalidateCache();
    }

    @Override
    public void invalidateInstrCache() throws RI4ControllerException {
        invalidateCache();
    }

    public void invalidateCache() throws RI4ControllerException {
        mem.writeRawSFR32( MAINT0, (int) MAINT0_INVALL);
    }
}
