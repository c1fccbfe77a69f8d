/*
 * Supplies a list of names, each paired with a flag saying whether debugging is enabled for it.
 */
package com.microchip.mplab.mdbcore.debugger.internal;

import java.util.List;

import org.openide.util.Pair;

public interface MultiCoreDeviceOptions {
    List<Pair<String,Boolean>> getSlaveDebugOption();
}
