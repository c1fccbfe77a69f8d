/*
 * Turns one ETM packet header and its data, given the previous packet's state, into a list of
 * packet-info records.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import java.util.ArrayList;

public interface ETMPacketHandlerInterface 
{

    ArrayList<ETMPacketInfoObject>  processPacket (byte[] state, int header,
            int data, ETMPacketInfoObject prevPIO);
}
