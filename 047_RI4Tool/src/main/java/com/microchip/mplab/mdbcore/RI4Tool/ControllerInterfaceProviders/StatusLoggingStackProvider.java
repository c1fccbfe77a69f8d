/*
 * Status stack element that passes getOperationStatus straight to the next Status level and
 * returns null when none is linked. It also holds a LogAssist, an output flag and a
 * device-specific log prefix, all fixed at construction.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RI4OperationStatusInfo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackProvider;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;

/**
 * Status stack element with a per-device log prefix.
 */
public class StatusLoggingStackProvider
implements Status, ControllerStackProvider {
    LogAssist logAssist;

    protected final String statusLogPrefix = "GEN4_STATUS_LOG";
    /**
     * The constructor appends "_" and the device name, so for devName "dev0" this becomes
     * "GEN4_TO_CONTROLLER_LOG:GEN4_STATUS_LOG_dev0".
     */
    protected String logPrefix = "GEN4_TO_CONTROLLER_LOG:" + statusLogPrefix;
    protected boolean sendToOutput = false;
    Status statusNextLevel;
    private ControllerStackProvider nextLevel;

    public StatusLoggingStackProvider(LogAssist la, boolean output, String devName) {
        logAssist = la;
        sendToOutput = output;
        logPrefix = logPrefix +"_"+ devName;
    }

    @Override
    public RI4OperationStatusInfo getOperationStatus() {
        RI4OperationStatusInfo sInfo = null;
        if (statusNextLevel != null) {
            sInfo = statusNextLevel.getOperationStatus();
        }
        return sInfo;
    }

    @Override
    public void setNextLevelProvider(ControllerStackProvider nextLevel) throws IllegalArgumentException {
            // Non-Status providers are refused with IllegalArgumentException before any field
            // changes; null is accepted and ends the chain.
            if ((nextLevel != null) && (!(nextLevel instanceof Status))) {
                throw new IllegalArgumentException();
            }
            // statusNextLevel and nextLevel are set together and refer to the same object.
            statusNextLevel = (Status) nextLevel;

            this.nextLevel = nextLevel;
    }

    @Override
    public ControllerStackProvider getCurrentLevelProvider() {
        return this;
    }
}
