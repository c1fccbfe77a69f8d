/*
 * Supplies the current operation status on request.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RI4OperationStatusInfo;

public interface Status {
    public RI4OperationStatusInfo getOperationStatus();
}
