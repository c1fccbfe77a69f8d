package com.microchip.mplab.mdbcore.snap;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocolException;
import com.microchip.mplab.mdbcore.AtmelIceScripting.AIceScriptingData;
import com.microchip.mplab.mdbcore.RI4Tool.RI4ControllerExceptionHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4Data;
import com.microchip.mplab.mdbcore.RI4Tool.RI4Exception;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

/**
 * Special ControllerExceptionHandler for MPLAB SNAP.  Rethrows the
 * RI4Exception of the base handler as a major exception, appending a hint
 * about a needed resistor when an AVR protocol failure occurs on UPDI, PDI
 * or TPI and the Data object is AtmelIce Scripting.
 *
 */
public class SnapControllerExceptionHandler extends RI4ControllerExceptionHandler {

    public SnapControllerExceptionHandler(RI4Data RData) {
        super(RData);
        Msgs = RData.GetRIMessages();
    }

    /**
     * Every RI4Exception from the base handler is rethrown as MAJOR with the same controller enum;
     * the resistor hint is added only for an AVR protocol failure with code 0x19 or 0x1B on UPDI,
     * PDI or TPI.
     */
    @Override
    public void HandleControllerException(RI4ControllerException RI4Ex) throws RI4Exception {
        try {
            super.HandleControllerException(RI4Ex);
        } catch (RI4Exception rex) {
            String message = rex.GetMajorException();

            if (RI4Ex instanceof Mk3Avr8GenericProtocolException && Data instanceof AIceScriptingData) {
                // The interface match ignores case, so "UPDI" also qualifies.
                String comInterface = ((AIceScriptingData) Data).GetComInterface();
                boolean applicablePhysicalInterface =
                        comInterface.equalsIgnoreCase("updi") ||
                        comInterface.equalsIgnoreCase("pdi") ||
                        comInterface.equalsIgnoreCase("tpi");
                int code = ((Mk3Avr8GenericProtocolException) RI4Ex).getFailureCode();
                boolean applicableErrorCode =
                        code == 0x19 ||
                        code == 0x1B;

                if (applicableErrorCode && applicablePhysicalInterface) {
                    message += "\n" + Msgs.GetString("NEED_RESISTOR_FOR_PDI");
                }
            }

            // throw new RI4Exception with the updated message
            RI4Exception newEx = new RI4Exception(message, RIExceptions.Type.MAJOR);
            newEx.SetControllerEnum(rex.GetControllerEnum());
            throw newEx;
        }
    }
}
