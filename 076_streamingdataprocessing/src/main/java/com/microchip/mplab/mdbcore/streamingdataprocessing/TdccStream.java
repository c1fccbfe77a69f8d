/*
 * Holds one stream description built from text, where each setter turns a description string into
 * a code through StreamingDataObject and stores it. setStreamType, setRequest and setResource
 * return 0 on success or pass back the negative lookup result, while setSupport always returns 0.
 * Resources accumulate without duplicates, and the getters hand out copies of the list and of the
 * version string.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import java.util.ArrayList;

class TdccStream {

    public int cStreamType;
    public int cSupport;
    public ArrayList<Integer> cResources;
    public int cRequest;
    public String cMinimumVersion;


    public TdccStream() {
        // getStreamType and getRequest report the initial values -3 and -1 until the setters run.
        cStreamType = -3;
        cSupport = 0;
        cResources = new ArrayList<Integer>();
        cRequest = -1;
        cMinimumVersion = null;
    }


    /**
     * The looked-up code is stored even when it is negative, so a failed lookup overwrites any
     * earlier stream type.
     */
    public int setStreamType(String stream) {
        cStreamType = StreamingDataObject.GetStreamTypeFromDescription(stream);
        return((cStreamType >= 0) ? (0) : (cStreamType));
    }


    public int setRequest(String request) {
        cRequest = StreamingDataObject.GetRequestSourceFromDescription(request);
        return((cRequest >= 0) ? (0) : (cRequest));
    }


    public int setSupport(String support) {
        cSupport = StreamingDataObject.GetSupportFromDescription(support);
        return(0);
    }


    public int setResource(String resource) {
        int res;
       
        res = StreamingDataObject.GetResourceFromDescription(resource);
        // Negative codes are not stored, and adding the same resource twice, for example code 2
        // and then 2 again, leaves one entry.
        if ((res >= 0) && (cResources.contains(res) == false)) {
            cResources.add(res);
        }

        return((res >= 0) ? (0) : (res));
    }


    /**
     * Replaces the version and returns the previous one, or null if there was none; a null or
     * empty argument clears it.
     */
    public String setMinimumVersion(String minimumVersion) {
        String curVer;

        curVer = null;

        if(cMinimumVersion != null) {
            curVer = cMinimumVersion.substring(0);
        }

        cMinimumVersion = null;

        if((minimumVersion != null) && (minimumVersion.length() > 0)) {
            cMinimumVersion = minimumVersion.substring(0);
        }

        return(curVer);
    }


    public int getStreamType() {
        return(cStreamType);
    }


    public int getRequest() {
        return(cRequest);
    }


    public int getSupport() {
        return(cSupport);
    }


    public String getMinimumVersion()
    {
        if(cMinimumVersion == null) {
            return(null);
        }

        if(cMinimumVersion.length() > 0) {
            return(cMinimumVersion.substring(0));
        }

        return(null);
    }


    public ArrayList<Integer> getResourceList() {
        ArrayList<Integer> resourceList = new ArrayList(cResources);

        return(resourceList);
    }


    public ArrayList<String> getResourceListByName() {
        ArrayList<String> resourceNameList = new ArrayList<String>();

        for (int r : cResources) {
            resourceNameList.add(StreamingDataObject.GetResourceDescriptionFromResource(r));
        }

        return(resourceNameList);
    }
}
