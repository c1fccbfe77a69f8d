/*
 * Invalidates the instruction cache by writing a fixed 16-bit value to CTRLA, but only after
 * reading CTRLB and finding its cache-disable bit clear.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public class SAMDCacheHandler extends CacheHandler {
    protected RawMemoryAccess mem;

    protected final static long CTRLA   = 0x41004000L;
    protected final static long CTRLB   = 0x41004004L;
    protected final static int  CTRLB_CACHEDIS = 18 ;

    public SAMDCacheHandler(RawMemoryAccess mem) {
        this.mem   = mem;
    }

    @Override
    public void invalidateInstrCache() throws RI4ControllerException {
        if(  isCacheEnabled()) {
           mem.writeRawSFR16( CTRLA, (short)0xa546) ; // invalidate the cache
        }
    }

    protected boolean isCacheEnabled() throws RI4ControllerException {
         
        int  CTRLBval = mem.readRawSFR32(CTRLB);
        // Bit 18 gives the mask 0x40000, so a CTRLB read of 0x00040000 means the cache is disabled
        // and invalidation is skipped.
        return 0 == (CTRLBval & (1 << CTRLB_CACHEDIS));                // cache is enabled if the cache-disable bit is not set
    }

}
