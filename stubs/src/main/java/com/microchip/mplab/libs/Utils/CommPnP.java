// Stands in for the outside USB plug-and-play notification library (native, not on Maven
// Central). Without its native USB hot-plug source no arrival/removal events are ever
// produced: a registration is recorded (result 0) and the observer is simply never notified.
package com.microchip.mplab.libs.Utils;

import com.microchip.mplab.util.observers.Observer;

public class CommPnP {

    private CommPnPCriteria criteria;
    private Observer observer;

    /**
     * @return 0 on success, -149 when this object is already registered
     */
    public int initialize(CommPnPCriteria criteria, Observer observer) {
        if (this.observer != null) {
            return -149;
        }
        this.criteria = criteria;
        this.observer = observer;
        return 0;
    }

    public void release() {
        criteria = null;
        observer = null;
    }
}
