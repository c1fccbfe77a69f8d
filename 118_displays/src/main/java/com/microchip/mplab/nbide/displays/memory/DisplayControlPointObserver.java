/*
 * Relays every control-point store notification, with store and event unchanged, to the
 * ControlPoints object given at construction, which is called without a null check.
 */
package com.microchip.mplab.nbide.displays.memory;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.nbide.displays.data.ControlPoints;

public class DisplayControlPointObserver implements ControlPointStoreObserver {
    ControlPoints m_cps;
    public DisplayControlPointObserver(ControlPoints cps) {
        m_cps = cps;
    }

    @Override
    public void update(ControlPointStore cps, ControlPointStoreEvent cpse) {
        m_cps.updateControlPoints(cps, cpse);
    }
}
