package com.microchip.mplab.mdbcore.pk4hybrid;

import com.microchip.mplab.mdbcore.PK4Tool.PK4ToolBase;

/**
 * Tool base of a hybrid tool in PK4 mode: the PICkit 4 tool, told which mode it was created for.
 */
public class pk4hybridPK4Base extends PK4ToolBase {

    protected Pk4HybridTooImpl.toolType selectedTool;

    public pk4hybridPK4Base(HybridInfo info) {
        super();
        // info must not be null, and its tool type is read once here.
        selectedTool = info.getToolType();
    }
}
