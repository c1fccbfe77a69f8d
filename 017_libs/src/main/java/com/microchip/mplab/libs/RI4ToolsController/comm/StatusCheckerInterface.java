/*
 * Contract for hardware status checks: a BIST check and a runtime check that may throw when
 * abortOnError is set, a reset, and queries on the latched error state.
 */
package com.microchip.mplab.libs.RI4ToolsController.comm;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public interface StatusCheckerInterface {
         
    public void checkStatus_Bist(boolean abortOnError) throws RI4ControllerException;
    public void checkStatus_Runtime(boolean abortOnError) throws RI4ControllerException;
    public void resetStatus();
    public boolean isOK();
    public boolean isFatal();
    public String getErrorDescription();
    
}
