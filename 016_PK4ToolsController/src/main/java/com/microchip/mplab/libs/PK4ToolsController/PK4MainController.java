/*
 * Uses the ARM main controller and fixes the tool support jar name for PK4.
 */
package com.microchip.mplab.libs.PK4ToolsController;

import com.microchip.mplab.libs.RI4ArmToolsController.ICD4ArmMainController;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;

public class PK4MainController extends ICD4ArmMainController {

    @Override
    public String getToolJarName(BasicInfo.ToolFlavor flavor) {
        // The same jar name is returned for every flavor, because the argument is ignored.
        return "pk4files.jar";
    }


}
