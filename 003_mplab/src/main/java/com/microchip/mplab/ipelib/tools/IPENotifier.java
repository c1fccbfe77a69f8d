/*
 * Broadcasts tool, message, memory and device events to java.util.Observable observers, reusing
 * one NotifyData object that each method fills and passes to notifyObservers. Callers get the
 * shared instance from getIPENotifierController. Each method writes an Operation code and its
 * payload fields, marks the object changed, and notifies observers synchronously. Fields a call
 * does not touch keep what an earlier call stored, so observers should switch on m_eOperation and
 * read only the fields that match it.
 */
package com.microchip.mplab.ipelib.tools;

import com.microchip.mplab.mdbcore.MessageMediator.Message;

import java.util.ArrayList;
import java.util.Observable;

public class IPENotifier extends Observable 
{

    private static IPENotifier singleton = null;
    /**
     * The same object is sent with every event, so an observer that keeps a reference will see it
     * overwritten by the next call.
     */
    private NotifyData notifyData = new NotifyData();

    public boolean setToolList(ArrayList toolArrayList, String disconnectedTool) 
    {
        this.notifyData.m_eOperation = Operation.ID_TOOL_NOTIFY;
        this.notifyData.toolArrayList   = toolArrayList;
        this.notifyData.disconnectedTool= disconnectedTool;
        // Observable.notifyObservers does nothing unless setChanged was called first, and it
        // clears the flag after notifying.
        setChanged();
        notifyObservers(this.notifyData);
        return true;
    }

    public void setMessageNotification(String msgNotification) 
    {
        this.notifyData.m_eOperation = Operation.ID_MSG_NOTIFY;
        this.notifyData.msgNotification = msgNotification;
        setChanged();
        notifyObservers(this.notifyData);
    }
    
    public void setMemoryChangedNotification()
    {
        this.notifyData.m_eOperation = Operation.MEMORY_NOTIFY;
        // Nothing shown resets MemoryChange to false, so it stays true in every later
        // notification.
        this.notifyData.MemoryChange = true;
        setChanged();
        notifyObservers(this.notifyData);
        
    }

    public void SetMessageObjectNotify(Message objMessage, int actionId) 
    {
        this.notifyData.m_eOperation = Operation.ID_MSG_OBJECT;
        this.notifyData.objMessage = objMessage;
        this.notifyData.ActionID = actionId;
        setChanged();
        notifyObservers(this.notifyData);
    }
    
    public void avrSamReadNotify() 
    {
        this.notifyData.m_eOperation = Operation.AVRSAM_CONFIG_READ;
        
        setChanged();
        notifyObservers(this.notifyData);
    }
    
    public void prgWindowReadNotify() 
    {
        this.notifyData.m_eOperation = Operation.READ_DEVICE;
        setChanged();
        notifyObservers(this.notifyData);
    }
    
    public void avrSamWriteNotify() 
    {
        this.notifyData.m_eOperation = Operation.AVRSAM_CONFIG_WRITE;
        
        setChanged();
        notifyObservers(this.notifyData);
    }
       /**
        * This constructor is package-private, so code outside this package can reach the object
        * only through getIPENotifierController.
        */
       IPENotifier() {
              
       }
    
    public static IPENotifier getIPENotifierController(){
        
        if(singleton==null){
            singleton = new IPENotifier();
        }
        return singleton;        
    }
    
    public enum Operation 
    {
        ID_MSG_NOTIFY, ID_TOOL_NOTIFY, ID_MSG_OBJECT, MEMORY_NOTIFY,AVRSAM_CONFIG_READ,AVRSAM_CONFIG_WRITE,READ_DEVICE
    }

}
