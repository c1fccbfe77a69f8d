/*
 * Adapts the HID transport to 64-byte reports: writes are padded or truncated to exactly 64 bytes,
 * and reads expect a 64-byte buffer. A successful connect attaches this object to the comm tool as
 * an observer, and a successful close detaches it. Update handles the tool's connect and
 * disconnect events by reconnecting or disconnecting; on disconnect it also tells the parent to
 * halt and finish, and it then passes the event on to its own observers.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.open.hid.HID;
import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;
import java.util.logging.Level;

public class UsbHid extends HID implements Observer {

    protected ArrayList<Observer> observers = null;
    /**
     * Both constructors fill this with PADDING_CHAR; it supplies the pad bytes for short reports.
     */
    private byte[] allZs = new byte[64];
    private static byte PADDING_CHAR = (byte) 0x5a;
    private int txTimeOut = 30000;
    private int rxTimeOut = 1000;
    private PK2Notify parent;

    public int getRxTimeOut() {
        return rxTimeOut;
    }

    public void setRxTimeOut(int rxTimeOut) {
        this.rxTimeOut = rxTimeOut;
    }

    public int getTxTimeOut() {
        return txTimeOut;
    }

    public void setTxTimeOut(int txTimeOut) {
        this.txTimeOut = txTimeOut;
    }

    public UsbHid(int vid, int pid, PK2Notify parent) {
        super(vid, pid);
        this.parent = parent;
        for (int i = 0; i < allZs.length; i++) {
            allZs[i] = PADDING_CHAR;
        }
    }

    public UsbHid(MPLABCommTool tool, PK2Notify parent) {
        super(tool);
        this.parent = parent;
        for (int i = 0; i < allZs.length; i++) {
            allZs[i] = PADDING_CHAR;
        }
    }

    @Override
    public boolean connect() {
        boolean ok = super.connect();
        if (ok) {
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

    /**
     * Always sends exactly 64 bytes: a 10-byte array goes out followed by 54 padding bytes. More
     * than 64 bytes is logged, trips the assertion when assertions are enabled, and otherwise
     * sends only the first 64. Fails when WritePipe returns 0 or less.
     */
    public boolean writeReport(byte[] data) {
        boolean res = true;
        byte[] oneReport = new byte[64];
        int len = data.length;
        if (data.length > 64) {
            len = 64;
            MPLABLogger.mplog.log(Level.SEVERE, "UsbHid::report larger than 64 bytes!!!");
            assert(false == true);
        }
        if (len < 64) {
            System.arraycopy(data, 0, oneReport, 0, len);
            System.arraycopy(allZs, 0, oneReport, len, 64 - len);
        } else {
            System.arraycopy(data, 0, oneReport, 0, 64);
        }
        if (tool.WritePipe(1, 3, 64, oneReport, null, txTimeOut) <= 0) {
            res = false;
        }
        return res;
    }

    public boolean readReport(byte[] data) {
        boolean res = true;
        assert data.length == 64;
        // Unlike writeReport, a return of 0 still counts as success; only a negative result fails.
        if (tool.ReadPipe(1, 3, 64, data, null, rxTimeOut) < 0) {
            res = false;
        }
        return res;
    }

    @Override
    public void Update(Object what) {
        MPLABCommEvent Event = (MPLABCommEvent) what;
        boolean notify = false;
        // Event types other than 0 and 1 are ignored and not forwarded to observers.
        switch (Event.EventType) {
            case 0: // disconnect
                notify = true;
                if (!disconnect()) {
                    MPLABLogger.mplog.log(Level.SEVERE, "UsbHid::Update not able to disconnect");
                }
                if (parent != null) {
                    // The parent is told HALT, PROGRAM_DONE, UPLOAD_DONE and KILL in that order,
                    // even if the disconnect itself failed.
                    parent.Notify(ToolEvent.EVENTS.HALT);
                    parent.Notify(ToolEvent.EVENTS.PROGRAM_DONE);
                    parent.Notify(ToolEvent.EVENTS.UPLOAD_DONE);
                    parent.Notify(ToolEvent.EVENTS.KILL);
                }
                break;

            case 1: // connect
                notify = true;
                // On success, connect() attaches this object to the tool again.
                if (!connect()) {
                    MPLABLogger.mplog.log(Level.SEVERE, "UsbHid::Update not able to connect");
                }
                break;

        }
        // Observers receive the original event object after this object has handled it.
        if (notify && observers != null) {
            for (Observer ob : observers) {
                ob.Update(what);
            }
        }
    }

    public void addObserver(Observer ob) {
        // The list is created on first use. The same observer can be added twice and is then
        // notified twice, and removeObserver drops one occurrence per call.
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(ob);
    }

    public void removeObserver(Observer ob) {
        if (observers != null) {
            observers.remove(ob);
        }
    }
}
