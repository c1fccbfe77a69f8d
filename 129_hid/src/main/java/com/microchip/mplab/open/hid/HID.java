package com.microchip.mplab.open.hid;

import com.microchip.mplab.comm.MPLABCommNotifyInterface;
import com.microchip.mplab.comm.MPLABCommProviderInterface;
import com.microchip.mplab.comm.MPLABCommTool;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.openide.util.Lookup;

/**
 * Connects to a tool either by looking it up from a non-zero VID/PID pair or by using a tool
 * object that was handed in. The choice is made in open().
 */
public class HID implements MPLABCommNotifyInterface {

    protected int vid = 0;
    protected int pid = 0;
    protected boolean devOpen = false;
    protected MPLABCommProviderInterface comm = null;
    protected int toolIndex = -1;
    protected MPLABCommTool tool = null;
    public static final int MAX_SIZE_REPORT = 65; // 64 bytes plus report ID
    public static final int MAX_SIZE_PER_REPORT = 64; // 64 byte payload
    protected final int inputEndpoint = 1; // maybe find a way to detect this...
    protected final int outputEndpoint = 1;
    /**
     * Set only when open() obtained the tool from the provider, so close() gives back only tools
     * this class acquired.
     */
    protected boolean needToRelease = false;

    public HID(int vid, int pid) {
        this.vid = vid;
        this.pid = pid;
    }

    public HID(MPLABCommTool tool) {
        this.tool = tool;
    }

    /**
     * Returns true only when a connection was made. A VID or PID of zero with no tool given always
     * returns false.
     */
    public boolean open() {
        boolean res = false;
        // PID and VID provided as arguments
        if (((vid != 0) && (pid != 0)) && (tool == null)) {
            if (comm == null) {
                // The provider is looked up only once and then reused by later open() and close()
                // calls.
                comm = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
            }
            if (comm != null) {
                // this should really be the part of the code that lists the available
                // devices to choose from...
                // for example, could have a list to choose from, then this would be part
                // of the events
                Map<Integer, String> toolMap = comm.GetCurrentToolList();
                Set<Integer> keys = toolMap.keySet();
                Iterator iter = keys.iterator();
                while (iter.hasNext()) {
                    int toolKey = (Integer) iter.next();
                    String devEntry = toolMap.get(toolKey);
                    // Entries without the USB marker are skipped before their fields are parsed
                    // for VID and PID.
                    if (!devEntry.contains(":=MPLABCommUSB")) {
                        continue; // not a usb device
                    }
                    if (isStringIdentifierForThisPidVid(devEntry)) {
                        // get the index and tool
                        toolIndex = comm.GetToolIndex(0, devEntry);
                        if (toolIndex >= 0) {
                            tool = comm.GetTool(toolIndex);
                            if (tool != null) {
                                if (tool.Connect() == 0) {
                                    // device connected
                                    needToRelease = true;
                                    devOpen = true;
                                    res = true;
                                } else {
                                    comm.ReleaseTool(toolIndex, tool);
                                    tool = null;
                                    toolIndex = -1;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }
        else if (tool != null) {
            // A tool passed in by the caller stays owned by the caller and is never released by
            // close().
            needToRelease = false;
            res = connect();
        }

        return res;
    }
    
    /**
     * Tries Connect() at most twice. The second try happens only after the -105 result.
     */
    public boolean connect() {
        boolean ok = false;
        int connectValue = tool.Connect();
        // port already claimed: disconnect and try once more
        if (connectValue == -105) {
            disconnect();
            connectValue = tool.Connect();
        }
        if (connectValue == 0) {
            devOpen = true;
            ok = true;
        }
        return ok;
    }
    
    /**
     * Counts as success when no tool is set. devOpen is cleared even if Disconnect() reports a
     * failure.
     */
    public boolean disconnect() {
        boolean ok = true;
        if (tool != null) {
            ok = (tool.Disconnect() == 0);
            devOpen = false;
        }
        return ok;
    }

    /**
     * Releases the tool only after a successful disconnect. If the disconnect fails, toolIndex and
     * the release flag are kept.
     */
    public boolean close() {
        boolean res = false;
        if (devOpen == true) {
            assert (tool != null);
            if (disconnect()) {
                res = true;
                if (needToRelease) {
                    // release tool not dev
                    comm.ReleaseTool(toolIndex, tool);
                    toolIndex = -1;
                    needToRelease = false;
                }
            }
        }

        return res;
    }

    /**
     * reset device
     *
     * @return true if the tool was reset
     */
    public boolean reset() {
        boolean res = false;

        if (devOpen == true) {
            assert (tool != null);
            if (tool.ResetTool() == 0) {
                res = true;
            }
        }

        return res;
    }

    public boolean isConnected() {
        return devOpen;
    }

    protected void dumpData(byte[] buffer, int count) {
        // do this the hard way...
        for (int i = 0; i < count; ++i) {
            System.out.print(String.format("0x%02x, ", buffer[i]));
        }
    }

    /**
     * splits usb and serial formats
     *
     * @param toSplit tool description string
     * @return the ':'-separated fields with '=' removed
     */
    private String[] splitFields(String toSplit) {
        // is usb 0,	Index=:0,	VID=:04d8,		// (vid)
        // 		PID=:003f,		// (pid)
        // 		Desc=:CDC_PFU,		// with space trailing
        // 		SerialNum=:...
        // serial 0	Index=:0	Mode=:none	COM=:None	// (vid) (pid) ???
        final String[] splitFields = toSplit.split(":");
        // Every '=' is removed from each ':'-separated piece, so a piece like "VID=" becomes
        // "VID".
        final String[] ret = new String[splitFields.length];
        for (int i = 0; i < splitFields.length; ++i) {
            ret[i] = splitFields[i].replace("=", "");
        }
        return ret;
    }

    /**
     * find the correct tool to connect to given VID and PID pair
     *
     * @param toEval combined string for some tool
     * @return true if the tool corresponds to the VID/PID, false otherwise
     */
    private boolean isStringIdentifierForThisPidVid(String toEval) {
        boolean res = false;
        String[] fields = splitFields(toEval);
        // The VID and PID are read from fixed field positions 2 and 3 of the split string.
        String sVid = fields[2]; // use 0 to get index
        String sPid = fields[3]; // use 0 to get index
        int nVid = 0;
        int nPid = 0;
        try {
            nVid = Integer.parseInt(sVid, 16);
            nPid = Integer.parseInt(sPid, 16);
        }
        catch (NumberFormatException nfe) {
            // no code
        }
        // both are hex
        if (((vid == nVid) && (pid == nPid))) {
            res = true;
        }

        return res;
    }

    // unused, interface not yet used
    @Override
    public int StateChanged(int listHandle, int toolIndex, int state) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
