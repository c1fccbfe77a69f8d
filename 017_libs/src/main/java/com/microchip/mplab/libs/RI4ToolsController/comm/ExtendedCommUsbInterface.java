/*
 * Interface for write transfers that carry a job number, a long tag, data and a header, with or
 * without a Status.
 */
package com.microchip.mplab.libs.RI4ToolsController.comm;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;

public interface ExtendedCommUsbInterface {
    CommandResult writeTransferBasic(int jobNumber,long tagValue, byte[] data, byte[] header) throws RI4ControllerException;
    CommandResult writeTransferBasic(int jobNumber, long tagValue, byte[] data, byte[] header, Status status) throws RI4ControllerException;
    /**
     * Sets a custom timeout in milliseconds, and clearCustomTimeout removes it.
     */
    void setCustomTimeout(int msecs);
    void clearCustomTimeout();

}
