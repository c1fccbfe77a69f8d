package com.microchip.mplab.mdbcore.snap.operationhandlers;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DbgToolComInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.pk4hybrid.OperationHandlers.pk4HybridPK4ConnectionHandler;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4hybridFirmwareUpdateHandler;

public class SnapPK4ConnectionHandler extends pk4HybridPK4ConnectionHandler {

    /**
     * Turns off LED and voltage reads so the base handler does not ask the tool for data it cannot
     * supply.
     */
    public SnapPK4ConnectionHandler(RI4DataInterface RData, RI4ConnectInterface CI, RI4DbgToolComInterface Com,pk4hybridFirmwareUpdateHandler fuh) throws RIExceptions {
        super(RData, CI, Com,fuh);
        // this tool does NOT support reading the led information.
        supportsLEDInfo = false;
        // The SNAP can not read the target voltage.
        supportsReadingVoltage = false;
    }

    /**
     * Empty so that no action is taken on a voltage reported in the firmware info.
     */
    @Override
    protected void targetVoltageDetected(FirmwareInfo firmwareInfo) {
        // for the SNAP do nothing.
    }

    /**
     * The incoming power info is ignored; the result is always 3.3 V with low voltage programming.
     */
    @Override
    protected PowerInfo adjustPowerInfo(PowerInfo pi){
        // override to the SNAPs fixed voltages.
        PowerInfo power = new PowerInfo();
        // there is a fixed voltage of 3.3v
        power.setVoltage(3.3f);
        // Always typically need low voltage programming.
        power.setUseLowVoltageProgramming(true);
        // Power is not kept on the target after the session.
        power.setMaintainActivePower(false);
        return power;
    }
    

}
