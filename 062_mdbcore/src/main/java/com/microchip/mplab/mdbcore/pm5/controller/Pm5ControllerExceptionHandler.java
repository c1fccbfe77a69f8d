package com.microchip.mplab.mdbcore.pm5.controller;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.mdbcore.RI4Tool.RI4ControllerExceptionHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4Data;
import com.microchip.mplab.mdbcore.RI4Tool.RI4Exception;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.util.ResourceBundle;

import org.openide.util.NbBundle;

public class Pm5ControllerExceptionHandler extends RI4ControllerExceptionHandler {
    protected ResourceBundle msgBundle;

    public Pm5ControllerExceptionHandler(RI4Data RData) {
        super(RData);
        msgBundle = NbBundle.getBundle("com/microchip/mplab/mdbcore/pm5/controller/bundle");
    }

    /**
     * Turns a PM5 shutdown notice into a major exception; everything else is
     * handled by the base handler.
     */
    @Override
    public void HandleControllerException(RI4ControllerException RI4Ex) throws RI4Exception {
        String message = RI4Ex.getMessage();
        RI4EnumExceptions reason = RI4Ex.getReason();
        String shutdown = msgBundle.getString("PM5_SHUTDOWM");
        // The match uses exact string equality with the bundle text, so a shutdown message with
        // any added prefix or suffix falls through to the base handler.
        if (reason == RI4EnumExceptions.TODO && shutdown.equals(message)) {
            // Thrown before the superclass call, so the base handler never sees the shutdown case.
            throw new RI4Exception(shutdown, RIExceptions.Type.MAJOR);
        }
        super.HandleControllerException(RI4Ex);
    }

}
