package com.microchip.mplab.mdbcore.PICKit3Tool;

import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolComInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCommands;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

/**
 * This class wraps our communication interface.  It contains function for
 * sending specific commands to the CDB_INTERFACE.  The return values will
 * be velidated and any error will be processed here.  If the command 
 * requires additional dialog (such as a error message sent from CDB) then
 * that will be performed before returning.
 */
public class PICkit3DbgToolCommands extends RIDbgToolCommands {
    public PICkit3DbgToolCommands(RIDbgToolComInterface ComInterface,
                        RIMessagesInterface Messages) {
        super(ComInterface, Messages);
    }
    
   // More advanced functions here.  These handle multiple com operations and
    // provide serialized operation multi com operation

    public int StartRunTimeDataReception() throws RIExceptions {
        int RetVal = 0;
        // The event is reset before receiving so a signal left from an earlier transfer is not
        // taken as this one.
        DbgINXmitEvent.ResetEvent();
        try {
            // 64: start runtime data reception
            RetVal = Com.Receive(64, 1, false);
        } catch (RIExceptions RIEx) {
            RIEx.AddMajorException(CmdMessages.GetString("FAILED_STARTING_RUNTIME_RECEPTION"));
            throw RIEx;
        }
        return RetVal;
    }
}
