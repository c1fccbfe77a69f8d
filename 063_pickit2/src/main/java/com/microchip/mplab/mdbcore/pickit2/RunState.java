/*
 * Reports whether the target is running; the query may throw PKException.
 */
package com.microchip.mplab.mdbcore.pickit2;

interface RunState {

    boolean isRunning() throws PKException;
}
