/*
 * Declares isRunning, which returns a boolean and also receives a settable BooleanWrap.
 */
package com.microchip.mplab.mdbcore.skde;

public interface RunState {

   boolean isRunning(BooleanWrap runRetVal);

}
