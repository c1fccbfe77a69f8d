// Stands in for the outside USB plug-and-play notification library (native, not on Maven
// Central): the filter saying which USB devices (vendor ids, product ids, serial number) a
// registration listens for.
package com.microchip.mplab.libs.Utils;

import java.util.ArrayList;
import java.util.List;

public class CommPnPCriteria {

    private final List<String> vids = new ArrayList<String>();
    private final List<String> pids = new ArrayList<String>();
    private String serialNumber = "";

    public void addVID(String vid) {
        vids.add(vid);
    }

    public void addPID(String pid) {
        pids.add(pid);
    }

    public int getPIDListLength() {
        return pids.size();
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber == null ? "" : serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public List<String> getVIDList() {
        return vids;
    }

    public List<String> getPIDList() {
        return pids;
    }
}
