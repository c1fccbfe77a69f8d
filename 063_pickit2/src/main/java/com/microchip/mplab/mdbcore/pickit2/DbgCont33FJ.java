/*
 * Adds nothing to DbgCont24FJ, so its debug behavior applies unchanged.
 */
package com.microchip.mplab.mdbcore.pickit2;

class DbgCont33FJ extends DbgCont24FJ {

    public DbgCont33FJ() {
    }
}
