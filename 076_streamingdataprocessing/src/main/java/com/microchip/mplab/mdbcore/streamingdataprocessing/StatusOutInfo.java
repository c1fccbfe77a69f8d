/*
 * Plain holder with four public fields, two ints, a BusyMessageHandler and a String, and no
 * behavior.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.MessageMediator.BusyMessageHandler;

class StatusOutInfo
{
    public int         cI;
    public int         cCnt;
    public BusyMessageHandler cBMH;
    public String      cSMes;
}
; // StatusOutInfo class.
