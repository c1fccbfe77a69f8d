/*
 * Declares a holder whose byte buffer is read with GetData and replaced with SetData.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

public interface DataTransfer {

    public byte[] GetData();

    public void SetData( byte[] buffer );

}
