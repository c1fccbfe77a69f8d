/*
 * Maps a cache type to a new handler over the given raw memory access, and returns an empty
 * Optional for NONE so callers need no null check.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import java.util.Optional;
import java.util.logging.Level;

public class CacheFactory {
    protected static enum cacheType { M7, SAMD, SAMG, U2409, U2409_PIC32CX_BZ2, NONE };
    
    public static Optional<CacheHandler> getCacheHandler(cacheType type, RawMemoryAccess mem) {
        CacheHandler cache = null;
        switch (type) {
        case M7:
            cache = new M7CacheHandler(mem);
            break;
        case SAMD:
            cache = new SAMDCacheHandler(mem);
            break;
        case SAMG:
            cache = new SAMGCacheHandler(mem);
            break;
        case U2409:
            cache = new U2409CacheHandler(mem);
            break;
        case U2409_PIC32CX_BZ2:
            cache = new U2409CacheHandler_PIC32CX_BZ2(mem);
            break;
        case NONE:
            break;
        // Every listed constant has its own case, so this branch only logs, leaves no handler and
        // yields an empty Optional.
        default: {
                Debugger.logger.log(Level.SEVERE, "CacheFactory::getCacheHandler, Unknown cache type.");
                break;
            }
        }
        
        if (cache != null) {
            return Optional.of(cache);
        }
        
        return Optional.empty();
    }
}
