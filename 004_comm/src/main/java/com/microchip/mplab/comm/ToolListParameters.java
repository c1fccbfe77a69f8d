package com.microchip.mplab.comm;

import java.util.HashMap;
import java.util.Map;

/**
 * The MPLABCommTool List is always created for just a single Provider and with
 * a single Selection. However, in the case of USB, the selection can
 * specify more than one VID. This class is used to hold that list.
 */
class ToolListParameters {

    int vidList[] = null;
    String vendorsIdString = "";
    Map<Integer, Integer> vidTolerance = new HashMap<>();
    boolean newFormat = false;

    ToolListParameters() {

    }

    /**
     * Returns 0 on success, -0x8B for a USB selection whose subselection is missing or not hex,
     * and -0x72 if no VID could be parsed. For example, "MPLABComm-USB(04D8:1234<A>)" gives
     * vidList {0x04D8, 0x1234} and "04D8" + "1234<A>" in vendorsIdString, in map order.
     */
    public int parseParameters(String selection, String subselection) {
        newFormat = false;
        if (selection.equals("Microchip")) {
            vidList = new int[1];
            vidList[0] = 1240;
            vendorsIdString = "04D8";
            // Tolerance 0 is the default. Only a "<A>" suffix in the new format sets it to 1.
            vidTolerance.put(vidList[0], 0);
            return (0);
        } else if (selection.equals("All")) {
            vidList = new int[1];
            // 65535 (FFFF) is used as the match-any-vendor value, as in the bare "MPLABComm-USB"
            // case.
            vidList[0] = 65535;
            vendorsIdString = "FFFF";
            vidTolerance.put(vidList[0], 0);
            return (0);
        } else if (selection.equals("USB")) {
            if (null != subselection) {
                try {
                    int vid = Integer.valueOf(subselection, 16);
                    vidList = new int[1];
                    vidList[0] = vid;
                    vendorsIdString = subselection.toUpperCase();
                    vidTolerance.put(vidList[0], 0);
                    return (0);
                } catch (NumberFormatException e) {
                    MPLABCommException.LogWarning("CreateToolList: Invalid subselection:" + subselection);
                    return (-0x8B);
                }
            } else {
                return (-0x8B);
            }
        } else if (selection.contains("MPLABComm-USB-Microchip")) {
            vidList = new int[1];
            vidList[0] = 1240;
            vendorsIdString = "04D8";
            vidTolerance.put(vidList[0], 0);
            return (0);
        } else {
            newFormat = true;
            // Each comma-separated entry is checked on its own, and USBRemote entries are ignored.
            String selSubStr[] = selection.split(",");
            for (String s : selSubStr) {
                if (s.contains("MPLABComm-USB") && (!s.contains("MPLABComm-USBRemote"))) {
                    // Splitting on '(', ')' and ':' puts the provider name at index 0 and the VID
                    // descriptions after it.
                    String vidDescriptionList[] = s.split("[\\(\\):]");
                    if (vidDescriptionList.length == 1) {
                        vidList = new int[1];
                        vidList[0] = 65535;
                        vendorsIdString = "FFFF";
                        vidTolerance.put(vidList[0], 0);
                    } else {
                        // At most 15 VID descriptions are read, since index 0 is the name.
                        int maxVidDescriptions = 16;
                        if (vidDescriptionList.length < maxVidDescriptions) {
                            maxVidDescriptions = vidDescriptionList.length;
                        }
                        for (int i = 1; i < maxVidDescriptions; ++i) {
                            String vidDescription = vidDescriptionList[i];
                            int tolerance = 0;
                            String vidAndTolerance[] = vidDescription.split("[<>]");
                            if ((vidAndTolerance.length > 1) && (vidAndTolerance[1].toUpperCase().equals("A"))) {
                                tolerance = 1;
                            }
                            int vid = 0;

                            try {
                                vid = Integer.parseInt(vidAndTolerance[0], 16);
                                // A repeated VID overwrites its earlier tolerance. An invalid VID
                                // is only logged and skipped.
                                vidTolerance.put(vid, tolerance);
                            } catch (NumberFormatException e) {
                                MPLABCommException.LogWarning("CreateToolList: Invalid VID in selection:" + vidAndTolerance[0]);
                            }
                        }
                    }
                }
            }
            // vidTolerance is never cleared, so entries from an earlier call on this object are
            // kept here.
            int vidListSize = vidTolerance.size();
            vendorsIdString = "";
            if (vidListSize != 0) {
                vidList = new int[vidListSize];
                int pos = 0;
                vendorsIdString = "";
                for (int vid : vidTolerance.keySet()) {
                    vidList[pos++] = vid;
                    vendorsIdString = vendorsIdString + String.format("%04X%s", vid, (vidTolerance.get(vid) == 0)?"":"<A>");
                }
            } else {
                MPLABCommException.LogWarning("MCSP:USB: Error in parsing " + selection + "; VID not found");
                return (-0x72);
            }
        }
        return (0);
    }

    /**
     * Searches the given VID/tolerance maps for one that has the same tolerance as this object
     * for every VID of this object. The maps are keyed by the handle of the tool list that
     * owns them. If a match is found, return that handle of the tool list. Otherwise, return -1;
     *
     * @param vidToleranceMap a Map from integer tool list handles to VID/tolerance maps
     * @return a valid tool list handle if one of the VID/tolerance maps matches, otherwise -1
     *
     */
    public int findSameVidTolerance(Map<Integer, Map<Integer, Integer>> vidToleranceMap) {
        int retCode = -1;
        if (null == this.vidTolerance) {
            return -1;
        }
        // This assumes the handles run from 0 to size-1. A missing handle gives a null map and a
        // NullPointerException.
        for (int listHandle = 0; listHandle < vidToleranceMap.size(); ++listHandle) {
            Map<Integer, Integer> exVidTolerance = vidToleranceMap.get(listHandle);
            retCode = listHandle;
            for (int thisVid : this.vidTolerance.keySet()) {
                // Only this object's VIDs are compared, so an existing map with extra VIDs can
                // still match.
                if (!vidTolerance.get(thisVid).equals(exVidTolerance.get(thisVid))) {
                    retCode = -1;
                    break;
                }
            }
            if (retCode != -1) {
                break;
            }
        }
        return (retCode);
    }
}
