/*
 * Static entry points for tool pack support: one finds the release-finder service through the
 * NetBeans default lookup, and the other builds a Microchip tool pack from a sub name.
 */
package com.microchip.mplab.libs.toolpacksupport.factory;

import com.microchip.mplab.libs.toolpacksupport.MicrochipToolPackImpl;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPack;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackReleaseFinder;

import org.openide.util.Lookup;

public class ToolPackManager {

    public static ToolPackReleaseFinder getToolPackReleaseFinder() {
        ToolPackReleaseFinder toolPackReleaseFinder = Lookup.getDefault().lookup(ToolPackReleaseFinder.class);
        if(toolPackReleaseFinder != null){
            return toolPackReleaseFinder;
        }
        // Fails fast instead of returning null, so callers never need a null check; the unchecked
        // exception propagates straight to them.
        throw new UnsupportedOperationException("Could not find pack repo provider");

    }

    public static ToolPack createMicrochipToolPack(String cSub) {
        return new MicrochipToolPackImpl(cSub);
    }

}
