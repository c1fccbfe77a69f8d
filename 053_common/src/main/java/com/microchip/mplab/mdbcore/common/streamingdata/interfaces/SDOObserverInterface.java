/*
 * Single-method callback that hands an InformationObject to an observer.
 */
package com.microchip.mplab.mdbcore.common.streamingdata.interfaces;

import com.microchip.mplab.mdbcore.common.streamingdata.InformationObject;

public interface SDOObserverInterface {
    public void inform(InformationObject iO);
}
