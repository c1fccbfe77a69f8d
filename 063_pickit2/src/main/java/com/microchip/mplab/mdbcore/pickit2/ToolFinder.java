/*
 * Finds a USB communication tool by vendor and product ID, optionally also by release, through the
 * comm provider registered in the NetBeans Lookup, and holds it until releaseTool hands it back.
 * getTool scans the provider's tool list, parses each USB entry's colon-separated fields as hex
 * and takes the first match. getLastTool returns what was found, and releaseTool returns it to the
 * provider using the stored index.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.comm.MPLABCommProviderInterface;
import com.microchip.mplab.comm.MPLABCommTool;

import java.util.Map;

import org.openide.util.Lookup;

public class ToolFinder {

    protected MPLABCommProviderInterface comm = null;
    protected MPLABCommTool tool = null;
    /**
     * Static, so shared by every ToolFinder: releaseTool uses the index from the most recent
     * matching lookup made by any instance.
     */
    private static int toolIndex = 0;

    MPLABCommTool getTool(int vid, int pid) {
        return getTool(vid, pid, -1);
    }

    /**
     * A negative release ignores the release field, which is what getTool(vid, pid) does with -1.
     * Returns null when no provider is registered, no entry matches, or the matching entry yields
     * a negative index.
     */
    MPLABCommTool getTool(int vid, int pid, int release) {
        assert tool == null;
        tool = null;
        if (comm == null) {
            // get list of MPLABCommProviders registered in layer
            comm = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
        }
        if (comm != null) {
            Map<Integer, String> toolMap = comm.GetCurrentToolList();
            for (int i : toolMap.keySet()) {
                String devEntry = toolMap.get(i);
                if (devEntry.contains(":=MPLABCommUSB")) {
                    if (this.isStringIdentifierForThisPidVid(devEntry, vid, pid, release)) {
                        // get tool handle; stop at the first matching entry
                        toolIndex = comm.GetToolIndex(0, devEntry);
                        if (toolIndex >= 0) {
                            tool = comm.GetTool(toolIndex);
                        }
                        break;
                    }
                }
            }
        }
        return tool;
    }

    public MPLABCommTool getLastTool() {
        return tool;
    }

    void releaseTool() {
        assert tool != null;
        comm.ReleaseTool(toolIndex, tool);
        tool = null;
    }

    private boolean isStringIdentifierForThisPidVid(String entry, int vid, int pid, int release) {
        boolean res = false;
        int nVid, nPid, nRel;
        String[] fields = splitFields(entry);
        // Fields 2, 3 and 4 are compared with vid, pid and release after hex parsing; for example,
        // a field "=1F" becomes "1F" and parses as 31. An entry with fewer than five fields throws
        // ArrayIndexOutOfBoundsException.
        String sVid = fields[2];
        String sPid = fields[3];
        String sRel = fields[4];
        nVid = nPid = nRel = 0;
        try {
            nVid = Integer.parseInt(sVid, 16);
            nPid = Integer.parseInt(sPid, 16);
            nRel = Integer.parseInt(sRel, 16);
        } catch (NumberFormatException nx) {
        }

        if (release < 0) {
            if (vid == nVid && pid == nPid) {
                res = true;
            }
        } else {
            if (vid == nVid && pid == nPid && release == nRel) {
                res = true;
            }
        }
        return res;
    }

    private String[] splitFields(String s) {
        // Splits on ':' and deletes every '=' from each piece, so "a:=1F" gives ["a", "1F"].
        String[] l = s.split(":");
        String[] res = new String[l.length];
        for (int i = 0; i < l.length; i++) {
            res[i] = l[i].replace("=", "");
        }
        return res;
    }
}
