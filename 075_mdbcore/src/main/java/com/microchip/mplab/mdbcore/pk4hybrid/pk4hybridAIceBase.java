package com.microchip.mplab.mdbcore.pk4hybrid;

import com.microchip.mplab.mdbcore.AtmelIceScripting.AIceScriptingData;
import com.microchip.mplab.mdbcore.RI4Tool.RI4ToolBase;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

/**
 * Tool base of a hybrid tool in EDBG mode, driven through the Atmel-ICE tools controller.
 * Subclasses create the AIce scripting data object (ASData) and hand it the platform tool id and
 * the USB ids of the attached tool.
 */
public class pk4hybridAIceBase extends RI4ToolBase {

    protected Pk4HybridTooImpl.toolType selectedTool;
    protected AIceScriptingData ASData;
    protected String platformToolID;
    /** USB ids of the attached tool; Integer.MAX_VALUE while unknown, as in RI4Data. */
    protected int AttachedToolPID = Integer.MAX_VALUE;
    protected int AttachedToolVID = Integer.MAX_VALUE;

    public pk4hybridAIceBase(HybridInfo info) {
        super();
        // info must not be null, and only its tool type is kept.
        selectedTool = info.getToolType();
        // These are assigned after super(), so they are the values in effect once construction
        // ends.
        EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.pk4hybrid.pk4hybridAIceBase.";
        ExitFunc = "EXITING: com.microchip.mplab.mdbcore.pk4hybrid.pk4hybridAIceBase.";
        ControllerPrefix = "com.microchip.mplab.libs.AtmelIceToolsController.";
    }

    /** The assembly names the platform tool by its id (its tool name). */
    @Override
    public void Engage(Assembly a) {
        super.Engage(a);
        // Taken on every Engage, after the base has engaged, so it follows the assembly engaged
        // last.
        platformToolID = a.GetToolName();
    }
}
