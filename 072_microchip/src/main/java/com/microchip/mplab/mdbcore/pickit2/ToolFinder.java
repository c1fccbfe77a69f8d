/*
 * Finds a connected USB tool by vendor and product id, and optionally by release, through the
 * communication provider found by the NetBeans Lookup, and keeps it until it is released. getTool
 * filters the provider's tool list, takes the first entry whose fields match the ids, and claims
 * that tool by its index. releaseTool hands the tool back using the same index. That index is
 * static, so it is shared by all instances. The assertions expect getTool and releaseTool to
 * alternate.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.comm.MPLABCommProviderInterface;
import com.microchip.mplab.comm.MPLABCommTool;

import java.util.Map;

import org.openide.util.Lookup;

public class ToolFinder {

    protected MPLABCommProviderInterface comm = null;
    protected MPLABCommTool tool = null;
    private static int toolIndex = 0;

    MPLABCommTool getTool(int vid, int pid) {
        // A release of -1 means the release number is not compared.
        return getTool(vid,pid,-1);
    }

    MPLABCommTool getTool(int vid,int pid,int release) {
        assert (tool == null);
        tool = null;

        // The provider is looked up once and cached for later calls.
        if (comm == null) {
            comm = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
        }
        if (comm != null) {
            String filter = "MPLABComm-USB(04D8),ThirdParty()";
            Map<Integer, String> toolMap = comm.GetCurrentToolList(null, filter, null, null);

            for (Integer key : toolMap.keySet()) {

                String devEntry = toolMap.get(key);

                // Its MPLABComm Device Entry string must contain ":=MPLABCommUSB" or ":=MPLABComm-USB"
                if ((devEntry.contains(":=MPLABCommUSB") || devEntry.contains(":=MPLABComm-USB"))
                        && isStringIdentifierForThisPidVid(devEntry,vid,pid,release)) {

                    // The index is kept for releaseTool. The loop stops at the first matching
                    // entry even when claiming the tool fails, which leaves tool null.
                    toolIndex = comm.GetToolIndex(0, devEntry);
                    if (toolIndex >= 0) {
                        tool = comm.GetTool(toolIndex);

                        if (tool != null) {

                        }
                    }
                    break;
                }
            }
        }

        return tool;
    }
    public MPLABCommTool getLastTool() {
        return tool;
    }
    void releaseTool() {
        assert (tool != null);
        comm.ReleaseTool(toolIndex, tool);
        tool = null;
    }

    private boolean isStringIdentifierForThisPidVid(String entry,int vid,int pid,int release) {
        boolean res = false;
        String[] fields = splitFields(entry);
        // The entry must hold at least five colon-separated fields. After '=' is removed, a field
        // "=04D8" becomes "04D8" and parses as hex 0x4D8 = 1240.
        String sVid = fields[2];
        String sPid = fields[3];
        String sRel = fields[4];
        int nVid = 0;
        int nPid = 0;
        int nRel = 0;
        try {
            nVid = Integer.parseInt(sVid,16);
            nPid = Integer.parseInt(sPid,16);
            nRel = Integer.parseInt(sRel,16);
        } catch (NumberFormatException ex) {};

        // A negative release matches an entry with any release.
        if (release < 0 ) {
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
        String parts[] = s.split(":");
        String res[]   = new String[parts.length];
        for (int i = 0; i < parts.length; ++i) {
            res[i] = parts[i].replace("=","");
        }
        return res;
    }

}
