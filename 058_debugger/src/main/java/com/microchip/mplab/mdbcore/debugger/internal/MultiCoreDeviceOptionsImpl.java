/*
 * Collects name and debug-flag pairs through addSlaveDebugOption. It is valid only after at least
 * one add since construction or the last clear.
 */
package com.microchip.mplab.mdbcore.debugger.internal;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.Pair;

public final class MultiCoreDeviceOptionsImpl extends AbstractOptionsBase implements MultiCoreDeviceOptions {
    List<Pair<String,Boolean>> slaveDebugOptions = new ArrayList<>();
    boolean registration = false;
    
    public MultiCoreDeviceOptionsImpl() {}

    @Override
    public boolean isValid() {
        // Both conditions are needed: clear resets the flag, and adding is the only way to set it.
        return registration && !slaveDebugOptions.isEmpty();
    }
    
    public void clear() {
        slaveDebugOptions.clear();
        registration = false;
    }
    
    public void addSlaveDebugOption (String slaveName, Boolean debugEnabled) {
        // Duplicate names are kept as separate entries.
        slaveDebugOptions.add(Pair.of(slaveName, debugEnabled));
        registration = true;
    }
    
    @Override
    public List<Pair<String,Boolean>> getSlaveDebugOption( ) {
        // Returns the internal list, so a caller's changes alter this object's state directly.
        return slaveDebugOptions;
    }
}
