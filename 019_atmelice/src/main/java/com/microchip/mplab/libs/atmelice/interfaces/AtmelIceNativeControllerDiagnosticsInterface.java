/*
 * Gives diagnostics code access to the underlying AtmelIceNativeController instance.
 */
package com.microchip.mplab.libs.atmelice.interfaces;

import com.microchip.mplab.libs.atmelice.AtmelIceNativeController;

public interface AtmelIceNativeControllerDiagnosticsInterface {

  AtmelIceNativeController getAtmelIceNativeController();
}
