/*
 * Holds the native controller handed to the constructor and returns it unchanged from
 * getAtmelIceNativeController.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.atmelice.AtmelIceNativeController;
import com.microchip.mplab.libs.atmelice.interfaces.AtmelIceNativeControllerDiagnosticsInterface;

/**
 * Gives diagnostic access to the native controller.
 * 
 */
public class DiagnosticInterfaceImpl implements AtmelIceNativeControllerDiagnosticsInterface {

    /**
     * Protected and not final, so subclasses can read it or assign a different controller.
     */
    protected AtmelIceNativeController nativeController;

    public DiagnosticInterfaceImpl(AtmelIceNativeController nativeController) {
        this.nativeController = nativeController;
    }

    @Override
    public AtmelIceNativeController getAtmelIceNativeController() {
        return nativeController;
    }

}
