/*
 * Talks to the tool over HID in fixed 64-byte reports and relays its connect and disconnect
 * events. open attaches this object to the comm tool so that Update receives events, and close
 * detaches it. sendData and getData split a buffer into full reports, padding or trimming the last
 * one, and return false if the device isn't open or any pipe call fails. Update disconnects or
 * connects for the two handled event types, tells the parent on disconnect, and forwards those
 * events to any registered observers.
 */
package com.microchip.mplab.mdbcore.skde.other;

import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.skde.SKDENotify;
import com.microchip.mplab.open.hid.HID;
import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;
import java.util.logging.Level;

public class SKDEHID extends HID implements Observer {

    protected  ArrayList<Observer> observers = null;
    private final SKDENotify parent;

    public SKDEHID(int vid, int pid, SKDENotify parent) {
        super (vid, pid);
        this.parent = parent;
    }

    public SKDEHID(MPLABCommTool tool, SKDENotify parent) {
        super(tool);
        this.parent = parent;
    }

    @Override
    public boolean open() {
        boolean ok = super.open();
        if (ok) {
            // Attaching happens only after a successful open, so a failed open never starts event
            // delivery.
            tool.Attach(this, null);
        }
        return ok;
    }
    @Override
    public boolean close() {
        boolean ok = super.close();
        if (ok) {
            tool.Detach(this, null);        
        }
        return ok;
    }

    static final private int HID_CHUNK = 64;

    /**
     * For example, 150 bytes are sent as two full reports plus one report carrying 22 bytes and 42
     * zero bytes. An empty buffer writes nothing and returns true.
     */
    public boolean sendData(byte[] buffer, int timeOut) {
        boolean res = false;

        int len = buffer.length;
        int chunks = len / HID_CHUNK;
        byte[] chunk = new byte[HID_CHUNK];
        for (int j = 0; j < HID_CHUNK; j++) {
            chunk[j] = 0;
        }
        if (!devOpen) {
            return res;
        }
        res = true;
        int i;
        // The loop stops at the first write that returns a negative value, and no further reports
        // are sent.
        for (i = 0; i < chunks && res; ++i) {
            System.arraycopy(buffer, i * HID_CHUNK, chunk, 0, HID_CHUNK);
            if (tool.WritePipe(1, 3,
                               HID_CHUNK, chunk, null, timeOut) < 0) {
                res = false;
            }
        }
        if (res) {
            int leftOvers = len - chunks * HID_CHUNK;
            if (leftOvers > 0) {
                // The chunk still holds the last full report, so it is cleared to keep stale bytes
                // out of the padding.
                for (int j = 0; j < HID_CHUNK; j++) {
                    chunk[j] = 0;
                }           
                System.arraycopy(buffer, i * HID_CHUNK, chunk, 0, leftOvers);
                if (tool.WritePipe(1, 3,
                                   HID_CHUNK, chunk,
                                   null, timeOut) < 0) {
                    res = false;
                }
            }
        }
        return res;
    }
    
    public boolean getData(byte[] buffer, int timeout) {
        boolean res = false;

        int len = buffer.length;
        int chunks = len / HID_CHUNK;
        byte[] chunk = new byte[HID_CHUNK];

        if (!devOpen) {
            return res;
        }
        res = true;
        int i = 0;
        for (; i < chunks && res; ++i) {
            if (tool.ReadPipe(1, 3,
                              HID_CHUNK, chunk, null, timeout) < 0) {
                res = false;
            } else {
                System.arraycopy(chunk, 0, buffer, i * HID_CHUNK, HID_CHUNK);
            }
        }
        if (res) {
            int leftOvers = len - chunks * HID_CHUNK;
            if (leftOvers > 0) {
                // A full 64-byte report is always read, but only leftOvers bytes of it are copied
                // into buffer.
                if (tool.ReadPipe(1, 3, HID_CHUNK,
                                  chunk, null, timeout) < 0) {
                    res = false;                    
                } else {
                    System.arraycopy(chunk, 0, buffer, i * HID_CHUNK, leftOvers);
                }
            }
        }
        return res;
    }

    @Override
    public void Update(Object what){
        MPLABCommEvent Event = (MPLABCommEvent)what;
        boolean notify = false;
        switch (Event.EventType){
            // Type 0 means the tool has gone. Type 1 reconnects. Other types are neither handled
            // nor forwarded.
            case 0:{            
                notify = true;
                if (!disconnect()){
                    MPLABLogger.mplog.log(Level.SEVERE, "SKDEHID::Update not able to disconnect");
                }

                // force halt and shutdown events when the tool goes away
                if (parent!=null){
                    // The parent gets halt, program done, upload done, kill and then disconnected,
                    // in that order.
                    parent.Notify(ToolEvent.EVENTS.HALT);
                    parent.Notify(ToolEvent.EVENTS.PROGRAM_DONE);
                    parent.Notify(ToolEvent.EVENTS.UPLOAD_DONE);
                    parent.Notify(ToolEvent.EVENTS.KILL);
                    parent.Notify(ToolEvent.EVENTS.DISCONNECTED);
                }            

                break;
            }
            case 1:{
                notify = true;
                if (!connect()){
                    MPLABLogger.mplog.log(Level.SEVERE, "SKDEHID::Update not able to connect");
                }
                break;
            }
        }
        // Observers get the same event object, and only for the two handled types.
        if (notify && observers!=null) {
            for (Object ob : observers) {
                ((Observer)ob).Update(what);
            }
        }
    }
    /**
     * The list is created on first use, and adding the same observer twice makes it get each event
     * twice.
     */
    public void addObserver(Observer ob) {
        if (observers == null) {
            observers = new ArrayList<Observer>();
        }
        observers.add(ob);        
    }

    /**
     * Removes one matching entry, and does nothing before any observer has been added.
     */
    public void removeObserver(Observer ob) {
        if (observers != null) {
            observers.remove(ob);
        }
    }

}
