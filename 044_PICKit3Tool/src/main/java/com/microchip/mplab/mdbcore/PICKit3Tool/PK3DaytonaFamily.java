package com.microchip.mplab.mdbcore.PICKit3Tool;

import com.microchip.mplab.mdbcore.RealICETool.OpDescriptor;
import com.microchip.mplab.mdbcore.RealICETool.RIDaytonaFamily;

public class PK3DaytonaFamily extends RIDaytonaFamily {
    
    /**
     * Moves non-zero options into a new descriptor and clears them on OP, so they are sent first;
     * returns null when OP has no options.
     */
    public OpDescriptor AdjustOpDescriptor( OpDescriptor OP ) {
        OpDescriptor NewOpDes = null;
        if( OP.GetOptions() != 0 ) {
            NewOpDes = new OpDescriptor(OP.GetFirmwareVersion());
            NewOpDes.SetOptions(OP.GetOptions());
            OP.SetOptions((short)0);
        }
        //We are stripping off the options because we want them sent early
        //to the PK3
        return NewOpDes;
    }
}
