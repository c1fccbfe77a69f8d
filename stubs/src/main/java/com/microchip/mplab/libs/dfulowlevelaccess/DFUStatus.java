// Stands in for the outside low-level USB DFU access library (not on Maven Central): the status
// reply (DFU GETSTATUS) it returns, holding the status and state bytes.
package com.microchip.mplab.libs.dfulowlevelaccess;

public class DFUStatus {

    private final int status;
    private final int state;

    public DFUStatus(int status, int state) {
        this.status = status;
        this.state = state;
    }

    public int getStatus() {
        return status;
    }

    public int getState() {
        return state;
    }
}
