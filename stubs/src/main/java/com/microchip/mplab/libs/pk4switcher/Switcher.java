// Stands in for the outside tool-mode switching library (switches a debugger probe between its
// firmware personalities over its USB connection; not on Maven Central). Holds the connection
// it would switch.
package com.microchip.mplab.libs.pk4switcher;

import com.microchip.mplab.comm.MPLABCommTool;

public class Switcher {

    private final MPLABCommTool tool;

    public Switcher(MPLABCommTool tool) {
        this.tool = tool;
    }

    public MPLABCommTool getTool() {
        return tool;
    }
}
