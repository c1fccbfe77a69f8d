/*
 * Picks the cache handler for this family from the device name and otherwise inherits all U2207
 * debugging behaviour.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.MainController;

public class DebuggerNvmctrlU2409 extends DebuggerNvmctrlU2207
{
    public DebuggerNvmctrlU2409(MainController controller) 
    {
        super(controller);
    }
    
    @Override
    public void initCache()
    {
        if (!cacheHandler.isPresent())
        {
            // String.contains is case-sensitive, so only names holding the exact text SAMG get the
            // SAMG handler; every other name gets U2409.
            if (devInfo.getDeviceName().contains("SAMG"))
            {
                cacheHandler = CacheFactory.getCacheHandler(CacheFactory.cacheType.SAMG,this);
            }
            else
            {
                cacheHandler = CacheFactory.getCacheHandler(CacheFactory.cacheType.U2409,this);
            }
        }
    }
    
}
