package com.microchip.mplab.libs.atmelice.implementations.protocol;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

/**
 * A protocol handler that can power the target at a chosen voltage.
 */
public interface SuppliesVoltage {

    /**
     * @param aVoltage target supply voltage in volts
     */
    void setTargetSupplyVoltage(double aVoltage) throws RI4ControllerException;
}
