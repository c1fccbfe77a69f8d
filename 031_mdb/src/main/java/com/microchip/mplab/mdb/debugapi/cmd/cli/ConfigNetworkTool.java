package com.microchip.mplab.mdb.debugapi.cmd.cli;

import java.util.Collections;
import java.util.List;

/**
 * Settings of a debug tool reached over the network. A network tool is selected with
 * "hwtool toolType &lt;ipa&gt;xxx.xxx.xxx.xxx", the address travelling in the tool id, so no
 * property of its own is kept by the debugger ("set" passes all other names to the tool).
 */
public class ConfigNetworkTool {

    /** The names "set" keeps as debugger (not tool) properties for network tools. */
    public static List<String> getSpecificProperties() {
        // This is an immutable empty list, so callers must not add to it.
        return Collections.emptyList();
    }
}
