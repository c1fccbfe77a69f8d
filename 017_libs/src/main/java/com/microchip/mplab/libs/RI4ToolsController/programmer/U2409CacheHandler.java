/*
 * Uses the same whole-cache invalidation, writing 1 to MAINT0 at 0x41006020 on each data read,
 * data write and instruction-cache request.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public class U2409CacheHandler extends CacheHandler {
    protected RawMemoryAccess mem;

    protected final static long MAINT0   = 0x41006020L;
    protected final static long MAINT0_INVALL = 1<<0 ; 

    public U2409CacheHandler(RawMemoryAccess mem) {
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
        // The long mask is cast to int for the 32-bit register write; adr and size from the
        // callbacks never reach it.
        mem.writeRawSFR32( MAINT0, (int) MAINT0_INVALL);
    }
}
