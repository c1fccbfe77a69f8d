/*
 * Clears an overrun condition.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

public interface OverrunHandlingInterface 
{
    public void    clearOverrunCondition();
}
