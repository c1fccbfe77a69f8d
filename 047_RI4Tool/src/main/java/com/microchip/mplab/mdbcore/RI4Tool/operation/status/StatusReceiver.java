/*
 * Progress callbacks: StatusRetriever calls start, then updateStatus while work runs, then stop.
 */
package com.microchip.mplab.mdbcore.RI4Tool.operation.status;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RI4OperationStatusInfo;

public interface StatusReceiver {
    void updateStatus(RI4OperationStatusInfo info);
    void start();
    void stop();
}
