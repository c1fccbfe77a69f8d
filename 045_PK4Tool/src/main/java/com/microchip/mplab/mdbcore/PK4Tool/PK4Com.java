/*
 * Sets up the shared RI4 communication layer for the PICkit 4 by giving the inherited endpoint
 * fields PICkit 4 values once the superclass constructor has run.
 */
package com.microchip.mplab.mdbcore.PK4Tool;

import com.microchip.mplab.comm.MPLABCommToolInterface;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.mdbcore.RI4Tool.RI4Com;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;

public class PK4Com extends RI4Com {
    
    public PK4Com(MPLABCommToolInterface CommTool, RIMessagesInterface Messages, int MaxStreamingSize, LogQueue lq){
        super(CommTool, Messages, MaxStreamingSize,lq);
        RI4_DATA_OUT = 0x04;
        // Values with the 0x80 bit set are the IN ones; data input and runtime input both use
        // 0x83.
        RI4_DATA_IN = ( 0x80 | 0x03 );
        RI4_COM_STREAMING_EP = 3;
        RI4_SIDE_IN = ( 0x80 | 0x01 );
        RI4_SIDE_OUT = 0x02;
        RI4_RUNTIME_IN = ( 0x80 | 0x03 );
    }
}
