/*
 * Base for cache handlers that are told about debug start, run, stop, each data read or write by
 * address and size, and instruction-cache invalidation; every hook is a no-op, so subclasses
 * override only the events they need.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public abstract class CacheHandler {
    // Auxiliary functions, do nothing by default
    public void onDebugStart() throws RI4ControllerException { }
    public void onRun()        throws RI4ControllerException { }
    public void onStop()       throws RI4ControllerException { }
    public void onDataRead(long adr, int size)  throws RI4ControllerException { }
    public void onDataWrite(long adr, int size) throws RI4ControllerException { }
    public void invalidateInstrCache() throws RI4ControllerException { }
}
