/*
 * Communication object for the PM5 that bypasses the base class's comm tool and routes disconnects
 * through a separately supplied PM5 connect provider. setConnectProvider must be called before
 * Disconnect, since Disconnect dereferences that provider.
 */
package com.microchip.mplab.mdbcore.pm5;

import com.microchip.mplab.comm.MPLABCommToolInterface;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.mdbcore.RI4Tool.RI4Com;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.pm5.controller.Pm5RI4ConnectInterfaceProvider;
import com.microchip.mplab.mdbcore.pm5.service.Pm5ServiceException;
import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;

import org.openide.util.Exceptions;

public class Pm5Com extends RI4Com{
    Pm5RI4ConnectInterfaceProvider pm5Connect;

    /**
     * CommTool is used here only to read the attached serial number and is not stored by this
     * class.
     */
    public Pm5Com(MPLABCommToolInterface CommTool, RIMessagesInterface Messages, int MaxStreamingSize, LogQueue packThreeLogQueue){
        // no comm tool is handed to the base class
        super(null, Messages, MaxStreamingSize, packThreeLogQueue);
        //fill in all we need for the PM5
        getAttachedSerialNum(CommTool);
    }

    @Override
    public void setUpAlternatePNPNotifications(Observer o, ArrayList<String> pids) throws RIExceptions{
        // we should never get Plug N Play events, do nothing
    }

    public void setConnectProvider(Pm5RI4ConnectInterfaceProvider connect){
        pm5Connect = connect;
    }

    @Override
    public void Disconnect(){
        try {
            pm5Connect.disconnect();
        } catch (Pm5ServiceException ex) {
            // A service failure during disconnect is logged with its stack trace and not rethrown,
            // so Disconnect returns normally to its caller.
            Exceptions.printStackTrace(ex);
        }
    }


}
